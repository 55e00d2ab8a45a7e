package jp.co.rallaza.jpokusuri;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.AppDriver;

import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.SplashFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startShowsWebViewWithSplash() {
        MainActivity activity = new AppDriver().launch().activity;
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(top instanceof WebViewFragment);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashDialog"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SplashDialog") instanceof SplashFragment);
    }
}
