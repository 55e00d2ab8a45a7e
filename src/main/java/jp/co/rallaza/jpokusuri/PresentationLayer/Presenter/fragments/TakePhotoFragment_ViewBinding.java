/*
 * Wires TakePhotoFragment's close button and shutter button (imageButton1) to onClickedClose and
 * onClickShutter through debounced click listeners, so a rapid double tap runs a handler only
 * once. Both views must exist in the layout or binding fails.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class TakePhotoFragment_ViewBinding implements Unbinder {
  private TakePhotoFragment target;

  private View closeButtonView;

  private View shutterButtonView;

  public TakePhotoFragment_ViewBinding(final TakePhotoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_close, "method 'onClickedClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButton1, "method 'onClickShutter'");
    shutterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShutter(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clears only the target; the listeners stay on the views.
    target = null;
  }
}
