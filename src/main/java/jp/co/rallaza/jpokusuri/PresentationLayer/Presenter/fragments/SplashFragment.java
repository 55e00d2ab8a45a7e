/*
 * Shows a non-cancelable, title-less dialog covering the full width and 97% of the screen height,
 * with a tinted spinner and a "(current/total)" progress text. The total comes from the arguments
 * bundle built by newInstance and is read in onCreate. Each advanceProgress call raises the count
 * by one up to the total and posts a text refresh through a Handler.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import jp.co.rallaza.jpokusuri.R;

public class SplashFragment extends DialogFragment {

    // 受け取る変数
    private int totalProgress;

    // 内部変数
    private int currentProgress = 1;
    /**
     * Created when the fragment object is built, so posts run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();


    ////////////////////////////////////////////////
    // UI Components
    ////////////////////////////////////////////////
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.progressTextView)
    TextView progressTextView;

    ////////////////////////////////////////////////
    // Basic Methods
    ////////////////////////////////////////////////
    public static SplashFragment newInstance(int total) {
        SplashFragment frag = new SplashFragment();
        Bundle args = new Bundle();
        args.putInt("totalProgress", total);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            totalProgress = args.getInt("totalProgress");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When restored from saved state the dialog removes itself, though the view is still
        // inflated and returned.
        if (null != savedInstanceState) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        return inflater.inflate(R.layout.fragment_splash, null, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.SplashDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The title feature is requested on the freshly created dialog, before any content is
        // added, which Window requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Set on the fragment, so neither back nor an outside tap can dismiss the dialog; it has
        // to be removed in code.
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.width = dm.widthPixels;

        double rate = 0.97;
        // Height is 97% of the display, truncated. For example, a height of 2000 pixels gives
        // 1940.
        params.height = (int) (dm.heightPixels * rate);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // プログレスバーの色指定 ここから--------------------------
        int progressColor = 0;
        // The theme-aware getColor overload exists only from API 23 (M); older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressColor = getResources().getColor(R.color.color_splash, null);
        } else {
            progressColor = getResources().getColor(R.color.color_splash);
        }
        // SRC_IN replaces the indeterminate drawable's colours with the splash colour while
        // keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        // ここまで　-------------------------------------------------------------

        // Progress
        updateProgressText();
    }

    ////////////////////////////////////////////////
    // Utilities
    ////////////////////////////////////////////////
    private void updateProgressText() {
        // Formats with the default locale. For example, current 2 and total 5 give "(2/5)" under
        // the fixed Japanese line.
        String text = String.format(Locale.getDefault(), "データを取得しています・・・\n(%d/%d)", currentProgress, totalProgress);
        progressTextView.setText(text);
    }

    public void advanceProgress() {
        // Stops at the total. For example, with a total of 3 the text goes 1/3, 2/3, 3/3 and later
        // calls change nothing; a total of 0 or 1 never advances.
        if (currentProgress >= totalProgress) {
            return;
        }

        currentProgress += 1;
        // The counter changes right away, while the text is refreshed later on the handler's
        // thread, which is where the view is touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgressText();
            }
        });
    }
}
