/*
 * Runs a full-screen camera screen that can either capture a photo or let the user pick one from
 * the device's image library, and hands the resulting bitmap to a PhotoCallback before removing
 * itself. The camera opens in onResume and closes in onPause or on close. A shot is saved to the
 * shared image store, using MediaStore on Android Q and later and the public Pictures directory
 * before that. A ContentObserver, registered once in onResume and unregistered in onDestroy, keeps
 * the library thumbnail showing the newest image. That refresh also sets hasLibraryPhoto, which
 * decides whether the library button opens a picker or shows an "empty" message.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import photo.PhotoCallback;

import camera.CameraHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.manager.SupportRequestManagerFragment;

import dialogs.SettingsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Calendar;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeParams;
import jp.co.rallaza.jpokusuri.LibLayer.Camera.AutoFitTextureView;
import jp.co.rallaza.jpokusuri.R;

import app.util.AppLog;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class SmartTakePhotoFragment extends BaseFragment {

    ////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////
    private CameraHelper cameraHelper;
    /**
     * Preview surface handed to CameraHelper.openCamera; at capture time the saved bitmap is read
     * from this view.
     */
    private AutoFitTextureView textureView;
    /**
     * Receives the captured or picked bitmap; must be set through setPhotoCallback before the user
     * can take or pick a photo.
     */
    private PhotoCallback photoCallback;
    /**
     * Null means no observer is registered; onResume registers one only while this is null, and
     * onDestroy unregisters it and resets it to null.
     */
    private PhotoLibraryObserver libraryObserver = null;
    /**
     * Selects the explanation text in onCreateView, so setExplainType has to be called before the
     * view is created; the default empty string leaves the layout's own text.
     */
    private String explainType = "";
    /**
     * Starts true, so a tap on the library button before the first thumbnail refresh opens the
     * picker; refreshLibraryThumbnail overwrites it on every refresh.
     */
    private boolean hasLibraryPhoto = true; // フォトライブリに写真があるかどうか

    ////////////////////////////////////////////////
    // UI Components
    ////////////////////////////////////////////////
    @BindView(R.id.cameraExplainMsg)
    TextView cameraExplainMsg;

    @BindView(R.id.topBackground)
    RelativeLayout topBackground;

    @BindView(R.id.bottomBackground)
    FrameLayout bottomBackground;

    ////////////////////////////////////////////////
    // Basic Methods
    ////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_smart_take_photo, container, false);
        ButterKnife.bind(this, result);

        textureView = result.findViewById(R.id.TextureView);
        cameraHelper = new CameraHelper();

        // Only "prescr" and "ins" change the message; null, empty or any other value keeps the
        // text defined in the layout.
        if (explainType != null && !explainType.isEmpty()) {
            if (!explainType.isEmpty() && explainType.equals("prescr")) {
                cameraExplainMsg.setText(R.string.prescr_camera_explain);
            }
            else if (!explainType.isEmpty() && explainType.equals("ins")) {
                cameraExplainMsg.setText(R.string.ins_camera_explain);
            }
        }

        // When restored from saved state, the fragment removes itself in a new transaction but
        // still returns the inflated view, because onCreateView must return one.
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
        // Clears the immersive full-screen flags set in onResume so the system bars reappear once
        // this screen is gone.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // The observer stays registered across pause and resume and is released only here, so
        // library changes keep refreshing the thumbnail while paused.
        if(libraryObserver != null) {
            this.getContext().getContentResolver().unregisterContentObserver(libraryObserver);
            libraryObserver = null;
        }
    }

    @Override
    public void onPause() {
        // The camera is released before the superclass pause so it is free for other users while
        // this screen is not in front.
        cameraHelper.closeCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
        // briefly without leaving full-screen mode.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // フォトライブラリの最新画像をサムネイルに表示する
        refreshLibraryThumbnail();

        // The check keeps repeated resumes from registering a second observer.
        if (libraryObserver == null) {
            // 端末標準のカメラで写真が撮影された場合に呼び出されるリスナーを登録
            this.libraryObserver = new PhotoLibraryObserver(new Handler(), this.getContext());
            // The true flag also delivers changes to individual image URIs under the collection.
            // The Handler made in onResume belongs to the main thread, so onChange and the Glide
            // calls it triggers run there.
            this.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, libraryObserver);
        }
        // Opened after the thumbnail refresh, and again on every resume, because onPause closes
        // it.
        cameraHelper.openCamera(getActivity(), textureView);
    }
    ////////////////////////////////////////////////
    // Events
    ////////////////////////////////////////////////
    @OnClick(R.id.cameraButton)
    public void onClickShutter(final View view) {
        // Without storage permission no capture starts; a settings dialog is shown instead.
        if (!SchemeParams.hasStoragePermission(this.getContext())) {
            showDialog(SettingsDialog.newInstance(R.string.permission_dialog_msg_lib));
            return;
        }

        // イメージキャプチャの準備ができた時に呼び出されるリスナーを登録
        cameraHelper.takePicture(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The image written below is the TextureView's current preview frame; the
                // ImageReader passed to this listener is not read.
                Bitmap bitmapCap = textureView.getBitmap();

                // 撮影した画像データを端末標準のギャラリーへ保存
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the file is created as a MediaStore row with only a display
                    // name and MIME type, and the returned content URI is then opened for writing.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, generateFileName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    Uri uri = getActivity().getContentResolver().insert(
                            MediaStore.Images.Media.getContentUri("external_primary"), values);

                    try {
                        try (OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri)) {
                            bitmapCap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                        // Both branches compress at JPEG quality 100. Any exception in the write,
                        // scan or callback is only logged, and the callback is skipped when the
                        // write fails.
                        MediaScannerConnection.scanFile(getContext(), new String[] {uri.getPath()}, new String[] {"image/jpg"}, null);

                        photoCallback.onPhotoTaken(bitmapCap);
                    }
                    catch (Exception e) {
                        AppLog.debug("SmartTakePhotoFragment :"  + e.getMessage());
                    }
                } else {
                    // Before Q the JPEG is written straight into the shared public Pictures
                    // directory and then handed to the media scanner by file path.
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
                        AppLog.debug("SmartTakePhotoFragment :"  + e.getMessage());
                    }
                }
                // Runs whether or not saving succeeded, so a failed save still closes the camera
                // screen without calling the callback.
                onClickedClose();
            }
        });
    }

    @OnClick(R.id.photoLibrary)
    public void onClickedLibrary() {
        // hasLibraryPhoto reflects the result of the last thumbnail refresh; when that found no
        // images, a dialog is shown instead of an empty picker.
        if (hasLibraryPhoto) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(i, 1);
        }
        else {
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.photo_library_empty_message))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dismissDialog(dialog, which);
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the screen open and does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The picked image is decoded at full size from the content URI, and the screen closes
            // only after the callback has been invoked.
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                photoCallback.onPhotoTaken(bitmap);
                onClickedClose();
            } catch (IOException e) {
                // On an IOException the screen stays open and no bitmap is delivered.
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.bt_close)
    public void onClickedClose() {
        // Glide's SupportRequestManagerFragment on top is removed before the camera is closed and this fragment is removed.
        removeTopFragment();
        cameraHelper.closeCamera();
        removeFragment(this);
    }

    ////////////////////////////////////////////////
    // Class Objects
    ////////////////////////////////////////////////
    public void setExplainType(String explainType) {
        // Read only in onCreateView, so it has no effect once the view exists.
        this.explainType = explainType;
    }

    public void setPhotoCallback(PhotoCallback photoCallback){
        this.photoCallback = photoCallback;
    }

    ////////////////////////////////////////////////
    // Utilities
    ////////////////////////////////////////////////
    // 撮影した画像データに付与するファイル名を生成
    private String generateFileName() {
        // Builds year_month_day_hour_minute_second.jpg without zero padding; Calendar.MONTH counts
        // from 0, hence +1. For example, a shot at 9:07:04 ends in _9_7_4.jpg, and two shots
        // within the same second get the same name.
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(cal.get(Calendar.YEAR)).append("_").append(cal.get(Calendar.MONTH) + 1)
                .append("_").append(cal.get(Calendar.DAY_OF_MONTH))
                .append("_").append(cal.get(Calendar.HOUR_OF_DAY))
                .append("_").append(cal.get(Calendar.MINUTE))
                .append("_").append(cal.get(Calendar.SECOND)).append(".jpg");
        return sb.toString();
    }

    // 最上位のフラグメントが Glide の SupportRequestManagerFragment の場合は除去する
    private void removeTopFragment(){
        // Only the last entry of the activity's fragment list is checked. It is removed only when
        // it is Glide's request-manager fragment; anything else is left in place.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        int cnt = fm.getFragments().size();
        Fragment f = fm.getFragments().get(cnt - 1);
        if (f instanceof SupportRequestManagerFragment) {
            // commitNow removes it synchronously, so it is gone before the camera closes and this
            // fragment is removed.
            fm.beginTransaction().remove(f).commitNow();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private Uri getLatestImageUri() {
        Uri uri = null;

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID
        };
        // Newest-added first, so the first row is the latest image; only _ID is fetched, because
        // the URI is built from it.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = this.getActivity().getContentResolver().query(collection, projection, null, null, sortOrder);
        if (cursor != null) {
            // Returns null when the query gives no cursor or the library is empty; the cursor is
            // closed in both of the other cases.
            if (cursor.moveToFirst()) {
                int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                long id = cursor.getLong(columnIndexID);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            cursor.close();
        }
        return uri;
    }

    private void refreshLibraryThumbnail() {
        Uri imageUri = getLatestImageUri();
        // Called from onResume and the observer, both of which need the fragment's view to exist
        // for this lookup.
        ImageView thumbnailView = getView().findViewById(R.id.photoLibrary);

        if (imageUri != null) {
            hasLibraryPhoto = true;

            // Memory and disk caching are off, so a changed image behind the same URI is always
            // reloaded rather than served stale.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageUri).skipMemoryCache(true);
            // MultiTransformation applies its parts in order: the bitmap is cropped to a centred
            // square first, then its corners are rounded with a 10-pixel radius.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).apply(
                    new RequestOptions().transform(
                            new MultiTransformation<>(
                                    new CropSquareTransform(),
                                    new RoundedCorners(10)))
                    ).into(thumbnailView);
        }
        else {
            hasLibraryPhoto = false;
            Glide.with(this).clear(thumbnailView);
        }
    }

    /**
     * Centre crops an image so that the result is a square
     */
    private class CropSquareTransform extends BitmapTransformation {

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // A fixed string identifies this transformation in Glide's cache key, since it has no
            // parameters that could change its output.
            messageDigest.update("CropSquareTransformation".getBytes(CHARSET));
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            return cropToSquare(source);
        }

        private Bitmap cropToSquare(Bitmap source) {
            Bitmap result;

            // 横長の画像は中央を正方形に切り出す
            if (source.getWidth() >= source.getHeight()) {
                // The width is greater than or equal to the height, so the side is the height and
                // x is centred. For example, 400x300 gives x = 200 - 150 = 50 and a 300x300 crop;
                // a 300x300 source gives x = 0.
                result = Bitmap.createBitmap(source, source.getWidth() / 2 - source.getHeight() / 2, 0, source.getHeight(), source.getHeight());
            }
            // 縦長の画像は中央を正方形に切り出す
            else {
                // Taller than wide, so the side is the width and y is centred. For example,
                // 300x400 gives y = 200 - 150 = 50 and a 300x300 crop.
                result = Bitmap.createBitmap(source, 0, source.getHeight() / 2 - source.getWidth() / 2, source.getWidth(), source.getWidth());
            }
            return result;
        }
    }

    /**
     * Receives change notifications for the external image collection and reacts to each one by
     * reloading the thumbnail from the newest image.
     */
    public class PhotoLibraryObserver extends ContentObserver {
        private Context context;
        private PhotoLibraryObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change reruns the whole query and Glide load, which also updates
            // hasLibraryPhoto.
            refreshLibraryThumbnail();
        }
    }
}
