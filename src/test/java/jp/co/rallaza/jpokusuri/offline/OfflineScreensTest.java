/*
 * Walks the offline path of the app with the version check failing: the launch error dialog's
 * positive button opens OfflineSelectUserFragment, a tap in its list opens OfflineViewFragment for
 * that user, and back presses or a connectivity broadcast lead out again. setUp writes the three
 * offline preferences directly, so no fetch is involved, and tearDown puts back the static
 * switches other tests read. openUserList and tapUser build each screen from a fresh launch, and
 * text flattens a view tree so assertions can search its strings.
 */
package jp.co.rallaza.jpokusuri.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import dialogs.ChoiceDialog;
import dialogs.ConfirmDialog;
import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.R;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.OfflineSelectUserFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.OfflineViewFragment;
import stubserver.AppDriver;
import stubserver.OfflineEndpoints;

/** "offline" on the launch error dialog -> OfflineSelectUserFragment -> OfflineViewFragment; relaunch when online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

    AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        OfflineEndpoints.register(app.server);
        // A failing version check is what makes the launch show the ConfirmDialog whose offline
        // button openUserList presses.
        OfflineEndpoints.versionCheckFails(app.server, true);
        // Five entries, of which only u1, u2 and u9 are listed: the empty user_id and the null
        // name are skipped, so list positions 0, 1 and 2 are u1, u2 and u9.
        OfflineDataTest.put("USER_ID_LIST", "{\"user_id_list\":[{\"user_id\":\"u1\",\"name\":\"山田\"},"
                + "{\"user_id\":\"\",\"name\":\"名無し\"},{\"user_id\":\"u3\",\"name\":null},"
                + "{\"user_id\":\"u2\",\"name\":\"花子\"},{\"user_id\":\"u9\",\"name\":\"未取得\"}]}");
        // Cached records exist only for u1 and u2, so position 2 (u9) has none; u2 alone carries a
        // blood type and a memo.
        OfflineDataTest.put("OFFLINE_VIEW_DATA", "[{\"jpo_user_id\":\"u1\",\"patient_info\":{\"name\":\"山田太郎\"}},"
                + "{\"jpo_user_id\":\"u2\",\"patient_info\":{\"name\":\"山田花子\",\"blood_type\":\"A\"},"
                + "\"medi_info_list\":[{\"memos\":[{\"memo\":\"朝食後\"}]}]}]");
        // A parsable date, which the record screen turns into a day-level message;
        // uncachedUserOrBadDateShowsNoTable overwrites it with an unparsable one.
        OfflineDataTest.put("LAST_OFFLINE_UPDATE_DATE_TIME", "2024-03-05 10:20:30");
    }

    @After
    public void tearDown() {
        // Static state outlives the test in the same JVM, so the failing version check and
        // MainActivity's restart flags are put back here.
        OfflineEndpoints.versionCheckFails(app.server, false);
        MainActivity.restartRequested = false;
        MainActivity.relaunchOnDestroy = false;
    }

    /**
     * Clicks the button itself so the listener the dialog registered runs, as on a real tap.
     */
    static void click(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
    }

    /** Launch fails -> the error dialog's オフライン表示 -> the user list. */
    OfflineSelectUserFragment openUserList() {
        app.launch();
        app.waitFor(() -> app.dialog() instanceof ConfirmDialog);
        AlertDialog error = (AlertDialog) app.dialog().getDialog();
        assertEquals(app.activity.getString(R.string.disp_offline), error.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        click(error, DialogInterface.BUTTON_POSITIVE);
        app.idle();
        assertTrue(app.top() instanceof OfflineSelectUserFragment);
        return (OfflineSelectUserFragment) app.top();
    }

    OfflineViewFragment tapUser(int position) {
        // Each call launches afresh through openUserList; position counts listed users only, after
        // the skipped entries.
        ListView list = openUserList().getView().findViewById(R.id.UserListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.idle();
        assertTrue(app.top() instanceof OfflineViewFragment);
        return (OfflineViewFragment) app.top();
    }

    /**
     * Texts in depth-first order, each followed by "|": a row with cells A and B gives "A|B|", so
     * contains("A|") matches a text ending in A. A view that is neither a TextView nor a ViewGroup
     * gives an empty string.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    boolean back() {
        // Sends the key-up straight to the activity and returns whether it took the back press;
        // the looper is then drained so the fragment change has happened.
        boolean handled = app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
        return handled;
    }

    /** Users without id or name are skipped; tapping one shows that user's table and the fetch date. */
    @Test
    public void offlineButtonListsUsersAndShowsTheTappedOnesRecord() {
        // Position 1 is u2, the second listed user.
        OfflineViewFragment screen = tapUser(1);
        ListView list = app.activity.findViewById(R.id.UserListView);
        // Three of the five stored entries remain after the skipped ones.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("花子|", text(list.getAdapter().getView(1, null, list)));

        View root = screen.getView();
        String table = text(root.findViewById(R.id.tableLayout));
        assertTrue(table, table.contains("山田花子|") && table.contains("A|") && table.contains("朝食後|"));
        // The other cached user's name must be absent: the table holds only the tapped user's
        // record.
        assertFalse(table.contains("山田太郎"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.noMedicalInfoMsg).getVisibility());
        assertEquals("2024年3月5日時点のデータです", ((TextView) root.findViewById(R.id.getDateMsg)).getText().toString());
    }

    @Test
    public void backClosesRecordThenAsksToExit() {
        tapUser(0);
        // The first back pops the record screen and is handled; the second, on the user list, only
        // asks whether to exit.
        assertTrue(back());
        assertTrue(app.top() instanceof OfflineSelectUserFragment);

        back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.exit_app), shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        app.idle();
        assertTrue(app.activity.isFinishing());
    }

    /** A user not in the cache keeps the no-information message; a bad fetch date leaves the table empty. */
    @Test
    public void uncachedUserOrBadDateShowsNoTable() {
        // Position 2 is u9, listed but absent from OFFLINE_VIEW_DATA.
        View root = tapUser(2).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.noMedicalInfoMsg).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.scrollView).getVisibility());

        OfflineDataTest.put("LAST_OFFLINE_UPDATE_DATE_TIME", "yesterday");
        // Destroyed so the next tapUser launches anew and reads the changed date.
        app.controller.pause().stop().destroy();
        root = tapUser(0).getView();
        // Even u1, who is cached, gets an empty table once the date cannot be parsed.
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.tableLayout)).getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.getDateMsg).getVisibility());
    }

    @Test
    public void backOnlineOffersRelaunch() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network without capabilities counts as offline, so the broadcast below must not offer
        // a relaunch.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        openUserList();
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 600 ms covers the half-second delay before the connectivity check runs.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(app.dialog() instanceof ChoiceDialog);

        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        // INTERNET together with VALIDATED is the state this test treats as online.
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(app.dialog() instanceof ChoiceDialog);
        AlertDialog offer = (AlertDialog) app.dialog().getDialog();
        assertEquals(app.activity.getString(R.string.offline_to_online_msg), shadowOf(offer).getMessage().toString());
        click(offer, DialogInterface.BUTTON_POSITIVE);
        app.idle();
        // Accepting finishes the activity and sets restartRequested; destroying it below then
        // starts MainActivity again.
        assertTrue(app.activity.isFinishing() && MainActivity.restartRequested);
        app.controller.pause().stop().destroy();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app is closed within half a second of coming online: the pending check is dropped, nothing is shown. */
    @Test
    public void closingRightAfterComingOnlineShowsNothing() {
        openUserList();
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling without a delay delivers the broadcast but leaves the half-second check pending;
        // destroying the activity next must drop it.
        ShadowLooper.idleMainLooper();
        app.controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(app.dialog() instanceof ChoiceDialog);
    }
}
