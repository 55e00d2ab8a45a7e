/*
 * Connects MainActivity's container field to the view with id container when ButterKnife binds;
 * unbind clears both the field and the stored target, so a second call does nothing.
 */
package jp.co.rallaza.jpokusuri;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    }

    @Override
    public void unbind() {
        if (target != null) {
            target.container = null;
            target = null;
        }
    }
}
