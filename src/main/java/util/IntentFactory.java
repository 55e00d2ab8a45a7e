/*
 * Builds the two Intents that the photo pages launch for a result: a capture into a prepared Uri,
 * or a gallery pick.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Intents for the camera app (the shot goes to CameraHelper's capture Uri) and for picking an
 * image from the gallery.
 */
public class IntentFactory {

    public static Intent createCameraIntent(Context context) {
        // Must run first, because it sets the Uri that the next line reads.
        CameraHelper.prepareCapture(context);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraHelper.getCaptureUri());
        // Lets the camera app open and write the content Uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
