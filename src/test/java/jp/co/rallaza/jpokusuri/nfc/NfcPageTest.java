/*
 * Covers the two NFC page jobs through the running app: a scheme link starts each job, and the
 * result comes back as a JavaScript call, read with lastScript or waitForScript. get_nfc_data
 * first shows a CancelDialog and answers only when the dialog is cancelled or a tag arrives
 * through a new intent.
 */
package jp.co.rallaza.jpokusuri.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.sony.nfc.TagRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dialogs.CancelDialog;
import stubserver.AppDriver;

/** The NFC page jobs: is_enable_nfc and get_nfc_data, from the page navigation to the JavaScript answer. */
@RunWith(RobolectricTestRunner.class)
public class NfcPageTest {

    /**
     * Resets before the launch, so the app starts with the chosen NFC feature and empty stores.
     */
    private AppDriver start(boolean nfc) {
        NfcTestSupport.reset(nfc);
        return new AppDriver().launchToPage();
    }

    @Test
    public void isEnableNfcAnswersByTheNfcFeature() {
        AppDriver app = start(true);
        app.navigate("medapp://app.example/is_enable_nfc");
        // 1 answers that the feature is present and 2 that it is absent; the second navigation
        // shows the answer follows the current feature, not one fixed at launch.
        assertEquals("responseIsEnableNfc(1)", app.lastScript("responseIsEnableNfc"));
        NfcTestSupport.reset(false);
        app.navigate("medapp://app.example/is_enable_nfc");
        assertEquals("responseIsEnableNfc(2)", app.lastScript("responseIsEnableNfc"));
    }

    @Test
    public void getNfcDataCancelledAtThePrepareDialog() {
        AppDriver app = start(true);
        app.navigate("medapp://app.example/get_nfc_data?get_type=0");
        assertTrue(app.dialog() instanceof CancelDialog);
        ((AlertDialog) app.dialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle();
        // Cancelling answers with status 1 and an empty string.
        assertEquals("responseGetNfcData(1, '')", app.lastScript("responseGetNfcData"));
    }

    @Test
    public void getNfcDataAllReadsEveryScaleRecordFromTheTag() {
        AppDriver app = start(true);
        // The tag is registered under id 1, 2, 3, 4 before the job starts, with a model and serial
        // that join into the device id WT-B1000042, and with two scale records.
        TagRegistry.put(new byte[] {1, 2, 3, 4}, "WT-B100", "0042",
                NfcTestSupport.scaleRecord(1, 655, 70), NfcTestSupport.scaleRecord(2, 650, 72));
        app.navigate("medapp://app.example/get_nfc_data?get_type=1");
        assertTrue(app.dialog() instanceof CancelDialog);
        // Nothing is answered while the job waits for a tag.
        assertNull(app.lastScript("responseGetNfcData"));

        // The system's foreground dispatch hands the tag to the running MainActivity.
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, NfcTestSupport.felicaTag(new byte[] {1, 2, 3, 4}));
        app.controller.newIntent(intent);
        // The data arrives as quoted JSON, so escaped quotes are undone before matching.
        String answer = app.waitForScript("responseGetNfcData").replace("\\\"", "\"");

        // get_type=1 answers status 0 with both records, 655 and 650, under weight_setting, and
        // the dialog closes.
        assertTrue(answer, answer.startsWith("responseGetNfcData(0, '{\"weight_setting\":[{"));
        assertTrue(answer, answer.contains("\"health_device_id\":\"WT-B1000042\""));
        assertTrue(answer, answer.contains("\"weight\":655") && answer.contains("\"weight\":650"));
        assertNull(app.dialog());
    }
}
