/*
 * Shows open-source license HTML in a WebView. onActivityCreated sets the title and subscribes to
 * LicenseLoader's observable, which runs on an IO thread and hands the HTML to loadLicenseHtml on
 * the main thread. onDestroyView disposes the subscription, and the close button only closes the
 * fragment.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.LicenseLoader;
import jp.co.rallaza.jpokusuri.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DisplayLicenseFragment extends BaseFragment {

    @BindView(R.id.display_container)
    WebView container;

    @BindView(R.id.txt_title_id)
    TextView title;

    private Disposable licenseLoading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        title.setText(R.string.display_oss_screen_title);
        // The disposable is kept so that onDestroyView can cancel the load.
        licenseLoading = LicenseLoader.createLicenseObservable(getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((licenseHtml) -> {
                    loadLicenseHtml(licenseHtml);
                });
    }

    private void loadLicenseHtml(String licenseHtml) throws Exception {
        // The charset appears in both the MIME type and the encoding argument so non-ASCII license
        // text renders correctly. The text goes in as it is, so '#' and '%' are not read as URL syntax.
        container.loadDataWithBaseURL(null, licenseHtml, "text/html; charset=utf-8", "utf-8", null);
    }

    @OnClick
    public void onClickedClose() {
        closeFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_oss, container, false);
        ButterKnife.bind(this, view);

        // A fragment recreated from saved state removes itself instead of showing again.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        return view;
    }

    /**
     * Disposing here stops a late result from loading HTML into a view that has been destroyed;
     * the field may still be null if onActivityCreated never ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (licenseLoading != null) {
            licenseLoading.dispose();
        }
    }
}
