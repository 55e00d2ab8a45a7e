/*
 * One method, called with the resulting Bitmap once a photo is ready.
 */
package photo;

import android.graphics.Bitmap;

/**
 * Receives the photo a camera screen took or picked from the library.
 */
public interface PhotoCallback {
    void onPhotoTaken(Bitmap bitmap);
}
