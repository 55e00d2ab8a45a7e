/*
 * A single shared instance that re-sends the saved push token to Repro on request.
 */
package repro;

import io.repro.android.Repro;

import app.util.PrefsUtil;

import jp.co.rallaza.jpokusuri.MyApplication;

/**
 * Keeps Repro's view of the user in step with the app. After the page has set the user id or
 * gender, refreshUserInfo hands Repro the device's push token again, so the push registration is
 * tied to the user just set.
 */
public class ReproUserManager {

    /**
     * Created when the class loads, so every getInstance call returns the same object.
     */
    private static final ReproUserManager instance = new ReproUserManager();

    public static ReproUserManager getInstance() {
        return instance;
    }

    /**
     * The token is the one the app saved under DEVICE_TOKEN_KEY. Nothing is sent while none has
     * been saved yet; onNewToken hands Repro the token when it arrives.
     */
    public void refreshUserInfo() {
        String token = PrefsUtil.getPreference("DEVICE_TOKEN_KEY", MyApplication.getAppContext());
        // A null or empty preference means there is no token yet, so Repro is left untouched
        // rather than being given a blank id.
        if (token != null && !token.isEmpty()) {
            Repro.setPushRegistrationID(token);
        }
    }
}
