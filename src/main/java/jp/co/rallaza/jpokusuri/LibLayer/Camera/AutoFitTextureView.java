/*
 * A TextureView that, once given a preview size, measures itself to the largest box with that
 * width-to-height ratio that fits the space its parent offers. Until both preview dimensions are
 * nonzero, it takes the parent's size unchanged. setPreviewSize stores the size and requests a
 * layout, so onMeasure applies the new ratio.
 */
package jp.co.rallaza.jpokusuri.LibLayer.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    // プレビューサイズ
    private int previewWidth = 0;
    private int previewHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setPreviewSize(int width, int height){
        if (width < 0 || height < 0){
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

    /**
     * If either dimension is over its cap, both are replaced by 1080x1920 rather than scaled, so
     * the stored ratio can differ from the input's.
     */
    public void setPreviewSizeLimited(int width, int height){
        if (width > 1080 || height > 1920) {
            this.setPreviewSize(1080, 1920);
        } else {
            this.setPreviewSize(width, height);
        }
    }

    public int getPreviewHeight(){
        return previewHeight;
    }

    public int getPreviewWidth(){
        return previewWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //ここのwidth, heightは親layoutに依存する
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // プレビューセットの済んでない
        if (previewWidth == 0 || previewHeight == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        // Example: parent 1080x2000 with preview 1080x1920 gives 2000*1080/1920 = 1125, which is
        // more than 1080. Width wins and the height becomes 1080*1920/1080 = 1920.
        if (width < height * previewWidth / previewHeight) {
            setMeasuredDimension(width, width * previewHeight / previewWidth);
        }else {
            setMeasuredDimension(height * previewWidth / previewHeight, height);
        }
    }
}
