/*
 * Assigns the fragment's view fields from the inflated layout and connects the close button to
 * onClickedClose. unbind clears those fields and the click listener, and must be called at most
 * once.
 */
package jp.co.rallaza.jpokusuri.LibLayer.QrReader;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class MSConnectionManagerFragment_ViewBinding implements Unbinder {
    private MSConnectionManagerFragment target;
    private View closeView;

    public MSConnectionManagerFragment_ViewBinding(final MSConnectionManagerFragment target, View source) {
        this.target = target;

        View view;
        // ButterKnife's findRequiredView variants throw IllegalStateException when the id is not
        // in the layout. The description string names the field or method in that message.
        target.decoderView = Utils.findRequiredViewAsType(source, R.id.decoder, "field 'decoderView'", SurfaceView.class);
        target.finderLeft = Utils.findRequiredView(source, R.id.finder_left, "field 'finderLeft'");
        target.finderRight = Utils.findRequiredView(source, R.id.finder_right, "field 'finderRight'");
        target.finderTop = Utils.findRequiredView(source, R.id.finder_top, "field 'finderTop'");
        target.finderBottom = Utils.findRequiredView(source, R.id.finder_bottom, "field 'finderBottom'");
        target.decodeImage = Utils.findRequiredViewAsType(source, R.id.decode_image, "field 'decodeImage'", ImageView.class);
        target.explainMsg = Utils.findRequiredViewAsType(source, R.id.camera_explain_msg, "field 'explainMsg'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bt_close, "method 'onClickedClose'");
        closeView = view;
        // The debouncing listener drops clicks that follow too quickly after another, so quick
        // repeated taps do not run popBack more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedClose();
            }
        });
    }

    @Override
    public void unbind() {
        MSConnectionManagerFragment target = this.target;
        // A second unbind throws, because the target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.decoderView = null;
        target.finderLeft = null;
        target.finderRight = null;
        target.finderTop = null;
        target.finderBottom = null;
        target.decodeImage = null;
        target.explainMsg = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
