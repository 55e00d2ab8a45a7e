/*
 * Computes the content Uri for capture.jpg under the app's external Pictures folder and caches it
 * in a static field.
 */
package util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Where the camera app writes the shot the page asked for (another_camera): one fixed file in the
 * app's external pictures folder, handed out as a FileProvider content Uri. prepareCapture gives
 * the same Uri every time, so the file can be found again when the result comes back, also in a
 * new process.
 */
public class CameraHelper {
    private static final String CAPTURE_FILE_NAME = "capture.jpg";
    /**
     * Null until prepareCapture runs in this process; each later call replaces it with an equal
     * Uri.
     */
    private static Uri captureUri;

    public static void prepareCapture(Context context) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), CAPTURE_FILE_NAME);
        // The authority is the package name plus ".fileprovider", so a package a.b gives
        // a.b.fileprovider.
        captureUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getCaptureUri() {
        return captureUri;
    }
}
