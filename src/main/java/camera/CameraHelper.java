/*
 * Drives the back camera with Camera2 for a preview and single JPEG stills. openCamera waits for
 * the texture view's surface if needed, startCamera picks the sizes and opens the device,
 * stateCallback stores the device, and startPreview builds one capture session that holds both the
 * preview surface and the ImageReader's surface, so stills need no new session. The opened flag
 * and the nulled fields let closeCamera win over callbacks that arrive late.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;

import jp.co.rallaza.jpokusuri.LibLayer.Camera.AutoFitTextureView;

/**
 * Camera2 preview and still capture for the photo screens. openCamera opens the back camera as soon
 * as the texture view has its surface and shows the preview there; takePicture captures one still
 * into an ImageReader whose listener the caller gives; closeCamera releases the camera. All camera
 * callbacks run on the main thread.
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    // Camera2 guarantees preview streams only up to this size
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by openCamera and cleared by closeCamera; callbacks that arrive after a close check it
     * and do nothing.
     */
    private boolean opened;
    private AutoFitTextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Size previewSize;
    private ImageReader imageReader;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;

    public void openCamera(final Activity activity, AutoFitTextureView textureView) {
        opened = true;
        this.textureView = textureView;
        if (textureView.isAvailable()) {
            startCamera(activity, textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            return;
        }
        // The surface comes with the view's first hardware draw
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface may arrive after the screen has closed the camera; in that case the
                // camera stays closed.
                if (opened) {
                    startCamera(activity, surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the view release the SurfaceTexture itself once it is
                // destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void takePicture(ImageReader.OnImageAvailableListener listener) {
        // Nothing to capture until the preview session runs
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        try {
            // The listener is replaced on each call, so the latest caller gets the image. It runs
            // on the main thread and must close each Image, because the reader holds at most two.
            imageReader.setOnImageAvailableListener(listener, handler);
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The still is taken in the same session as the preview, which keeps running
            // afterwards; with a null capture callback, completion is seen only through the
            // reader.
            captureSession.capture(builder.build(), null, handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "takePicture", e);
        }
    }

    public void closeCamera() {
        opened = false;
        // The order is session, then device, then reader: the reader's surface is an output of the
        // session, so the reader is closed last.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private void startCamera(Activity activity, SurfaceTexture texture, int width, int height) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = findBackCamera(manager);
            if (cameraId == null) {
                Log.w(TAG, "no camera");
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size captureSize = null;
            previewSize = null;
            if (map != null) {
                // Stills have no size limit, so the largest JPEG size by area wins; for example,
                // 4032x3024 is chosen over 3840x2160.
                captureSize = largestSize(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE, Integer.MAX_VALUE);
                // Preview sizes above 1920x1080 are skipped, so when 3840x2160 and 1920x1080 are
                // offered, 1920x1080 is chosen.
                previewSize = largestSize(map.getOutputSizes(SurfaceTexture.class), MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            }
            // Without a stream map the view's own size (landscape, as the sensor) is used
            if (previewSize == null) {
                previewSize = new Size(Math.max(width, height), Math.min(width, height));
            }
            if (captureSize == null) {
                captureSize = previewSize;
            }
            // The sensor is landscape and the screen portrait
            textureView.setPreviewSizeLimited(previewSize.getHeight(), previewSize.getWidth());
            surfaceTexture = texture;
            // Up to two images can be held at once. The reader must exist before the device opens,
            // because onOpened checks it.
            imageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.JPEG, 2);
            // Failures up to here are only logged, and a missing CAMERA permission surfaces as the
            // SecurityException caught below.
            manager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera", e);
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // closed again before the camera came up
            if (!opened || imageReader == null) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Nulling the device makes takePicture return early and lets a late onConfigured skip
            // its work.
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    private void startPreview() {
        try {
            // The buffer size must be set before the Surface is built, so the preview stream comes
            // in previewSize and not in the view's size.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both surfaces go into the session now, because a capture can only target a surface
            // the session was created with.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device was closed or lost while the session was being
                            // configured.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            try {
                                session.setRepeatingRequest(builder.build(), null, handler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "preview", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "preview session failed");
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "preview", e);
        }
    }

    private static String findBackCamera(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        // With no back-facing camera the first listed one is used; a device with no cameras gives
        // null.
        return ids.length > 0 ? ids[0] : null;
    }

    private static Size largestSize(Size[] sizes, int maxWidth, int maxHeight) {
        Size result = null;
        if (sizes == null) {
            return null;
        }
        for (Size size : sizes) {
            if (size.getWidth() <= maxWidth && size.getHeight() <= maxHeight
                    && (result == null || (long) size.getWidth() * size.getHeight() > (long) result.getWidth() * result.getHeight())) {
                result = size;
            }
        }
        // Returns null when sizes is null or when no size fits within the bounds.
        return result;
    }
}
