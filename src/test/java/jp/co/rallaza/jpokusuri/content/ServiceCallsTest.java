/*
 * Exercises the service paths outside the content screens. These are Repro user info from a page
 * link, push messages reaching MyFirebaseMessagingService while the app is away or in front, and
 * badge broadcasts. They also cover new push tokens and the purchase check through GatewayUseCase.
 * setUp resets Repro and builds a fresh messaging service, and the @After hook destroys the
 * launched activity and clears the stub purchases.
 */
package jp.co.rallaza.jpokusuri.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.PrefsUtil;
import badge.BadgeUtil;
import dialogs.ActionDialog;
import io.repro.android.Repro;
import io.repro.android.user.UserProfileGender;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.GatewayCallback;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.GatewayUseCase;
import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.MyFirebaseMessagingService;
import stubserver.AppDriver;
import stubserver.ContentEndpoints;
import stubserver.StubServer;

/** Repro user info, push messages and token, and the purchase check. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

    @After
    public void finish() {
        Pages.finish();
        // Purchases are static, so clearing them keeps one test's paid item out of the next.
        ContentEndpoints.purchases.clear();
    }


    private Context context;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears Repro's user and token, so each test sees only what it sets.
        Repro.reset();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage message(String badge) {
        // Every message shares the same text, home and payload; only the badge differs.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", "新着のお知らせ")
                .addData("home", "notice").addData("payload", "42").addData("badge", badge).build();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Integer lastBadge() {
        // Walks broadcasts newest first and returns the latest badge update's count, -1 if it
        // carried none, or null if no update was sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BadgeUtil.ACTION_BADGE_COUNT_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return null;
    }

    /** page: repro/setUserInfo -> Repro gets the user and gender, and the saved push token again. */
    @Test
    public void reproSetUserInfo() {
        // Saved before launch so it can be handed to Repro with the user.
        PrefsUtil.putPreference("DEVICE_TOKEN_KEY", "token-1", context);
        AppDriver app = Pages.launch();
        app.navigate("medapp://app.example/repro/setUserInfo?user_id=u7&gender=1");
        assertEquals("u7", Repro.getUserID());
        assertEquals(UserProfileGender.FEMALE, Repro.getUserGender());
        assertEquals("token-1", Repro.getPushRegistrationID());
    }

    /** App away: a notification that opens MainActivity with the data, and the badge; its tap ends on the page with the payload. */
    @Test
    public void pushWhileNotResumedNotifiesAndItsTapOpensThePayload() throws Exception {
        AppDriver app = Pages.launch();
        // Paused and stopped, the app is away, so the message becomes a notification instead of a
        // dialog.
        app.controller.pause().stop();
        // Advances the main looper two seconds so work queued by the pause and stop has run before
        // the message arrives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        service.onMessageReceived(message("3"));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("新着のお知らせ", shadowOf(posted.get(0)).getContentText().toString());
        // The tap intent targets MainActivity and carries home and payload as extras.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("notice", opens.getStringExtra("home"));
        assertEquals("42", opens.getStringExtra("payload"));
        assertEquals(Integer.valueOf(3), lastBadge());

        // Counts the version checks made so far, so the wait below sees only the new ones.
        long checks = versionChecks();
        // The tap is replayed as restart, newIntent with the saved intent, then resume.
        app.controller.restart().newIntent(opens).resume();
        // both version checks (the return to the foreground's and the new page's) are answered
        app.waitFor(() -> versionChecks() == checks + 2 && app.loadedUrl() != null && app.loadedUrl().startsWith("https://"));
        // The extra pause and idle let any load still pending after both answers land before the
        // URL is read.
        Thread.sleep(300);
        app.idle();
        // home and payload are joined with @ in push_payload.
        assertTrue(app.loadedUrl(), app.loadedUrl().contains("&push_payload=notice@42"));
    }

    private static long versionChecks() {
        // Counts every version-check request the stub server has received since it started.
        return StubServer.get().received().stream().filter(r -> StubServer.pathOf(r).equals("/api/checkAppVersion")).count();
    }

    /** App in front: broadcast -> ActionDialog (no notification); "display" loads the page with push_payload. */
    @Test
    public void pushWhileResumedShowsDialogThenPage() {
        AppDriver app = Pages.launch();
        service.onMessageReceived(message("1"));
        app.idle();
        // In front, the message is broadcast to the activity: no notification, only an
        // ActionDialog.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(app.dialog() instanceof ActionDialog);
        ((AlertDialog) app.dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(null, app.dialog());
        app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().contains("&push_payload=notice@42"));
    }

    /** A badge that is not a number clears the count; notifications switched off -> nothing at all. */
    @Test
    public void badgeNotANumberAndNotificationsOff() {
        // No activity is launched; the service alone handles the message and still broadcasts the
        // badge, and "many" resets it to 0.
        service.onMessageReceived(message("many"));
        assertEquals(Integer.valueOf(0), lastBadge());
        // Clears the first message's notification so the emptiness check below concerns only the
        // second.
        notifications().cancelAll();
        shadowOf(notifications()).setNotificationsEnabled(false);
        service.onMessageReceived(message("5"));
        // With notifications off the badge stays at the earlier 0: the second message broadcasts
        // no update and posts nothing.
        assertEquals(Integer.valueOf(0), lastBadge());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** onNewToken: Repro is told at once; the token is not saved while Firebase can't confirm it as current. */
    @Test
    public void newTokenTellsRepro() {
        service.onNewToken("token-2");
        assertEquals("token-2", Repro.getPushRegistrationID());
        // The saved token stays at the empty string getPreference returns when nothing is stored.
        assertEquals("", PrefsUtil.getPreference("DEVICE_TOKEN_KEY", context));
    }

    /** requestGateway -> sales/buy: unpaid -> onError with the server's code and message; paid -> onSuccess. */
    @Test
    public void purchaseCheck() {
        ContentEndpoints.register(StubServer.get());
        AtomicReference<String> result = new AtomicReference<>();
        GatewayUseCase.getInstance().setCallback(new GatewayCallback() {
            public void onSuccess() { result.set("success"); }
            // Success is recorded as "success" and errors as code:message, so each answer compares
            // as one string.
            public void onError(String code, String message) { result.set(code + ":" + message); }
        });
        // Never launched; used only for its waitFor.
        AppDriver waiter = new AppDriver();
        GatewayUseCase.getInstance().requestGateway("acc-1", "item-9", "signed", "signature");
        waiter.waitFor(() -> result.get() != null);
        // getAndSet(null) clears the answer so the next wait is for the second request's reply.
        assertEquals("unpaid:no purchase of item-9", result.getAndSet(null));

        // A purchase is keyed as account/item.
        ContentEndpoints.purchases.add("acc-1/item-9");
        GatewayUseCase.getInstance().requestGateway("acc-1", "item-9", "signed", "signature");
        waiter.waitFor(() -> result.get() != null);
        assertEquals("success", result.get());
    }
}
