/*
 * Shows a message with a single OK button that only dismisses the dialog. There is no listener, so
 * no caller is told about the press.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.rallaza.jpokusuri.R;

public class MessageDialog extends DialogFragment {

  private void onOkClicked(DialogInterface dialog, int which) {
    dismiss();
  }

  public static MessageDialog newInstance(String message) {
    MessageDialog f = new MessageDialog();
    Bundle args = new Bundle();
    // This key must match the one read in onCreateDialog.
    args.putString("message_id", message);
    f.setArguments(args);
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    builder.setMessage(getArguments().getString("message_id"));
    // Pressing OK has no effect beyond closing the dialog.
    builder.setPositiveButton(R.string.ok, (dialog, which) -> onOkClicked(dialog, which));

    // Remove the dialog when it is recreated from a saved state
    if (savedInstanceState != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }

    return builder.create();
  }
}
