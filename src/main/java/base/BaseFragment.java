/*
 * Screens open and close one another through these methods, which run fragment transactions. The
 * class also shows dialogs and hides the keyboard for its subclasses.
 */
package base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.rallaza.jpokusuri.R;

/**
 * Parent of the app's screens. Each screen is a fragment stacked over R.id.container: pushing adds
 * the new screen on top, and closing removes it so the screen below shows again.
 */
public class BaseFragment extends Fragment {

    public void pushFragment(Fragment fragment) {
        // add, not replace, so the screens below stay alive under the new one; commit throws if
        // the activity has already saved its state.
        getParentFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    public void popBack(Fragment fragment) {
        removeFragment(fragment);
    }

    public void closeFragment(Fragment fragment) {
        removeFragment(fragment);
    }

    public void removeFragment(Fragment fragment) {
        // The fragment's own manager is used, so the fragment is removed from whichever stack
        // holds it; a fragment that is not attached has no manager and nothing happens.
        final FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            // commitAllowingStateLoss lets a screen close even after the activity has saved its
            // state.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void showDialog(DialogFragment dialog) {
        dialog.show(getParentFragmentManager(), "dialog");
    }

    public void hideKeyboard(EditText view) {
        final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
