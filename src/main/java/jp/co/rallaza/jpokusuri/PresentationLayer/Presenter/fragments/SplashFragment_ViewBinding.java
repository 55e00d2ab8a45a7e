/*
 * Assigns SplashFragment's progress bar and progress text from the inflated view by id and type.
 * It fails while binding if either is missing.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class SplashFragment_ViewBinding implements Unbinder {
  private SplashFragment target;

  public SplashFragment_ViewBinding(SplashFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progressTextView, "field 'progressTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Only the fragment reference is cleared; the fragment keeps its view fields.
    target = null;
  }
}
