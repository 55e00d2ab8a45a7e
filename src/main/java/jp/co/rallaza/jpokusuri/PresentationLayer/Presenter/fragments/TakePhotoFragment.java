/*
 * Runs a full-screen camera screen that captures one photo, saves it as a JPEG in the shared image
 * store, passes the bitmap to a PhotoCallback and then removes itself. The camera opens in
 * onResume and closes in onPause and on close, and the immersive flags set in onResume are cleared
 * again in onDestroy. Saving goes through MediaStore on Android Q and later and through a file in
 * the public Pictures directory on older versions. Capture is blocked with a settings dialog while
 * storage permission is missing.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import photo.PhotoCallback;

import camera.CameraHelper;

import dialogs.SettingsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeParams;
import jp.co.rallaza.jpokusuri.LibLayer.Camera.AutoFitTextureView;
import jp.co.rallaza.jpokusuri.R;

import app.util.AppLog;

public class TakePhotoFragment extends BaseFragment {

    ////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////
    private CameraHelper cameraHelper;
    private AutoFitTextureView textureView;
    /**
     * Must be set with setPhotoCallback before a capture completes; it receives the saved bitmap.
     */
    private PhotoCallback photoCallback;

    ////////////////////////////////////////////////
    // Basic Methods
    ////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_take_photo, container, false);
        ButterKnife.bind(this, result);

        textureView = result.findViewById(R.id.TextureView);
        cameraHelper = new CameraHelper();

        // When restored from saved state, the fragment removes itself in a new transaction but
        // still returns the view.
        if (null != savedInstanceState) {
            // 再生成されたときは以降は処理しない
            getFragmentManager().beginTransaction().remove(this).commit();
            return result;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onPause() {
        // Closing before the superclass pause frees the camera whenever the screen leaves the
        // foreground; onResume reopens it.
        cameraHelper.closeCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
        // only briefly.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        cameraHelper.openCamera(getActivity(), textureView);
    }
    ////////////////////////////////////////////////
    // Events
    ////////////////////////////////////////////////
    @OnClick(R.id.imageButton1)
    public void onClickShutter(final View view) {
        if (!SchemeParams.hasStoragePermission(this.getContext())) {
            showDialog(SettingsDialog.newInstance(R.string.permission_dialog_msg_lib));
            return;
        }

        // イメージキャプチャの準備ができた時に呼び出されるリスナーを登録
        cameraHelper.takePicture(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The saved image is the preview frame currently shown in the TextureView, not the
                // image held by the ImageReader argument.
                Bitmap bitmapCap = textureView.getBitmap();

                // 撮影した画像データを端末標準のギャラリーへ保存
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later a MediaStore row is created with a display name and MIME
                    // type, and the returned URI is opened to write a JPEG at quality 100.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, generateFileName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    Uri uri = getActivity().getContentResolver().insert(
                            MediaStore.Images.Media.getContentUri("external_primary"), values);

                    try {
                        try (OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri)) {
                            bitmapCap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                        MediaScannerConnection.scanFile(getContext(), new String[] {uri.getPath()}, new String[] {"image/jpg"}, null);

                        // The callback runs only after the write and scan request have completed
                        // without an exception; otherwise the exception message is only logged.
                        photoCallback.onPhotoTaken(bitmapCap);
                    }
                    catch (Exception e) {
                        AppLog.debug("TakePhotoFragment :"  + e.getMessage());
                    }
                } else {
                    // Before Q the file is written directly into the public Pictures directory and
                    // then passed to the media scanner by path.
                    File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                    try {
                        File imageFile = new File(picturesDirectory, generateFileName());
                        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                            bitmapCap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        }
                        MediaScannerConnection.scanFile(getContext(), new String[]{imageFile.getPath()}, new String[]{"image/jpg"}, null);

                        photoCallback.onPhotoTaken(bitmapCap);
                    }
                    catch (Exception e) {
                        AppLog.debug("TakePhotoFragment :"  + e.getMessage());
                    }
                }
                // Always reached after the save attempt, so the screen closes even when saving
                // failed.
                onClickedClose();
            }
        });
    }

    @OnClick(R.id.bt_close)
    public void onClickedClose() {
        // The camera is closed before the fragment is removed, so it is released even if removal
        // is deferred.
        cameraHelper.closeCamera();
        removeFragment(this);
    }

    ////////////////////////////////////////////////
    // Class Objects
    ////////////////////////////////////////////////
    public void setPhotoCallback(PhotoCallback photoCallback){
        this.photoCallback = photoCallback;
    }

    ////////////////////////////////////////////////
    // Utilities
    ////////////////////////////////////////////////
    // 撮影した画像データに付与するファイル名を生成
    private String generateFileName() {
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        // Produces year_month_day_hour_minute_second.jpg without padding, adding 1 because
        // Calendar.MONTH starts at 0. For example, 14:05:09 ends in _14_5_9.jpg, and shots within
        // one second share a name.
        sb.append(cal.get(Calendar.YEAR)).append("_").append(cal.get(Calendar.MONTH) + 1)
                .append("_").append(cal.get(Calendar.DAY_OF_MONTH))
                .append("_").append(cal.get(Calendar.HOUR_OF_DAY))
                .append("_").append(cal.get(Calendar.MINUTE))
                .append("_").append(cal.get(Calendar.SECOND)).append(".jpg");
        return sb.toString();
    }
}
