/*
 * Asks the user to update, with an update button that opens the app's store page. Unless the
 * dialog is forced, it also has a cancel button that calls UpdateListener.onCancel. The force flag
 * is kept both in the arguments and in the static field forced. newInstance sets forced, and
 * onCreateDialog clears it for a non-forced dialog. isForced reads the static field, so it
 * reflects the most recently created or built instance.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class ForceUpdateDialog extends DialogFragment {
  private UpdateListener listener;
  /**
   * This field is static, so every instance shares one value.
   */
  private static Boolean forced = true;

  private void onUpdateClicked(DialogInterface dialog, int which){
    dismiss();
    openPlayStore();
  }

  private void onCancelClicked(DialogInterface dialog, int which) {
    dismiss();
    // A listener must be set before cancel is pressed, because it is called without a check.
    listener.onCancel();
  }

  private static void openPlayStore() {
    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.co.rallaza.jpokusuri"));
    // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
    // context, not from an Activity.
    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    MyApplication.getAppContext().startActivity(goToMarket);
  }

  public static ForceUpdateDialog newInstance(String message, boolean force) {
    ForceUpdateDialog f = new ForceUpdateDialog();
    Bundle args = new Bundle();
    args.putString("message_id", message);
    args.putBoolean("is_force", force);
    forced = force;
    f.setArguments(args);
    return f;
  }

  public Boolean isForced() {
    return forced;
  }

  public void setListener(UpdateListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    builder.setTitle(R.string.confirm);
    Bundle args = getArguments();
    builder.setMessage(args.getString("message_id"));
    builder.setPositiveButton(R.string.update, (dialog, which) -> onUpdateClicked(dialog, which));
    // For a forced dialog, no negative button is added, so update is the only way out.
    if (!args.getBoolean("is_force")) {
      forced = false;
      builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
    }
    // With setCancelable(false), back presses and outside touches do not close the dialog, so only
    // its buttons can.
    setCancelable(false);

    // Remove the dialog when it is recreated from a saved state
    if (savedInstanceState != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }
    return builder.create();
  }

  public interface UpdateListener {
    void onCancel();
  }
}
