/*
 * Shows a confirmation message with caller-chosen positive and negative buttons, and reports
 * presses to a ConfirmListener. There are two ways to build it: newInstance takes literal strings,
 * and newInstanceFromResource resolves a resource message with an OK button. Both write the same
 * argument keys, which onCreateDialog reads. A button appears only when its stored title is
 * non-empty. Each handler dismisses first, then calls the listener if one is set.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class ConfirmDialog extends DialogFragment {
  private ConfirmListener listener;

  private void onPositiveClicked(DialogInterface dialog, int which) {
    dismiss();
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
   * No negative title is stored here, so onCreateDialog finds null for it and shows only the OK
   * button.
   */
  public static ConfirmDialog newInstanceFromResource(int stringId) {
    ConfirmDialog f = new ConfirmDialog();
    Bundle args = new Bundle();
    // The strings are resolved through the application context when the dialog is created. The
    // arguments therefore keep the text as it was in the locale at that time.
    args.putString("message_string", MyApplication.getAppContext().getString(stringId));
    args.putString("positive_Button_title", MyApplication.getAppContext().getString(R.string.ok));
    f.setArguments(args);
    return f;
  }

  public static ConfirmDialog newInstance(String message, String positiveBtnTitle, String negativeBtnTitle) {
    ConfirmDialog f = new ConfirmDialog();
    Bundle args = new Bundle();
    args.putString("message_string", message);
    args.putString("positive_Button_title", positiveBtnTitle);
    args.putString("negative_Button_title", negativeBtnTitle);
    f.setArguments(args);
    return f;
  }

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    Bundle args = getArguments();
    builder.setMessage(args.getString("message_string"));
    String positiveBtnTitle = args.getString("positive_Button_title");
    // For example, a title of null or an empty string leaves that button out entirely.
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

  public interface ConfirmListener {
    void onPositive();
    void onNegative();
  }
}
