/*
 * Shows a title and a message, both given as string resource ids, with OK and cancel buttons. Only
 * OK reaches the AcknowledgeListener; cancel closes the dialog without a callback. The ids are
 * stored in the arguments by newInstance and resolved in onCreateDialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.rallaza.jpokusuri.R;

public class TitleMessageDialog extends DialogFragment {
  private AcknowledgeListener listener;

  private void onOkClicked(DialogInterface dialog, int which) {
    // The listener must be set before OK is pressed, because it is called directly. No dismiss is
    // needed, since the AlertDialog button closes the dialog itself.
    listener.onOk();
  }

  public static TitleMessageDialog newInstance(int title, int message) {
    TitleMessageDialog f = new TitleMessageDialog();
    Bundle args = new Bundle();
    args.putInt("title_id", title);
    args.putInt("message_id", message);
    f.setArguments(args);
    return f;
  }

  public void setListener(AcknowledgeListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    Bundle args = getArguments();
    // setTitle(int) and setMessage(int) resolve the stored resource ids to text.
    builder.setTitle(args.getInt("title_id"));
    builder.setMessage(args.getInt("message_id"));
    builder.setPositiveButton(R.string.ok, (dialog, which) -> onOkClicked(dialog, which));
    // A null click listener means cancel only closes the dialog.
    builder.setNegativeButton(R.string.cancel, null);

    // Remove the dialog when it is recreated from a saved state
    if (savedInstanceState != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }

    return builder.create();
  }

  public interface AcknowledgeListener {
    void onOk();
  }
}
