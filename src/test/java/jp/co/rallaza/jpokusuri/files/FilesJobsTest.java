package jp.co.rallaza.jpokusuri.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import dialogs.SettingsDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog.SelectDirectoryDialogFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ExportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ExportOverOs11Fragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ImportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ImportOverOs11Fragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.MynaportalExportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.MynaportalImportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;
import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;
import stubserver.FilesEndpoints;

/** The export and import jobs, each from its page navigation to its JavaScript answer and the file or upload it makes. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    /**
     * Expected bytes for the medicine exports and the imports are encoded with this charset, so a
     * file written as UTF-8 would fail the byte comparison.
     */
    static final Charset SJIS = Charset.forName("Shift_JIS");
    /**
     * The CRLF and the Japanese text are both checked: the CRLF comes back escaped as \r\n inside
     * the import answer's JavaScript string.
     */
    static final String MEDICINE_TEXT = "調剤日,2024/05/01\r\nロキソプロフェン錠60mg,1錠";

    AppDriver app;
    File folder;
    /**
     * Read when JUnit builds the instance for each test, before legacySdk can change it, so
     * restoreSdk always restores the runtime's own level.
     */
    final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // With these granted, navigation opens the job screens instead of SettingsDialog; the
        // permission test denies WRITE_EXTERNAL_STORAGE again itself.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // Reset before register so that export data, upload tokens and recorded uploads from an
        // earlier test never reach this one.
        FilesEndpoints.reset();
        FilesEndpoints.register(stubserver.StubServer.get());
        // The folder must exist before launch, because pickFolder looks for a "Download" row in
        // the picker's list.
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        app = new AppDriver().launchToPage();
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * At Q the app uses ExportFragment and ImportFragment with the app's own folder picker; at the
     * default level the tests get the OverOs11 fragments, which use the system document picker.
     */
    static void legacySdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
    }

    /** Opens the "Download" folder in the folder picker the page's navigation showed, then picks it. */
    void pickFolder() {
        DialogFragment picker = app.dialog();
        assertTrue(picker instanceof SelectDirectoryDialogFragment);
        ListView list = picker.getDialog().findViewById(R.id.directoryListView);
        // The loop has no break, so if the name appears more than once the last matching row is
        // the one clicked.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Download".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // A null view is enough here: performItemClick hands the position and id to the list's
        // item click listener.
        list.performItemClick(null, position, position);
        clickPositive(picker);
    }

    void clickPositive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handlers and whatever they post, such as the next dialog or the
        // JavaScript answer, before the caller checks anything.
        app.idle();
    }

    /** Confirms the confirmation dialog the screen shows and returns the message it showed. */
    String confirm() {
        DialogFragment dialog = app.dialog();
        assertNotNull(dialog);
        // String.valueOf turns the dialog's CharSequence message into a String that the tests can
        // compare with assertEquals.
        String message = String.valueOf(shadowOf((AlertDialog) dialog.getDialog()).getMessage());
        clickPositive(dialog);
        return message;
    }

    void click(int id) {
        app.top().getView().findViewById(id).performClick();
        app.idle();
    }

    void typeName(String name) {
        ((EditText) app.top().getView().findViewById(R.id.inputFileNameField)).setText(name);
    }

    String text(int id) {
        // Used to compare dialog messages with the app's string resources rather than with literal
        // text.
        return app.activity.getString(id);
    }

    @Test
    public void exportOverOs11WritesShiftJisThroughPickedDocument() throws Exception {
        // FilesEndpoints serves this text for token T30; the test later checks that exactly this
        // text arrives on disk as Shift_JIS.
        FilesEndpoints.exportData.put("T30", MEDICINE_TEXT);
        app.navigate("medapp://app.example/export?token=T30");
        assertTrue(app.top() instanceof ExportOverOs11Fragment);
        click(R.id.btnExport);
        // The export button starts ACTION_CREATE_DOCUMENT; its EXTRA_TITLE is the suggested file
        // name, which the test reuses to build the document the user "picked".
        Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File picked = new File(folder, picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.idle();
        confirm();
        // A first argument of 0 means the export succeeded, and both text fields are empty.
        assertEquals("responseExport(0, '', '')", app.waitForScript("responseExport"));
        assertArrayEquals(MEDICINE_TEXT.getBytes(SJIS), Files.readAllBytes(picked.toPath()));
        // The token travels only in the JSON body of the server request, and no log message may
        // contain it.
        assertEquals("{\"export_token\":\"T30\"}",
                app.server.lastRequest("/med_api/export/getTakeMedicineInfo").getBody().readUtf8());
        assertTrue("token not logged", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("T30")));

        // A picked document that can't be written is a failed export.
        app.navigate("medapp://app.example/export?token=T30");
        click(R.id.btnExport);
        picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // No "none" folder is created in Download, so writing to this Uri fails after the picker
        // has already answered RESULT_OK.
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder, "none/x.txt"))));
        app.idle();
        confirm();
        // The success answer from the first export is still the WebView's last load, so the test
        // polls lastScript until it becomes the failure answer (-1) instead of accepting the first
        // responseExport it finds.
        app.waitFor(() -> "responseExport(-1, '', '')".equals(app.lastScript("responseExport")));
    }

    @Test
    public void exportLegacyWritesShiftJisFileInPickedFolder() throws Exception {
        legacySdk();
        FilesEndpoints.exportData.put("T29", MEDICINE_TEXT);
        app.navigate("medapp://app.example/export?token=T29");
        // On the legacy path the navigation first shows the folder picker, and only after it has
        // been confirmed does ExportFragment come to the top.
        pickFolder();
        assertTrue(app.top() instanceof ExportFragment);
        typeName("okusuri");
        click(R.id.btnExport);
        confirm();
        assertEquals("responseExport(0, '', '')", app.waitForScript("responseExport"));
        // the extension is added, and the bytes are the text in Shift_JIS
        assertArrayEquals(MEDICINE_TEXT.getBytes(SJIS), Files.readAllBytes(new File(folder, "okusuri.txt").toPath()));
    }

    @Test
    public void exportLegacyAsksBeforeOverwriteAndRefusesEmptyName() throws Exception {
        legacySdk();
        FilesEndpoints.exportData.put("T29", MEDICINE_TEXT);
        File existing = new File(folder, "old.txt");
        Files.write(existing.toPath(), "old".getBytes(SJIS));
        app.navigate("medapp://app.example/export?token=T29");
        pickFolder();
        typeName("");
        click(R.id.btnExport);
        // The first confirm answers the export confirmation; the empty-name alert follows, and the
        // second confirm returns its message.
        confirm();
        assertEquals(text(R.string.dialog_not_input_file_name_msg), confirm());
        assertTrue(app.top() instanceof ExportFragment);
        typeName("old.txt");
        click(R.id.btnExport);
        confirm();
        // The overwrite alert may show only after further work has run, so the test polls until
        // the current dialog carries the file-exist message.
        app.waitFor(() -> app.dialog() != null
                && text(R.string.dialog_file_exist_alert_msg).equals(
                String.valueOf(shadowOf((AlertDialog) app.dialog().getDialog()).getMessage())));
        // Until the overwrite alert is confirmed the old file keeps its original content.
        assertEquals("old", new String(Files.readAllBytes(existing.toPath()), SJIS));
        confirm();
        assertEquals("responseExport(0, '', '')", app.waitForScript("responseExport"));
        assertArrayEquals(MEDICINE_TEXT.getBytes(SJIS), Files.readAllBytes(existing.toPath()));
    }

    @Test
    public void exportWithUnknownTokenAnswersServerErrorText() {
        legacySdk();
        // NOPE has no entry in exportData, so the stub answers with an error, and the app passes
        // the server's message on as the third argument next to -1.
        app.navigate("medapp://app.example/export?token=NOPE");
        pickFolder();
        click(R.id.btnExport);
        confirm();
        assertEquals("responseExport(-1, '', 'エクスポートトークンが無効です。')", app.waitForScript("responseExport"));
    }

    @Test
    public void backKeyClosesLegacyExportAndImportScreens() {
        legacySdk();
        app.navigate("medapp://app.example/export?token=T29");
        pickFolder();
        assertTrue(app.top() instanceof ExportFragment);
        // The back key is sent to the activity's onKeyUp, the path a real key release takes.
        app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
        // An export closed by the back key answers 1 (cancelled) before its screen is removed.
        assertEquals("responseExport(1, '', '')", app.waitForScript("responseExport"));
        assertFalse(app.top() instanceof ExportFragment);
        app.navigate("medapp://app.example/import");
        pickFolder();
        assertTrue(app.top() instanceof ImportFragment);
        app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
        // The import screen also closes on back, but the test checks no answer for it.
        assertFalse(app.top() instanceof ImportFragment);
    }

    /** API <= 29 without the storage permission: each mode shows SettingsDialog; the exports answer cancelled (1). */
    @Test
    public void legacyWithoutStoragePermissionShowsSettingsDialog() {
        legacySdk();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each row holds the navigation path with its query, the callback name, and the expected
        // last script for that callback; null means the mode loads no answer.
        String[][] cases = {{"export?token=T29", "responseExport", "responseExport(1, '', '')"},
                {"import", "responseImport", null},
                {"mynaportalExport?access_token=ACC&alignment_id=AL1&is_import=1", "responseMynaportalExport",
                        "responseMynaportalExport(1, '', '')"},
                {"mynaportalImport?access_token=ACC", "responseMynaportalImport", null}};
        for (String[] c : cases) {
            // Loading about:blank makes the previous case's answer no longer the last load, so a
            // null expectation really checks that no answer was loaded.
            app.webView().loadUrl("about:blank"); // the WebView keeps only its last URL: clear the previous answer
            app.navigate("medapp://app.example/" + c[0]);
            DialogFragment dialog = app.dialog();
            assertTrue(c[0], dialog instanceof SettingsDialog);
            // SettingsDialog receives the message to show as a resource id under the "message_id"
            // argument.
            assertEquals(R.string.permission_dialog_msg_lib, dialog.getArguments().getInt("message_id"));
            // The job screen is never pushed: the page stays on top behind the dialog.
            assertTrue(app.top() instanceof WebViewFragment);
            assertEquals(c[0], c[2], app.lastScript(c[1]));
            // Dismissing the dialog before the next case makes sure that app.dialog() returns the
            // dialog from the next navigation.
            dialog.dismiss();
            app.idle();
        }
    }

    @Test
    public void importOverOs11ReadsPickedShiftJisFile() throws Exception {
        File file = new File(folder, "note.txt");
        Files.write(file.toPath(), MEDICINE_TEXT.getBytes(SJIS));
        app.navigate("medapp://app.example/import");
        assertTrue(app.top() instanceof ImportOverOs11Fragment);
        click(R.id.btnImport);
        Intent picker = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.idle();
        confirm();
        // The answer carries the file name and the decoded text; the Java literal's \\r\\n is the
        // JavaScript escape for the CRLF in the text.
        assertEquals("responseImport(0, 'note.txt', '調剤日,2024/05/01\\r\\nロキソプロフェン錠60mg,1錠')",
                app.waitForScript("responseImport"));
    }

    @Test
    public void importLegacyReadsPickedTxtFromFolder() throws Exception {
        legacySdk();
        Files.write(new File(folder, "a.txt").toPath(), "other".getBytes(SJIS));
        Files.write(new File(folder, "note.txt").toPath(), MEDICINE_TEXT.getBytes(SJIS));
        // Only .txt files are listed, so skip.xml is left out and the list holds a.txt and
        // note.txt.
        Files.write(new File(folder, "skip.xml").toPath(), "<x/>".getBytes(SJIS));
        app.navigate("medapp://app.example/import");
        pickFolder();
        assertTrue(app.top() instanceof ImportFragment);
        ListView list = app.top().getView().findViewById(R.id.fileListView);
        assertEquals(2, list.getAdapter().getCount());
        // The test expects note.txt at position 1, after a.txt.
        list.performItemClick(null, 1, 1);
        click(R.id.btnImport);
        confirm();
        assertEquals("responseImport(0, 'note.txt', '調剤日,2024/05/01\\r\\nロキソプロフェン錠60mg,1錠')",
                app.waitForScript("responseImport"));
    }

    @Test
    public void mynaportalExportWritesUtf8XmlFromServer() throws Exception {
        // Mynaportal exports are written as UTF-8 XML, not Shift_JIS, and the name typed below
        // gets a .xml extension.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><medicine>アムロジピン</medicine>";
        Map<String, String> byAlignment = new HashMap<>();
        byAlignment.put("AL1", xml);
        // medicineInfo maps an access token to its alignment ids and then to the XML the server
        // returns for that pair.
        FilesEndpoints.medicineInfo.put("ACC", byAlignment);
        app.navigate("medapp://app.example/mynaportalExport?access_token=ACC&alignment_id=AL1&is_import=1");
        pickFolder();
        assertTrue(app.top() instanceof MynaportalExportFragment);
        typeName("myna");
        click(R.id.btnExport);
        confirm();
        assertEquals("responseMynaportalExport(0, '', '')", app.waitForScript("responseMynaportalExport"));
        assertArrayEquals(xml.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, "myna.xml").toPath()));
        RecordedRequest request = app.server.lastRequest("/data/exportMedicine");
        // The access token goes in a request header; the log check below rejects any message that
        // shows it as a query value ("=ACC").
        assertEquals("ACC", request.getHeader("access_token"));
        assertTrue("token not logged", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("=ACC")));
        // is_import from the navigation query reaches the JSON body as the string "1".
        assertEquals("1", app.server.jsonBody(request).get("is_import").getAsString());
    }

    @Test
    public void mynaportalImportUploadsPickedXml() throws Exception {
        byte[] xml = "<?xml version=\"1.0\"?><prescription>薬</prescription>".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, "rx.xml").toPath(), xml);
        // Only tokens listed in uploadTokens are accepted by the stub; mynaportalImportRejected
        // relies on "BAD" not being listed.
        FilesEndpoints.uploadTokens.add("ACC");
        openMynaportalImport("ACC", "rx.xml");
        assertEquals("responseMynaportalImport(0, '')", app.waitForScript("responseMynaportalImport"));
        // uploads records each accepted upload as a file name with its bytes, in the order
        // received.
        assertEquals("rx.xml", FilesEndpoints.uploads.get(0).getKey());
        assertArrayEquals(xml, FilesEndpoints.uploads.get(0).getValue());
        assertEquals("ACC", app.server.lastRequest("/fileharmless").getHeader("access_token"));
    }

    @Test
    public void mynaportalImportRejectedShowsServerMessageAndCode() throws Exception {
        Files.write(new File(folder, "rx.xml").toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
        openMynaportalImport("BAD", "rx.xml");
        // A rejected upload answers -1 with the server's message and its code in brackets; the
        // four backslashes in the Java literal are two in the script text.
        assertEquals("responseMynaportalImport(-1, '認証に失敗しました。\\\\n[M401]')",
                app.waitForScript("responseMynaportalImport"));
        // A rejected token leaves no recorded upload.
        assertTrue(FilesEndpoints.uploads.isEmpty());
    }

    private void openMynaportalImport(String token, String name) {
        app.navigate("medapp://app.example/mynaportalImport?access_token=" + token);
        pickFolder();
        Fragment screen = app.top();
        assertTrue(screen instanceof MynaportalImportFragment);
        ListView list = screen.getView().findViewById(R.id.fileListView);
        // Clicks every row whose name matches, checking after each click that the row is drawn as
        // checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                // drawn again (scrolling, a refresh): the picked row stays checked
                View row = list.getAdapter().getView(i, list.getAdapter().getView(i, null, list), list);
                assertTrue(((CheckBox) row.findViewById(R.id.checkboxView)).isChecked());
            }
        }
        click(R.id.btnImport);
        confirm();
    }
}
