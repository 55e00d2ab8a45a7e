/*
 * Shows a message with exit and continue buttons. Each press sends a fixed log entry through a new
 * ApiClient. Exit then finishes the host activity, or kills the process when there is no activity.
 * Continue dismisses the dialog and leaves the app running. createResponseListener gives each
 * ApiClient a listener that writes the response status to NetworkLog and ignores failures.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;

import app.util.ApiClient;
import app.util.NetworkLog;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;
import jp.co.rallaza.jpokusuri.R;

public class SplashErrorDialog extends DialogFragment {

  private void onExitClicked(DialogInterface dialog, int which) {
    // The listener is set before outputLog so that the response has a handler when it arrives.
    ApiClient apiClient = new ApiClient();
    apiClient.setListener(createResponseListener());
    apiClient.outputLog("20000", "WebViewFragment", "removeSplashError", "タイマーにてスプラッュ画面削除 アプリ終了");
    // finishApp is called right after outputLog is issued, and dismiss is not called on this path.
    finishApp();
  }

  private void finishApp() {
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    } else {
      // A Handler built with no Looper uses the current thread's looper. The kill is posted, so it
      // runs only after this click handler returns.
      // No activity to finish: kill the process instead
      new Handler().post(() -> killApp());
    }
  }

  private static void killApp() {
    // Ends this app's own process, looked up by its process id.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  private void onContinueClicked(DialogInterface dialog, int which) {
    // Here dismiss runs before the log call, so the dialog closes even if logging fails.
    dismiss();
    ApiClient apiClient = new ApiClient();
    apiClient.setListener(createResponseListener());
    apiClient.outputLog("20000", "WebViewFragment", "removeSplashError", "タイマーにてスプラッュ画面削除 続行");
  }

  public static SplashErrorDialog newInstance(String message) {
    SplashErrorDialog f = new SplashErrorDialog();
    Bundle args = new Bundle();
    args.putString("message_id", message);
    f.setArguments(args);
    return f;
  }

  private GatewayResponseListener createResponseListener() {
    return new GatewayResponseListener() {
      @Override
      public void didFailed(final Object exception) {
      }

      @Override
      public void didFinish(final GatewayResponseData responseData) {
        // Only the response status is written to the network log.
        NetworkLog.info(responseData.getResponse().getStatus());
      }
    };
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    builder.setMessage(getArguments().getString("message_id"));
    builder.setPositiveButton(R.string.app_exit, (dialog, which) -> onExitClicked(dialog, which));
    builder.setNegativeButton(R.string.continued, (dialog, which) -> onContinueClicked(dialog, which));

    // Remove the dialog when it is recreated from a saved state
    if (savedInstanceState != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }

    return builder.create();
  }
}
