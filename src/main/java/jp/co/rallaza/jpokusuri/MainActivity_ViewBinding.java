package jp.co.rallaza.jpokusuri;

import android.view.View;

import butterknife.Unbinder;

import i0.c_2;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.container = c_2.b(source, R.id.container, "field 'container'");
    }

    @Override
    public void unbind() {
        if (target != null) {
            target.container = null;
            target = null;
        }
    }
}
