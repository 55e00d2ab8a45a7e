/*
 * Shows a message dialog with a display button and a close button, and reports each press to an
 * ActionListener after dismissing the dialog. newInstance stores the message in the fragment
 * arguments, and onCreateDialog reads it back from there. The listener comes either from
 * setListener or from the host context in onAttach.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.util.AppLog;
import jp.co.rallaza.jpokusuri.R;

public class ActionDialog extends DialogFragment {
  private ActionListener listener;

  private void onPositiveClicked(DialogInterface dialog, int which) {
    dismiss();
    // With no listener, the press only closes the dialog.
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

  /**
   * The message is shown as the body. The dialog has no title.
   */
  public static ActionDialog newInstance(String message) {
    ActionDialog f = new ActionDialog();
    Bundle args = new Bundle();
    // This key must match the one read in onCreateDialog; it holds the message text itself.
    args.putString("message_id", message);
    f.setArguments(args);
    return f;
  }

  public void setListener(ActionListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A theme id of 0 makes the builder use the context's default alert dialog theme.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    builder.setMessage(getArguments().getString("message_id"));
    builder.setPositiveButton(R.string.display, (dialog, which) -> onPositiveClicked(dialog, which));
    builder.setNegativeButton(R.string.close, (dialog, which) -> onNegativeClicked(dialog, which));
    return builder.create();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // When the host implements ActionListener, it replaces any listener passed to setListener
      // earlier. When the cast fails, the error is only logged and the earlier listener is kept.
      listener = (ActionListener) context;
    } catch (ClassCastException e) {
      AppLog.error(e.toString());
    }
  }

  public interface ActionListener {
    void onPositive();
    void onNegative();
  }
}
