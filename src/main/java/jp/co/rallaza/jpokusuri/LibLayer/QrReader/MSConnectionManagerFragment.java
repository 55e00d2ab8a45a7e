/*
 * Scans preview frames from camera 0 for a QR or Codabar code and reports the outcome to a
 * ResultListener. The decoder lives from onAttach to onDetach. The camera is opened and configured
 * in surfaceCreated, previewed from surfaceChanged, stopped in surfaceDestroyed and released in
 * onPause. Each accepted frame is cropped to a region that depends on the format and is passed to
 * MsDecoder. dispatchResult then closes the screen, keeps scanning or reports an error.
 * dispatchResult relies on the listener and format set through setResultListener and setCodeType.
 */
package jp.co.rallaza.jpokusuri.LibLayer.QrReader;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;

import app.util.NetworkLog;

import scanner.ResultListener;
import barcode.CodeType;
import base.BaseFragment;

import java.util.List;

import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsDecoder;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsResult;
import jp.co.rallaza.jpokusuri.R;

public class MSConnectionManagerFragment
    extends BaseFragment
    implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final String logTag = MSConnectionManagerFragment.class.getSimpleName();
    /**
     * Set by setCodeType. It chooses the finder layout, the crop region and the result check, and
     * is null for any other code type.
     */
    private BarcodeFormat format;

    @BindView(R.id.decode_image) ImageView decodeImage;
    @BindView(R.id.decoder) SurfaceView decoderView;
    @BindView(R.id.camera_explain_msg) TextView explainMsg;
    @BindView(R.id.finder_left) View finderLeft;
    @BindView(R.id.finder_right) View finderRight;
    @BindView(R.id.finder_top) View finderTop;
    @BindView(R.id.finder_bottom) View finderBottom;

    /**
     * Wall-clock time of the last frame that was handed to the decoder. Later frames within 100 ms
     * of it are skipped.
     */
    private long lastFrameTime;
    private int decodeState = 0;

    private Camera camera;
    private ResultListener resultListener;
    private MsDecoder decoder;


    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setCodeType(CodeType codeType) {
        switch (codeType) {
            case QRCode:
                format = BarcodeFormat.QR_CODE;
                break;
            case Codabar:
                format = BarcodeFormat.CODABAR;
                break;
            default:
                format = null;
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new decoder is made on each attach and released on detach. Its size is set once to
        // fixed values, independent of the preview size that applyPreviewSize picks later.
        decoder = new MsDecoder();
        decoder.init();
        // 決めうち
        decoder.setPreviewSize(1920, 1080, 240, 240);
    }

    @OnClick
    public void onClickedClose() {
        popBack(this);
        NetworkLog.info("QR読み込み cancel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msconnection_manager, container, false);
        ButterKnife.bind(this, view);

        // SurfaceViewのcallbackにこいつを使う
        decoderView.getHolder().addCallback(this);
        // TRANSLUCENT
        decoderView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // On restore from saved state the fragment removes itself, so a recreated scanner is
        // dismissed instead of scanning again.
        if (savedInstanceState != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        decoder.release();
        decoder = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview callback is cleared before release so no more frames reach onPreviewFrame.
        // Nulling the field makes surfaceChanged and surfaceDestroyed skip the camera. Only
        // surfaceCreated opens it again, and onResume does not.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) return;

        long currentTime = System.currentTimeMillis();
        // Throttle: at about 33 ms per frame, frames arrive at 0, 33, 66 and 100 ms. The one at
        // 100 is still skipped (<= 100), so roughly every fourth frame is decoded.
        if (currentTime - lastFrameTime <= 100) {
            return;
        }
        lastFrameTime = currentTime;

        // The field camera is used, not the callback parameter, and the preview size is read again
        // on every frame.
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;

        int margin = 20;
        int finderWidth = 0;
        int finderHeight = 0;
        int leftOffset = 0;
        int topOffset = 0;

        // Example: a 1920x1080 preview halves to 960 and 540, both inside their ranges, so they
        // pass through unchanged.
        int limitedWidth = clampHalfSize(width, 240, 1920);
        int limitedHeight = clampHalfSize(height, 240, 1080);

        // With 1920x1080: side = min(960, 540) + 20 = 560, left = (1920 - 560) / 2 = 680 and top =
        // (1080 - 560) / 2 = 260. Widening to 620 comes after the offsets, so the region reaches
        // 60 px past the centered square on the right and bottom.
        if (format == BarcodeFormat.QR_CODE) {
            // 正方形
            finderWidth = Math.min(limitedWidth, limitedHeight) + margin;
            finderHeight = finderWidth;

            leftOffset = (width - finderWidth) / 2;
            topOffset = (height - finderHeight) / 2;

            finderWidth += 60;
            finderHeight = finderWidth;
        } else if (format == BarcodeFormat.CODABAR) {
            // With 1920x1080: width 560 and left offset 680 are set, the top stays 0 and the full
            // 1080 height is used. The width then grows to 630, only to the right.
            finderWidth = Math.min(limitedWidth, limitedHeight) + margin;
            finderHeight = height;

            leftOffset = (width - finderWidth) / 2;

            finderWidth += 70;
        } else {
            // Any other format uses the clamped half sizes from the top-left corner, with both
            // offsets 0.
            finderWidth = limitedWidth;
            finderHeight = limitedHeight;
        }

        // The full frame is passed together with the crop rectangle. setDisplayOrientation does
        // not rotate the frame bytes, so these coordinates are in the preview's own width and
        // height.
        MsResult result = decoder.decode(data, width, height, leftOffset, topOffset, finderWidth, finderHeight);
        dispatchResult(result);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated. It does nothing if opening the camera failed.
        if (camera != null) {
            camera.startPreview();
        }
    }

    /*
     * カメラ画面ができたタイミングで、
     * ここでいろいろやる
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Order matters: preview size and focus are set after open and before surfaceChanged
        // starts the preview. Any failure is logged and answered through onError, and the finder
        // and message stay unset.
        try {
            // Rotating the display by 90 affects only what is shown on screen, not the frames
            // given to onPreviewFrame.
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);

            camera.setPreviewDisplay(holder);

            camera.setPreviewCallback(this);

            this.applyPreviewSize();

            this.setContinuousFocus();

            // Only QR and Codabar position the finder views and set the message. Other formats
            // leave both as the layout defines them.
            if(format == BarcodeFormat.QR_CODE) {
                this.layoutQrFinder();
                explainMsg.setText(R.string.display_qr_screen_explain);
            } else if(format == BarcodeFormat.CODABAR) {
                this.layoutJanFinder();
                explainMsg.setText(R.string.display_jan_screen_explain);
            }

        } catch (Exception e) {
            Log.e(logTag, "Exception Caused By CrateCamera", e);
            dispatchResult(null);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here. The camera stays open until onPause releases it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    // サイズの半分を min 〜 max の範囲に収める
    private static int clampHalfSize(int fullSize, int min, int max) {
        // Examples: 400 halves to 200, under 240, so the result is 240. 4000 halves to 2000, over
        // 1920, so the result is 1920.
        int half = fullSize / 2;
        if(half < min) {
            return min;
        } else if (max < half) {
            return max;
        } else {
            return half;
        }
    }

    /**
     * Matches by substring and returns the first entry in list order. It returns null when the
     * list is null or nothing matches.
     */
    private String findSupportedMode(List<String> list, String targetStr) {
        if(list == null) return null;

        String result = null;
        for (String str : list) {
            if (str.contains(targetStr)) {
                result = str;
                break;
            }
        }
        return result;
    }

    /**
     * Camera sizes are compared as height/width against display x/y. A 1080x1920 display (0.5625)
     * therefore matches a 1920x1080 size exactly. The first size within 0.05 wins, and the result
     * is null if none is that close.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> list) {
        Point displaySize = getDisplaySize();
        double targetRatio = (double) displaySize.x / displaySize.y;

        Camera.Size result = null;
        for (Camera.Size size : list) {
            double ratio = (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) < 0.05) {
                result = size;
                break;
            }
        }

        return result;
    }

    /**
     * Needs the fragment to be attached to an activity.
     */
    private Point getDisplaySize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size;
    }

    /**
     * A decoded QR or JAN result goes to onResult and closes the screen. canContinueFailed keeps
     * scanning silently. A null or other result calls onError, and a null format closes without
     * any callback.
     */
    private void dispatchResult(MsResult result) {
        if (result != null) {
            Log.d(logTag, "sendDelegate : " + result);
            if (format == BarcodeFormat.QR_CODE) {

                if (result.isQr() && result.isDecorded()) {
                    // acceptable QR
                    resultListener.onResult(result);
                    popBack(this);
                    return;
                } else if (result.canContinueFailed()) {
                    // keep reading
                    return;
                }
                // fall through
            } else if (format == BarcodeFormat.CODABAR) {
                if (result.isJANCord() && result.isDecorded()) {
                    // acceptable JAN
                    resultListener.onResult(result);
                    popBack(this);
                    return;
                } else if (result.canContinueFailed()) {
                    // keep reading
                    return;
                }
                // fall through
            } else {
                // other formats: just close
                popBack(this);
                return;
            }
            // error or non compatible code
        } else {
            Log.w(logTag, "result is null");
        }
        // The result passed to onError may be null.
        resultListener.onError(result);
    }

    /**
     * If continuous-picture focus is not listed, the parameters are left unchanged and nothing is
     * applied.
     */
    private void setContinuousFocus() {
        Camera.Parameters parameters = camera.getParameters();
        String focusCandidate = findSupportedMode(
                parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        if (focusCandidate != null) {
            parameters.setFocusMode(focusCandidate);
            camera.setParameters(parameters);
        }
    }

    /**
     * When no size is close to the display ratio, the current preview size is written back, so
     * setParameters still gets a size the camera already holds.
     */
    private void applyPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = findPreviewSize(parameters.getSupportedPreviewSizes());

        if (previewSize == null) {
            previewSize = parameters.getPreviewSize();
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
    }

    /**
     * The finder is worked out from the display size, separately from the crop in onPreviewFrame.
     * Example on 1080x1920: side = min(540, 960) + 20 = 560, left = 260 and top = 680. Side views
     * are 260x680 and top/bottom views 820x680. The right view is shifted by 820 and 1240, the top
     * by 260 and the bottom by 1240. Translations are relative to wherever the layout places each
     * view.
     */
    private void layoutJanFinder() {
        Point maxSize = getDisplaySize();

        int margin = 20;
        int finderHeight = Math.min(clampHalfSize(maxSize.x, 240, 1920), clampHalfSize(maxSize.y, 240, 1080)) + margin;
        int finderWidth = finderHeight;

        int leftOffset = (maxSize.x - finderWidth) / 2;
        int topOffset = (maxSize.y - finderHeight) / 2;

        ConstraintLayout.LayoutParams sideParams = new ConstraintLayout.LayoutParams(leftOffset, topOffset);
        ConstraintLayout.LayoutParams topBottomParams = new ConstraintLayout.LayoutParams(maxSize.x - leftOffset, topOffset);

        finderLeft.setLayoutParams(sideParams);
        finderRight.setLayoutParams(sideParams);
        finderTop.setLayoutParams(topBottomParams);
        finderBottom.setLayoutParams(topBottomParams);

        finderRight.setTranslationX(leftOffset + finderWidth);
        finderRight.setTranslationY(topOffset + finderHeight);

        finderTop.setTranslationX(leftOffset);

        finderBottom.setTranslationY(topOffset + finderHeight);

        explainMsg.setTranslationY(topOffset + finderHeight - margin);
    }

    /**
     * Same square as layoutJanFinder (560 at left 260 and top 680 on 1080x1920), but the side
     * views are 1920 - 680 = 1240 tall. The right view moves down only by the top offset, 680. The
     * message moves to 1240 - 20 = 1220.
     */
    private void layoutQrFinder() {
        Point maxSize = getDisplaySize();

        int margin = 20;
        int finderHeight = Math.min(clampHalfSize(maxSize.x, 240, 1920), clampHalfSize(maxSize.y, 240, 1080)) + margin;
        int finderWidth = finderHeight;

        int leftOffset = (maxSize.x - finderWidth) / 2;
        int topOffset = (maxSize.y - finderHeight) / 2;

        ConstraintLayout.LayoutParams sideParams = new ConstraintLayout.LayoutParams(leftOffset, maxSize.y - topOffset);
        ConstraintLayout.LayoutParams topBottomParams = new ConstraintLayout.LayoutParams(maxSize.x - leftOffset, topOffset);

        finderLeft.setLayoutParams(sideParams);
        finderRight.setLayoutParams(sideParams);
        finderTop.setLayoutParams(topBottomParams);
        finderBottom.setLayoutParams(topBottomParams);

        finderRight.setTranslationX(leftOffset + finderWidth);
        finderRight.setTranslationY(topOffset);

        finderTop.setTranslationX(leftOffset);

        finderBottom.setTranslationY(topOffset + finderHeight);

        explainMsg.setTranslationY(topOffset + finderHeight - margin);
    }
}
