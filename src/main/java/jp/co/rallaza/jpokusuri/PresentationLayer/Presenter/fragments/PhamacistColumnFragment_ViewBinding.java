/*
 * Connects PhamacistColumnFragment to its layout by assigning the WebView, title and overlay views
 * to the fragment's fields by id and type. It sets a debounced click listener on the close button
 * id that calls onClickedClose. The fragment keeps no field for the close button itself.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class PhamacistColumnFragment_ViewBinding implements Unbinder {
    private PhamacistColumnFragment target;
    private View closeView;

    public PhamacistColumnFragment_ViewBinding(PhamacistColumnFragment target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.display_container, "field 'container'", WebView.class);
        target.title     = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);

        // The close view is looked up only to attach the listener; its description names just the
        // method because no field receives it.
        closeView = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickedClose'");
        // Debouncing ignores a rapid second tap, so one tap steps back through history only once.
        closeView .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickedClose();
            }
        });
}


    @Override
    public void unbind() {

    }
}
