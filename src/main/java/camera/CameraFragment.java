package camera;

import androidx.fragment.app.Fragment;

/**
 * The fragment that sits on top of the photo screen (SmartTakePhotoFragment) in the activity's
 * fragment manager. It has no view of its own: closing the photo screen removes it first
 * (SmartTakePhotoFragment.removeTopFragment, MainActivity's back key).
 */
public class CameraFragment extends Fragment {
}
