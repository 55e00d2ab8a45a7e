/*
 * Connects SmartTakePhotoFragment to its inflated layout. It assigns the explanation text and the
 * two background views, and attaches debounced click listeners that route the close, photo-library
 * and shutter buttons to their handler methods. A missing view makes the lookup fail while
 * binding, so the layout must contain every id used here.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class SmartTakePhotoFragment_ViewBinding implements Unbinder {
  private SmartTakePhotoFragment target;

  /**
   * These references to the clicked views are stored here but are not touched again in unbind.
   */
  private View closeButtonView;

  private View photoLibraryView;

  private View cameraButtonView;

  public SmartTakePhotoFragment_ViewBinding(final SmartTakePhotoFragment target, View source) {
    this.target = target;

    View view;
    target.cameraExplainMsg = Utils.findRequiredViewAsType(source, R.id.cameraExplainMsg, "field 'cameraExplainMsg'", TextView.class);
    target.topBackground = Utils.findRequiredViewAsType(source, R.id.topBackground, "field 'topBackground'", RelativeLayout.class);
    target.bottomBackground = Utils.findRequiredViewAsType(source, R.id.bottomBackground, "field 'bottomBackground'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_close, "method 'onClickedClose'");
    closeButtonView = view;
    // Debouncing drops a click that arrives too soon after the previous one, so a double tap does
    // not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.photoLibrary, "method 'onClickedLibrary'");
    photoLibraryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedLibrary();
      }
    });
    view = Utils.findRequiredView(source, R.id.cameraButton, "method 'onClickShutter'");
    cameraButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because onClickShutter takes a View argument; the other
        // two handlers take none.
        target.onClickShutter(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Only the fragment reference is dropped; the click listeners stay attached to their views.
    target = null;
  }
}
