/*
 * Shows a message, given as a string resource id, with an OK button that opens this app's details
 * screen in the system settings. There is no listener, and nothing is stored beyond the message
 * id.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import jp.co.rallaza.jpokusuri.R;

public class SettingsDialog extends DialogFragment {

  private void openAppSettings(final Context context ) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // A package-scheme URI built from this app's package name selects which app's details page the
    // settings screen opens.
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    intent.setData(uri);
    context.startActivity(intent);
  }

  /**
   * dismiss is not called here; an AlertDialog button closes the dialog on its own after its click
   * handler runs.
   */
  private void onSettingsClicked(DialogInterface dialog, int which) {
    openAppSettings(getContext());
  }

  public static SettingsDialog newInstance(int message) {
    SettingsDialog f = new SettingsDialog();
    Bundle args = new Bundle();
    args.putInt("message_id", message);
    f.setArguments(args);
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    // getInt returns the resource id, which setMessage(int) resolves to text.
    builder.setMessage(getArguments().getInt("message_id"));
    builder.setPositiveButton(R.string.ok, (dialog, which) -> onSettingsClicked(dialog, which));

    // Unlike the other dialogs, this one is not removed on recreation, so a restored instance is
    // rebuilt from its arguments.
    return builder.create();
  }
}
