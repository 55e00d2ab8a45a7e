/*
 * Shows a message with a single cancel button, which dismisses the dialog and then calls
 * CancelListener.onCancel. The message goes into the arguments in newInstance and is read back in
 * onCreateDialog. setListener must be called before the button is pressed, because the handler
 * calls the listener directly.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.rallaza.jpokusuri.R;

public class CancelDialog extends DialogFragment {
  private CancelListener listener;

  private void onCancelClicked(DialogInterface dialog, int which) {
    dismiss();
    listener.onCancel();
  }

  public static CancelDialog newInstance(String message) {
    CancelDialog f = new CancelDialog();
    Bundle args = new Bundle();
    args.putString("message_id", message);
    f.setArguments(args);
    return f;
  }

  public void setListener(CancelListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    builder.setMessage(getArguments().getString("message_id"));
    // Only a negative button is added. Closing the dialog with back or an outside touch does not
    // reach the CancelListener.
    builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));

    // Remove the dialog when it is recreated from a saved state
    if (savedInstanceState != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }

    return builder.create();
  }

  public interface CancelListener {
    void onCancel();
  }
}
