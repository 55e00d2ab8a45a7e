/*
 * Shows a message with up to two buttons labelled by the caller, and reports which one was pressed
 * to a ChoiceListener. newInstance puts the message and both titles into the arguments, and
 * onCreateDialog reads them back. A button is added only when its title is non-empty. Each handler
 * dismisses the dialog first and then calls the listener, if one was set.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

public class ChoiceDialog extends DialogFragment {
  private ChoiceListener listener;

  private void onPositiveClicked(DialogInterface dialog, int which) {
    dismiss();
    // With no listener set, a press only closes the dialog.
    if (listener != null) {
      listener.onPositive();
    }
  }

  private void onNegativeClicked(DialogInterface dialog, int which) {
    dismiss();
    if (listener != null) {
      listener.onNegative();
    }
  }

  public static ChoiceDialog newInstance(String message, String positiveBtnTitle, String negativeBtnTitle) {
    ChoiceDialog f = new ChoiceDialog();
    Bundle args = new Bundle();
    // These three keys must match the ones read back in onCreateDialog.
    args.putString("message_string", message);
    args.putString("positive_Button_title", positiveBtnTitle);
    args.putString("negative_Button_title", negativeBtnTitle);
    f.setArguments(args);
    return f;
  }

  public void setListener(ChoiceListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    Bundle args = getArguments();
    builder.setMessage(args.getString("message_string"));
    String positiveBtnTitle = args.getString("positive_Button_title");
    // TextUtils.isEmpty is true for both null and empty strings. For example,
    // newInstance("Delete?", "Yes", null) builds a dialog with only the positive button.
    if (!TextUtils.isEmpty(positiveBtnTitle)) {
      builder.setPositiveButton(positiveBtnTitle, (dialog, which) -> onPositiveClicked(dialog, which));
    }
    String negativeBtnTitle = args.getString("negative_Button_title");
    if (!TextUtils.isEmpty(negativeBtnTitle)) {
      builder.setNegativeButton(negativeBtnTitle, (dialog, which) -> onNegativeClicked(dialog, which));
    }

    // Remove the dialog when it is recreated from a saved state
    if (savedInstanceState != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }

    return builder.create();
  }

  public interface ChoiceListener {
    void onPositive();
    void onNegative();
  }
}
