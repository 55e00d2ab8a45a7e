/*
 * Drives the scan page end to end under Robolectric. open navigates to the qrcode or jancode
 * action and replays the surface callbacks so the fragment starts its camera. frame then pushes a
 * synthetic NV21 image through the shadow camera's preview callback. The image helpers turn a
 * ZXing BitMatrix or a SplitQr module grid into dark modules on a light frame, placed inside the
 * finder region the fragment reads. Each scan test waits for the script the fragment answers the
 * page with, and the last tests check MsResult directly.
 */
package jp.co.rallaza.jpokusuri.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.encoder.SplitQr;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.rallaza.jpokusuri.LibLayer.QrReader.MSConnectionManagerFragment;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsDecoder;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsResult;
import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;

/** page: qrcode / jancode -> MSConnectionManagerFragment -> camera preview frames -> setQRCodeData / setJANCodeData. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    // Robolectric's legacy camera previews at 640x480
    static final int W = 640, H = 480;
    /**
     * Launched anew in setUp for each test; every helper reads the current page and waits through
     * it.
     */
    AppDriver app;

    @Before
    public void setUp() {
        // Camera permission is granted before launch, so the scan page finds it already held when
        // it opens the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app = new AppDriver().launchToPage();
    }

    /** Navigates to the scan page and lets the surface come up, as the window would. */
    MSConnectionManagerFragment open(String action) {
        app.navigate("medapp://app.example/" + action);
        MSConnectionManagerFragment f = (MSConnectionManagerFragment) app.top();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) f.getView().findViewById(R.id.decoder)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks cannot disturb
        // the loop; each callback gets created, then changed to the preview size, in the order a
        // real surface reports them.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, W, H);
        }
        return f;
    }

    /**
     * getDeclaredField only sees fields declared on the object's own class, so a field inherited
     * from a superclass throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void frame(MSConnectionManagerFragment f, byte[] data) throws Exception {
        // Hands the bytes to whatever preview callback the fragment registered on its private
        // camera, then idles so work the callback posted runs before the test asserts.
        shadowOf((Camera) field(f, "camera")).invokePreviewCallback(data);
        app.idle();
    }

    /** An NV21 frame, white, with the dark modules drawn at (left, top). */
    static byte[] nv21(boolean[][] modules, int scale, int left, int top) {
        // W*H luma bytes are followed by W*H/2 interleaved chroma bytes, 460800 in all for
        // 640x480; luma 0xE0 is light, 0x10 dark, and chroma 128 is neutral, so the image is grey.
        byte[] frame = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(frame, 0, W * H, (byte) 0xE0);
        java.util.Arrays.fill(frame, W * H, frame.length, (byte) 128);
        for (int y = 0; y < modules.length * scale; y++) {
            for (int x = 0; x < modules[0].length * scale; x++) {
                // Each module becomes a scale x scale block with no bounds check, so callers must
                // keep left, top and the scaled size inside the luma plane, or pixels wrap into
                // the next row or the chroma bytes.
                if (modules[y / scale][x / scale]) frame[(top + y) * W + left + x] = 0x10;
            }
        }
        return frame;
    }

    static boolean[][] modules(BitMatrix m) {
        // BitMatrix is addressed get(x, y) while the result is row-major [y][x], so nv21 takes
        // modules[0].length as the width.
        boolean[][] out = new boolean[m.getHeight()][m.getWidth()];
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) out[y][x] = m.get(x, y);
        return out;
    }

    static byte[] qrFrame(String text, String charset) throws Exception {
        java.util.Map<EncodeHintType, Object> hints = new java.util.EnumMap<>(EncodeHintType.class);
        if (charset != null) hints.put(EncodeHintType.CHARACTER_SET, charset);
        // With width and height 0 and no margin the matrix holds one cell per module; the light
        // frame around the drawn code gives the quiet zone.
        hints.put(EncodeHintType.MARGIN, 0);
        boolean[][] m = modules(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints));
        // Fits the code into about 200 px: a 21-module matrix gives 200/21 = 9, a 189 px square at
        // (350 - 94, 270 - 94) = (256, 176), inside the 320 px QR finder square from (190, 110).
        int scale = 200 / m.length;
        // the QR finder is centred at (350, 270) of the 640x480 frame
        return nv21(m, scale, 350 - m.length * scale / 2, 270 - m.length * scale / 2);
    }

    @Test
    public void qrcodeAnswersSetQRCodeDataWithLineBreaksAsImportWritesThem() throws Exception {
        MSConnectionManagerFragment f = open("qrcode");
        // The text holds CR LF and kanji encoded as Shift_JIS, so both the line breaks and the
        // charset choice are tested.
        frame(f, qrFrame("JAHISTC07,1\r\n1,山田太郎", "Shift_JIS"));
        // The Java literal has four backslashes, so the script text carries \\r\\n and the breaks
        // reach the page escaped, not raw; a read answers status 0, part 1 of 1.
        assertEquals("setQRCodeData(0, '', 1, 1, 0, 'JAHISTC07,1\\\\r\\\\n1,山田太郎')", app.waitForScript("setQRCodeData"));
        // A completed read leaves the scan page.
        assertFalse(app.top() instanceof MSConnectionManagerFragment);
    }

    @Test
    public void splitQrReportsItsPart() throws Exception {
        MSConnectionManagerFragment f = open("qrcode");
        // Part index 1 of 3 is drawn at scale 7 with its top-left at (262, 182), 88 px up and left
        // of the finder centre; the answer reports the index one-based as 2, and 0x5A as decimal
        // 90.
        frame(f, nv21(SplitQr.encode("part two", 1, 3, 0x5A), 7, 350 - 88, 270 - 88));
        assertEquals("setQRCodeData(0, '', 2, 3, 90, 'part two')", app.waitForScript("setQRCodeData"));
    }

    @Test
    public void jancodeAnswersSetJANCodeData() throws Exception {
        MSConnectionManagerFragment f = open("jancode");
        // At height 60 and scale 2 the bars take rows 200 to 319; left = 355 - width with a
        // doubled width centres the symbol on x 355, the middle of the JAN band 190 to 520.
        boolean[][] bars = modules(new EAN13Writer().encode("4901234567894", BarcodeFormat.EAN_13, 0, 60));
        // the JAN finder spans the full height, x 190..520
        frame(f, nv21(bars, 2, 355 - bars[0].length, 200));
        assertEquals("setJANCodeData(0, '4901234567894')", app.waitForScript("setJANCodeData"));
    }

    /** Frames come at most every 100 ms; a frame without a code (NOT_FOUND, a continuable result) keeps scanning. */
    @Test
    public void framesAreThrottledAndNotFoundKeepsScanning() throws Exception {
        MSConnectionManagerFragment f = open("qrcode");
        // A one-module blank frame decodes to nothing and, being continuable, leaves the page
        // open.
        frame(f, nv21(new boolean[1][1], 1, 0, 0));
        // Arrives within 100 ms of the previous frame, so it is dropped though it holds a readable
        // code.
        frame(f, qrFrame("soon", null));
        assertNull(app.lastScript("setQRCodeData"));
        assertTrue(app.top() instanceof MSConnectionManagerFragment);
        Thread.sleep(120);
        frame(f, qrFrame("later", null));
        assertEquals("setQRCodeData(0, '', 1, 1, 0, 'later')", app.waitForScript("setQRCodeData"));
    }

    /** A read that can't go on (a frame shorter than its size: BR_FAIL_BAD_PARAM) -> error answers. */
    @Test
    public void failedReadAnswersError() throws Exception {
        // 640 bytes is far below the 460800 a full frame needs, so the read fails and ends the
        // scan with status -1.
        frame(open("qrcode"), new byte[W]);
        assertEquals("setQRCodeData(-1, 'error', 0, 0, 0, '')", app.waitForScript("setQRCodeData"));
        // Waits out the 100 ms window before the jancode page's frame.
        Thread.sleep(120);
        // The JAN answer to the same failure carries -1 and empty digits, without the 'error' text
        // of the QR answer.
        frame(open("jancode"), new byte[W]);
        assertEquals("setJANCodeData(-1, '')", app.waitForScript("setJANCodeData"));
    }

    /** The region handed to the reader: QR a square in the centre, JAN a full-height band. */
    @Test
    public void finderRegionPerCodeType() throws Exception {
        // Gathers one left,top,width,height entry per code type, in loop order.
        List<String> regions = new ArrayList<>();
        for (String action : new String[] {"qrcode", "jancode"}) {
            MSConnectionManagerFragment f = open(action);
            Field decoder = MSConnectionManagerFragment.class.getDeclaredField("decoder");
            decoder.setAccessible(true);
            ((MsDecoder) decoder.get(f)).release();
            // The fragment's own reader is released first; this one records the region it is asked
            // for and still decodes, and it is initialised before being swapped in.
            MsDecoder spy = new MsDecoder() {
                @Override
                public MsResult decode(byte[] a, int w, int h, int left, int top, int rw, int rh) {
                    regions.add(left + "," + top + "," + rw + "," + rh);
                    return super.decode(a, w, h, left, top, rw, rh);
                }
            };
            spy.init();
            decoder.set(f, spy);
            frame(f, nv21(new boolean[1][1], 1, 0, 0));
            // Closing before the next pass makes open start a fresh fragment with its own reader.
            f.onClickedClose();
            app.idle();
        }
        // QR is a 320 px square from (190, 110), centred on (350, 270); JAN is 330 px wide from x
        // 190 over all 480 rows.
        assertEquals(java.util.Arrays.asList("190,110,320,320", "190,0,330,480"), regions);
    }

    /** SUCCESS and the not-found/analyze/generic failures let scanning go on; the others end it. */
    @Test
    public void canContinueFailedResults() {
        // go holds codes expected to let scanning continue, stop those expected to end it,
        // including 42, none of the other listed values.
        int[] go = {0, 0x01000000, 0x01000004, 0x01000005, 0x02000000, 0x03000000};
        int[] stop = {0x01000001, 0x01000002, 0x01000003, 0x02000001, 0x03000003, 0x0FFFFFFF, 42};
        for (int code : go) assertTrue(result(code, new byte[0]).canContinueFailed());
        for (int code : stop) assertFalse(result(code, new byte[0]).canContinueFailed());
    }

    /** The payload's charset: UTF-8 when the bytes are UTF-8, else Shift_JIS, else ISO-8859-1. */
    @Test
    public void charsetChoice() {
        Charset sjis = Charset.forName("Shift_JIS");
        assertEquals("お薬手帳", result(0, "お薬手帳".getBytes(Charset.forName("UTF-8"))).getContent());
        assertEquals("お薬手帳", result(0, "お薬手帳".getBytes(sjis)).getContent());
        // 0xFF is a valid byte in neither UTF-8 nor Shift_JIS, so these fall to ISO-8859-1, which
        // maps each byte to one char and back unchanged.
        byte[] latin = {(byte) 0xE9, (byte) 0x80, (byte) 0xFF};
        assertArrayEquals(latin, result(0, latin).getContent().getBytes(Charset.forName("ISO-8859-1")));
    }

    static MsResult result(int code, byte[] data) {
        // Only the result code and payload bytes vary; every other constructor argument is held
        // fixed.
        return new MsResult(code, true, false, true, false, 0, 0, 0, data);
    }
}
