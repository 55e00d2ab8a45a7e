/*
 * Binds InfectionFragment's views by id. It fills the WebView, title, two tab images and progress
 * mask fields, and routes taps on the tabs and the close button to their handlers through
 * debouncing listeners. Every id is required, so a layout missing any of them fails when binding.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class InfectionFragment_ViewBinding implements Unbinder {
  private InfectionFragment target;

  private View infectionTabView;

  private View questionTabView;

  private View closeButtonView;

  public InfectionFragment_ViewBinding(final InfectionFragment target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.display_container, "field 'container'", WebView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    // Each tab view is both a field and a click target. It is found once, checked and cast to
    // ImageView, and then given a listener.
    view = Utils.findRequiredView(source, R.id.menu_infection_tab, "field 'infectionTab' and method 'onClickInfectionTab'");
    target.infectionTab = Utils.castView(view,
        R.id.menu_infection_tab, "field 'infectionTab'", ImageView.class);
    infectionTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInfectionTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_question_tab, "field 'questionTab' and method 'onClickQuestionTab'");
    target.questionTab = Utils.castView(view,
        R.id.menu_question_tab, "field 'questionTab'", ImageView.class);
    questionTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuestionTab();
      }
    });
    target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
    // The close button gets only a click handler, with no field, and it calls onClickedClose,
    // which goes back in the WebView first.
    view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickedClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedClose();
      }
    });
  }

  @Override
  public void unbind() {
    // Only the target reference is cleared. The views and their listeners are left as they are.
    target = null;
  }
}
