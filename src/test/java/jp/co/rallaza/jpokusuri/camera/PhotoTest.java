/*
 * Robolectric tests that open each photo page through AppDriver and check the JavaScript answer.
 * Gallery picks and camera-app shots arrive as activity results. The Camera2 screens are driven
 * through a shadow camera and a frame posted to the ImageReader. The answered image is decoded
 * from the base64 in setImageData, and sizes are chosen so the scaling is easy to check: every
 * answer has a shorter side of 1000 px. Pages whose permissions are not granted must open
 * SettingsDialog with the page's message.
 */
package jp.co.rallaza.jpokusuri.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import dialogs.SettingsDialog;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.SmartTakePhotoFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.TakePhotoFragment;
import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;

/** page: camera / camera?mode / another_camera / library -> photo -> setImageData; no permission -> SettingsDialog. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Set by launch and used by the helpers, so every test calls launch first.
     */
    AppDriver app;

    AppDriver launch(boolean granted) {
        if (granted) {
            // Grants both the camera and media-image permissions, so the pages proceed instead of
            // showing the settings dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return app = new AppDriver().launchToPage();
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A black image of the given size, PNG-encoded with the JVM's ImageIO because the test
            // runs off-device.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that callers need not declare IOException.
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** A file the gallery hands back (a file Uri: closing a media-store stream needs java.io opened to Robolectric). */
    Uri picked(byte[] content) throws Exception {
        // Written under the activity's cache dir, so app must already have been set by launch.
        File file = File.createTempFile("picked", ".png", app.activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return Uri.fromFile(file);
    }

    /** The image the page received in setImageData(0, '', base64). */
    Bitmap answeredImage() {
        String script = app.waitForScript("setImageData");
        // An answer must have status 0 and an empty message; anything else fails with the script
        // shown.
        assertTrue(script, script.startsWith("setImageData(0, '', '"));
        // The prefix setImageData(0, '', ' is 21 characters and the closing ') is 2, which leaves
        // the base64 body.
        byte[] jpeg = Base64.decode(script.substring(21, script.length() - 2), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    Intent started(String action) {
        // Pops the next activity started for a result, in start order.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // the launch's own permission request comes first
        while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
            // Loops in case more than one permission request was queued.
            started = shadowOf(app.activity).getNextStartedActivityForResult();
        }
        // The first launch that is not a permission request must have the expected action.
        assertEquals(action, started.intent.getAction());
        return started.intent;
    }

    /** library (1002): the gallery pick is scaled so its shorter side is 1000 px. */
    @Test
    public void libraryPickAnswersSetImageDataScaledTo1000() throws Exception {
        launch(true);
        // 1500x500 has a shorter side of 500, so scaling by 2 gives 3000x1000.
        Uri picked = picked(png(1500, 500));
        app.navigate("medapp://app.example/library");
        Intent pick = started(Intent.ACTION_PICK);
        // The result's data Uri is the picked file, as a gallery returns it.
        shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap image = answeredImage();
        assertEquals("3000x1000", image.getWidth() + "x" + image.getHeight());
    }

    /** library (1002): a picked file that is not a picture answers the error. */
    @Test
    public void libraryPickOfTextFileAnswersError() throws Exception {
        launch(true);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: not a picture -> null
        Uri picked = picked("not a picture".getBytes());
        app.navigate("medapp://app.example/library");
        shadowOf(app.activity).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked));
        // A failed decode answers status -1 with the message 'error' and no image.
        assertEquals("setImageData(-1, 'error', '')", app.waitForScript("setImageData"));
    }

    /** another_camera (1001): the camera app writes the shot to the capture Uri it was given. */
    @Test
    public void anotherCameraAnswersSetImageData() throws Exception {
        launch(true);
        app.navigate("medapp://app.example/another_camera");
        Intent capture = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Intent must name an output Uri; the test then writes the file behind it, as the
        // camera app would.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "capture.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(png(1200, 800));
        }
        // Null data: the shot is read from the capture file, not from the result Intent.
        shadowOf(app.activity).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap image = answeredImage();
        // 1200x800 scaled by 1000/800 = 1.25 gives 1500x1000.
        assertEquals("1500x1000", image.getWidth() + "x" + image.getHeight());
    }

    /** camera?mode=prescr: SmartTakePhotoFragment with the prescription text; a library pick there answers. */
    @Test
    public void cameraWithModeShowsExplainAndLibraryPickAnswers() throws Exception {
        launch(true);
        // the library's latest image (for the thumbnail and the library button)
        app.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues());
        // 600x300 doubles to 2000x1000 in the answer.
        Uri latest = picked(png(600, 300));
        app.navigate("medapp://app.example/camera?mode=prescr");
        // The cast fails the test unless a page with a mode shows the smart camera screen.
        SmartTakePhotoFragment f = (SmartTakePhotoFragment) app.top();
        assertEquals(app.activity.getString(R.string.prescr_camera_explain),
                ((TextView) f.getView().findViewById(R.id.cameraExplainMsg)).getText().toString());
        // The library button on the camera screen starts the same gallery pick.
        f.getView().findViewById(R.id.photoLibrary).performClick();
        Intent pick = started(Intent.ACTION_PICK);
        shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(latest));
        Bitmap image = answeredImage();
        assertEquals("2000x1000", image.getWidth() + "x" + image.getHeight());
        // Answering closes the camera screen.
        assertFalse(app.top() instanceof SmartTakePhotoFragment);
    }

    /**
     * camera (no mode) -> TakePhotoFragment, camera?mode=ins -> SmartTakePhotoFragment: the Camera2 preview comes up,
     * the shutter's still arrives in the ImageReader, the preview frame (TextureView.getBitmap) is saved to the gallery
     * and answered with setImageData, and the screen closes. The view gets the surface its first hardware draw would
     * give it (Robolectric draws none, so the frame is blank); the still is a frame posted to the reader's surface.
     */
    @Test
    public void cameraShutterSavesShotAndAnswersSetImageData() throws Exception {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A back-facing camera, registered as "0" after launch because its CameraManager comes
        // from the activity.
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        launch(true);
        shadowOf((CameraManager) app.activity.getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("0", back);
        // The primary external volume's images table, where the shutter's JPEG is expected to
        // land.
        Uri gallery = MediaStore.Images.Media.getContentUri("external_primary");
        // Per case: the page path, the expected fragment class and the shutter button id.
        Object[][] cases = {{"camera", TakePhotoFragment.class, R.id.imageButton1},
                {"camera?mode=ins", SmartTakePhotoFragment.class, R.id.cameraButton}};
        for (int i = 0; i < cases.length; i++) {
            String page = (String) cases[i][0];
            app.navigate("medapp://app.example/" + page);
            Fragment f = app.top();
            assertEquals(page, cases[i][1], f.getClass());
            TextureView texture = f.getView().findViewById(R.id.TextureView);
            SurfaceTexture surface = new SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            // The listener is called by hand with a size of 1080x1920, and app.idle then lets the
            // camera open and the preview start.
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
            app.idle();
            app.webView().evaluateJavascript("", null); // the page's previous answer
            f.getView().findViewById((Integer) cases[i][2]).performClick();
            // Reflection reaches the fragment's cameraHelper and its imageReader, the surface the
            // still capture targets.
            Surface still = ((ImageReader) field(field(f, "cameraHelper"), "imageReader")).getSurface();
            // Posting an empty canvas queues one frame, which the reader reports as the captured
            // still.
            still.unlockCanvasAndPost(still.lockCanvas(null));
            app.idle();
            // the gallery's newest image is the shot: a JPEG of the preview frame
            Uri saved;
            try (Cursor row = app.activity.getContentResolver().query(gallery,
                    new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE}, null, null,
                    MediaStore.Images.Media._ID + " DESC")) {
                // Each case adds one gallery row, so the count is 1 after the first case and 2
                // after the second, with the newest _ID first.
                assertEquals(page, i + 1, row.getCount());
                row.moveToFirst();
                assertEquals("image/jpeg", row.getString(1));
                saved = ContentUris.withAppendedId(gallery, row.getLong(0));
            }
            byte[] jpeg;
            try (InputStream in = app.activity.getContentResolver().openInputStream(saved)) {
                jpeg = in.readAllBytes();
            }
            Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The saved JPEG is the preview frame unscaled, so it matches the TextureView's size.
            assertEquals(page, texture.getWidth() + "x" + texture.getHeight(), shot.getWidth() + "x" + shot.getHeight());
            Bitmap image = answeredImage();
            // The answer, unlike the saved file, is scaled to a shorter side of 1000.
            assertEquals(page, 1000, Math.min(image.getWidth(), image.getHeight()));
            // The screen has been removed from the activity.
            assertFalse(page, app.activity.getSupportFragmentManager().getFragments().contains(f));
        }
    }

    /** Without permission each photo and scan page shows the settings dialog with its message. */
    @Test
    public void noPermissionShowsSettingsDialog() {
        launch(false);
        // Resource ids are kept as strings in the table and parsed back for the comparison;
        // camera, qrcode and jancode share the camera message.
        String[][] cases = {{"another_camera", "" + R.string.permission_dialog_msg_photo},
                {"library", "" + R.string.permission_dialog_msg_lib}, {"camera", "" + R.string.permission_dialog_msg_camera},
                {"qrcode", "" + R.string.permission_dialog_msg_camera}, {"jancode", "" + R.string.permission_dialog_msg_camera}};
        for (String[] c : cases) {
            app.navigate("medapp://app.example/" + c[0]);
            SettingsDialog dialog = (SettingsDialog) app.dialog();
            // The dialog carries its text as the message_id argument.
            assertEquals(c[0], Integer.parseInt(c[1]), dialog.getArguments().getInt("message_id"));
            // Dismisses and idles so the next page starts with no dialog showing.
            dialog.dismiss();
            app.idle();
        }
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, because getDeclaredField sees
        // only a class's own fields, whether private or not.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Private fields need this before get can read them.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
