/*
 * Hosts the app's single screen: it picks the first fragment (a pass-code prompt or the web view),
 * routes back-key presses to whichever fragment is on top, and turns launch intents, deep-link
 * URIs and local push broadcasts into a query string that resolveDeepLink hands to the web page.
 * Pending push data lives in homeExtra and payloadExtra, is saved across recreation, and is
 * consumed when resolveDeepLink is called with bRemove true. Google Fit account requests are
 * wrapped in a Single whose emitter waits until onActivityResult reports the sign-in outcome.
 * Static fields let other classes query or steer the activity without holding a reference to it.
 */
package jp.co.rallaza.jpokusuri;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.manager.SupportRequestManagerFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;

import device.DeviceInfo;

import dialogs.ActionDialog;

import helper.LifecycleHelper;
import helper.StartupHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.IdLinkData;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.NfcController;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.MSConnectionManagerFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ChatFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.DisplayLicenseFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ExportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.HeartRestRoomFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.HeartTalkFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ImportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.InfectionFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.OfflineSelectUserFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.OfflineViewFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.PassCodeInputFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.PhamacistColumnFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.SmartTakePhotoFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.SplashFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.TakePhotoFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;

import app.util.PrefsUtil;

import io.reactivex.disposables.Disposables;

public class MainActivity extends AppCompatActivity implements ActionDialog.ActionListener {
    /**
     * Filled by MainActivity_ViewBinding when ButterKnife.bind runs in onCreate; null before that
     * and after unbind.
     */
    @BindView(R.id.container) View container;

    /**
     * The two request codes tell the runtime-permission prompt apart from the Google Fit sign-in
     * result; onActivityResult reacts only to fitnessRequestCode.
     */
    private final int permissionRequestCode = 1;
    private final int fitnessRequestCode    = 2;
    /**
     * Set only when setBrightness actually raises the window brightness, so restoreBrightness
     * touches the window only after a real override.
     */
    private boolean brightnessOverridden = false;
    /**
     * Marks that onNewIntent received a URI of any scheme; handleBack consumes it to absorb one
     * back press.
     */
    private boolean intentDataPending = false;

    /**
     * Read in onDestroy: when true, the dying activity starts a fresh copy of itself, and the flag
     * is reset there so this happens once.
     */
    public static boolean relaunchOnDestroy;
    /**
     * Set at the end of onCreate and never cleared here, so it keeps pointing at the most recently
     * created activity even after that one is destroyed.
     */
    private static MainActivity instance;
    public static MainActivity getInstance(){
        return instance;
    }

    /**
     * True from onResume until onStop; onPause does not clear it.
     */
    private static boolean resumed;
    public static boolean isForeground() {
        return resumed;
    }

    /**
     * Set by resolveDeepLink whenever it found a URI or push data, and cleared by
     * refreshAfterPageLoad.
     */
    public static boolean deepLinkHandled;
    /**
     * Set by finishAndRelaunch and never cleared in this class.
     */
    public static boolean restartRequested;

    private LifecycleHelper lifecycleHelper;

    /**
     * Emitter of the single sign-in request waiting for onActivityResult; a newer request
     * overwrites it, and disposing the emitter nulls it through clearPendingSignIn.
     */
    private SingleEmitter<GoogleSignInAccount>   pendingSignIn;
    private void clearPendingSignIn() throws Exception {
        pendingSignIn = null;
    }
    /**
     * With switchUser true no cached account is used, which forces the account chooser. If a
     * cached account already holds every scope in fitnessOptions, the Single succeeds at once;
     * otherwise the permission flow is launched and the emitter waits until one of the onSignIn
     * methods completes it.
     */
    private void requestFitnessPermissions(final boolean switchUser, final FitnessOptions fitnessOptions, final SingleEmitter<GoogleSignInAccount> emitter) {
        GoogleSignInAccount account = null;

        if(!switchUser) {
            account = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
        } else account = null;

        if (account == null || !GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    MainActivity.this,
                    fitnessRequestCode,
                    account,
                    fitnessOptions);

            // The cleanup is registered before the emitter is stored, so a subscriber that
            // disposes leaves no stale emitter behind.
            emitter.setDisposable(Disposables.fromAction(MainActivity.this::clearPendingSignIn));
            pendingSignIn = emitter;
        } else {
            emitter.onSuccess(account);
        }
    }
    /**
     * Each completion checks isDisposed, so a result arriving after the subscriber has gone is
     * dropped rather than emitted.
     */
    private void onSignInCanceled(){
        if(pendingSignIn != null && !pendingSignIn.isDisposed())
            pendingSignIn.onError(new Exception("Canceled"));
    }
    private void onSignInFailed(final Exception e) {
        if(pendingSignIn != null && !pendingSignIn.isDisposed())
            pendingSignIn.onError(e);
    }
    private void onSignInSucceeded(final GoogleSignInAccount account) {
        if(pendingSignIn != null && !pendingSignIn.isDisposed())
            pendingSignIn.onSuccess(account);
    }
    /**
     * The options are built eagerly, but the account check runs only on subscription and again for
     * each subscriber, since Single.create runs its lambda per subscription.
     */
    public Single<GoogleSignInAccount> requestGoogleAccount(final boolean switchUser,
                                                              final FitnessOptions.Builder fitnessOptionsBuilder) {
        final FitnessOptions fitnessOptions = fitnessOptionsBuilder.build();
        return Single.create(
                emitter -> requestFitnessPermissions(switchUser, fitnessOptions, emitter));
    }

    /**
     * Push data waiting to be sent to the web page: set from the launch intent, onNewIntent or a
     * push broadcast, read by resolveDeepLink, and set to null there when it consumes them.
     */
    private String homeExtra="";
    private String payloadExtra="";
    private static final String HOME_KEY    = "home";
    private static final String PAYLOAD_KEY = "payload";

    /**
     * Values recovered in onRestoreInstanceState; onPositive uses them only when the live extras
     * are empty, then clears them so they are used once.
     */
    private String savedHome = "";
    private String savedPayload="";

    /**
     * Registered in onStart and unregistered in onStop, so pushes arriving while stopped are not
     * shown here. Each push overwrites the pending extras before asking the user whether to open
     * it.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String body = intent.getStringExtra("message");
            final FragmentManager manager = getSupportFragmentManager();

            homeExtra      = intent.getStringExtra(HOME_KEY);
            payloadExtra   = intent.getStringExtra(PAYLOAD_KEY);
            ActionDialog dialog = ActionDialog.newInstance(body);
            dialog.show(manager, "dialog");
            // The dialog reports the user's choice through onPositive or onNegative.
            dialog.setListener(MainActivity.this);
        }
    };

    @Override
    public void onNegative() {
        // Declining discards both live and saved push data, so a later resolveDeepLink sends no
        // push payload.
        homeExtra      = "";
        payloadExtra   = "";
        savedHome        = "";
        savedPayload     = "";
    }

    @Override
    public void onPositive() {
        // Example: after recreation homeExtra may be null while savedHome holds the restored
        // value; the saved value is promoted and then cleared so it is not reused.
        if(homeExtra==null||homeExtra.isEmpty()){
            homeExtra = savedHome;
            savedHome = "";
        }
        if(payloadExtra==null||payloadExtra.isEmpty()){
            payloadExtra = savedPayload;
            savedPayload = "";
        }
        // A new web view replaces the current content on the back stack and picks up the extras
        // through resolveDeepLink.
        showWebViewWithBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser results belong to the fragment in the container, so they are forwarded
        // whatever the request code.
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if(null != f && f instanceof HeartTalkFragment){
            ((HeartTalkFragment)f).onFileChooserResult(requestCode,resultCode,data);
        }

        // The Task listeners run when the sign-in result resolves and complete whatever emitter
        // requestFitnessPermissions left waiting.
        if(requestCode == fitnessRequestCode){
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnCanceledListener(MainActivity.this::onSignInCanceled)
                    .addOnFailureListener(MainActivity.this::onSignInFailed)
                    .addOnSuccessListener(MainActivity.this::onSignInSucceeded);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        StartupHelper.init();
        // Above S_V2 the camera, media-image and notification permissions are requested; older
        // releases ask for the camera and external storage write instead.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
        }
        else {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }

        // The window starts on the system brightness, so no override carries over.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attrs);

        // The window shrinks above the soft keyboard instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            initUserKeys();
            Intent intent = getIntent();
            if(intent != null) {
                homeExtra      = intent.getStringExtra(HOME_KEY);
                payloadExtra   = intent.getStringExtra(PAYLOAD_KEY);
            }

            // A stored pass code means the prompt must be passed before the web view is added; an
            // empty value goes straight to the web view.
            String passCode = PrefsUtil.getPreference("PASS_CODE_KEY", getApplicationContext());
            if (!passCode.isEmpty()) {
                showPassCode(PassCodeInputFragment.InputMode.INPUT_INIT);
            } else {
                showWebView();
            }
        }

        // instance is published last, after the content view and NFC adapter exist.
        NfcController.getNfcControllerInstance().createNfcAdapter(this);
        instance = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Null extras are skipped; getString later returns null for missing keys, which onPositive
        // treats as empty.
        super.onSaveInstanceState(savedInstanceState);
        if(homeExtra != null) {
            savedInstanceState.putString(HOME_KEY, homeExtra);
        }
        if(payloadExtra != null){
            savedInstanceState.putString(PAYLOAD_KEY, payloadExtra);
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These go to the saved fields, not the live ones, and are used only if a push dialog is
        // accepted while the live extras are empty.
        savedHome = savedInstanceState.getString(HOME_KEY);
        savedPayload = savedInstanceState.getString(PAYLOAD_KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Starting the activity from onDestroy yields a new instance after finish, which is how
        // finishAndRelaunch restarts the screen.
        if(relaunchOnDestroy)
        {
            relaunchOnDestroy = false;
            final Intent intent = new Intent();
            intent.setClass(this, this.getClass()) ;
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                final FragmentManager manager = getSupportFragmentManager();

                // The last entry of getFragments is treated as the top screen; each known type is
                // told to close itself and the key is consumed.
                final int num = manager.getFragments().size() - 1;
                final Fragment fragment = manager.getFragments().get(num);
                if (fragment instanceof WebViewFragment) {
                    ((WebViewFragment)fragment).goBack();
                    return true;
                } else if (fragment instanceof MSConnectionManagerFragment) {
                    ((MSConnectionManagerFragment)fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof HeartRestRoomFragment) {
                    ((HeartRestRoomFragment)fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof HeartTalkFragment) {
                    ((HeartTalkFragment)fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof InfectionFragment) {
                    ((InfectionFragment)fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof PhamacistColumnFragment) {
                    ((PhamacistColumnFragment)fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof PassCodeInputFragment) {
                    ((PassCodeInputFragment) fragment).showExitDialog();
                    return true;
                } else if (fragment instanceof DisplayLicenseFragment) {
                    ((DisplayLicenseFragment) fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof ExportFragment) {
                    ((ExportFragment) fragment).onClickClose();
                    return true;
                } else if (fragment instanceof ImportFragment) {
                    ((ImportFragment) fragment).onClickClose();
                    return true;
                } else if (fragment instanceof TakePhotoFragment) {
                    ((TakePhotoFragment)fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof SupportRequestManagerFragment) {
                    // Remove Glide's headless fragment, then close the photo screen below it
                    final FragmentTransaction transaction = manager.beginTransaction();
                    // commitNow removes it synchronously, so the next lookup already sees the
                    // screen beneath it.
                    transaction.remove(fragment).commitNow();

                    final int index = manager.getFragments().size() - 1;
                    final Fragment fragmentBelow = manager.getFragments().get(index);
                    // If the screen beneath is not the smart photo screen, the key is still
                    // consumed with nothing closed.
                    if (fragmentBelow instanceof SmartTakePhotoFragment) {
                        ((SmartTakePhotoFragment) fragmentBelow).onClickedClose();
                    }
                    return true;
                } else if (fragment instanceof SmartTakePhotoFragment) {
                    ((SmartTakePhotoFragment) fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).onClickedClose();
                    return true;
                } else if (fragment instanceof OfflineSelectUserFragment){
                    // Asks before quitting; the exit itself goes through the web view fragment's
                    // finishApp.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.exit_app)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WebViewFragment.getInstance().finishApp();
                                }
                            } )
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else if (fragment instanceof OfflineViewFragment) {
                    ((OfflineViewFragment) fragment).onClickClose();
                    return true;
                }
        }
        // Keys other than back, and back on an unlisted fragment, fall through to default
        // handling.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is local to the app process, and the action must match the string resource
        // that push senders use.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter(this.getString(R.string.push_intent_action_name)));
        DeviceInfo.getInstance().refresh();
        // Does nothing until notifyPageFinished has created the helper.
        startHelper();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        stopHelper();
        resumed = false;
    }

    /**
     * Runs once per fresh start. With no stored UUID, a new one is saved and INITIAL_KEY becomes
     * "1" unless it is already "0"; with a UUID and a non-empty JPO_USER_ID_KEY, INITIAL_KEY is
     * forced to "0".
     */
    private void initUserKeys() {
        final String uuidKey    = PrefsUtil.getPreference("UUID_KEY", MyApplication.getAppContext());
        final String initialKey = PrefsUtil.getPreference("INITIAL_KEY", MyApplication.getAppContext());
        if(uuidKey.isEmpty()){
            PrefsUtil.putPreference("UUID_KEY", UUID.randomUUID().toString(), MyApplication.getAppContext());
            if (!initialKey.equals("0")) {
                PrefsUtil.putPreference("INITIAL_KEY", "1", MyApplication.getAppContext());
            }
        }else{
            final String jpoKey     = PrefsUtil.getPreference("JPO_USER_ID_KEY", MyApplication.getAppContext());
            if(!jpoKey.isEmpty()){
                PrefsUtil.putPreference("INITIAL_KEY", "0", MyApplication.getAppContext());
            }
        }
    }

    /**
     * Adds without the back stack, above any pass-code fragment still in the container.
     */
    private void showWebView() {
        final WebViewFragment fragment = WebViewFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }
    /**
     * replace plus addToBackStack lets the back stack pop to the previous screen.
     */
    private void showWebViewWithBackStack() {
        final WebViewFragment fragment = WebViewFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    /**
     * The pass-code flag stays true until either callback fires; both outcomes then add the web
     * view.
     */
    private void showPassCode(final PassCodeInputFragment.InputMode mode) {
        MyApplication.setPassCodeShowing(true);
        // The mode reaches the fragment as its ordinal, so reordering InputMode changes what is
        // passed.
        final PassCodeInputFragment fragment = PassCodeInputFragment.newInstance(mode.ordinal());
        fragment.setListener(new PassCodeInputFragment.PassCodeCallback() {
            @Override
            public void onPassCodeSet(PassCodeInputFragment.InputMode mode, String passcode) {
                MyApplication.setPassCodeShowing(false);
                showWebView();
            }

            @Override
            public void onCloseRequested() {
                MyApplication.setPassCodeShowing(false);
                showWebView();
            }
        });
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any brightness override ends when the screen leaves the foreground.
        restoreBrightness();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Foreground dispatch is re-enabled on every resume when the device supports NFC.
        if(NfcController.isSupportNFC(this)) {
            NfcController.getNfcControllerInstance().doNfcEnableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Extras from the new intent overwrite pending ones, with null when a key is absent.
        if(intent != null){
            homeExtra      = intent.getStringExtra(HOME_KEY);
            payloadExtra   = intent.getStringExtra(PAYLOAD_KEY);
        }

        // Only a non-empty home value reopens the web view here; a payload alone does not.
        if(null != homeExtra && !homeExtra.isEmpty()){
            showWebViewWithBackStack();
        }
        Uri data = intent.getData();
        if(data != null) {
            // Set for any URI, even one whose scheme matches neither check below.
            intentDataPending = true;
            String scheme = data.getScheme();
            if("okusurinote".equals(scheme) || "com.example.pillnotes".equals(scheme)) {
                // Set the intent so that resolveDeepLink will use it
                setIntent(intent);
                showWebViewWithBackStack();
            }
        }
        // Every new intent is also offered to the NFC reader, whether or not it carried a link.
        NfcController.getNfcControllerInstance().readNfc(intent, this);
    }

    /**
     * Builds the query parameters for the current deep link or push payload.
     * When bRemove is true, the consumed intent and push extras are cleared.
     */
    public String resolveDeepLink(Boolean bRemove){
        String params = "";
        final Intent intent = getIntent();
        final Uri data = intent.getData();
        // URI hosts are checked first; a URI whose scheme and host match none of them falls
        // through to the push data below.
        if (data != null) {
            String scheme = data.getScheme();
            String host   = data.getHost();
            deepLinkHandled = true;
            // A consumed link is cleared by swapping in an empty intent, so later calls see no
            // URI.
            if(bRemove) setIntent(new Intent());
            if("okusurinote".equals(scheme) && "login".equals(host)) {
                params += "&deep_link=login";
                return params;
            } else if ("okusurinote".equals(scheme) && "regular".equals(host)) {
                params = "&deep_link=regular";
                return params;
            } else if ("com.example.pillnotes".equals(scheme) && "idlink".equals(host)) {
                // The idlink query is stored in the shared IdLinkData instance, which builds the
                // returned string.
                IdLinkData idLinkData = IdLinkData.getInstance();
                idLinkData.setIdLink(IdLinkData.IdLinkType.IDLINKTYPE_DIALBETICS);
                idLinkData.setQueryParam(data.getQuery());
                return idLinkData.getDialBeticsParam();
            } else if ("okusurinote".equals(scheme) && "repro".equals(host)) {
                String repro = data.toString().substring(data.toString().indexOf("repro")+5);
                String encoded = "";
                try {
                    encoded = URLEncoder.encode(repro, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "&deep_link=" + encoded;
            } else if ("okusurinote".equals(scheme) && "other".equals(host)) {
                // Sliced the same way as repro, after the first "other".
                String other = data.toString().substring(data.toString().indexOf("other")+5);
                if (other.contains("cookie=")) {
                    // The cookie text runs from after the first "cookie=" to the end of the URI;
                    // it is URL-decoded and parsed as a JSON map.
                    String cookieData = other.substring(other.indexOf("cookie=") + 7);
                    String decoded = null;
                    try {
                        decoded = URLDecoder.decode(cookieData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!cookieData.isEmpty()) {
                        // Set each parsed entry as a cookie of its own
                        Map<String, Object> cookieMap = MyApplication.parseJsonToMap(decoded);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        // Each key/value pair becomes one name=value cookie for the fixed site,
                        // and flush writes them to storage.
                        for (Map.Entry<String, Object> cookieSet : cookieMap.entrySet()) {
                            cookieManager.setCookie("https://www.medicine-service.example", cookieSet.getKey()+"="+cookieSet.getValue());
                        }
                        cookieManager.flush();
                    }
                }
                // The whole remainder, including any cookie part, is still passed on encoded.
                String encoded = "";
                try {
                    encoded = URLEncoder.encode(other, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "&deep_link=" + encoded;
            }

        }
        // Push data is used only when no URI branch returned; the payload is appended after the
        // at_mark separator, e.g. home "a" and payload "b" give "&push_payload=a", the separator,
        // then "b".
        if(null != homeExtra && !homeExtra.isEmpty()) {
            deepLinkHandled = true;
            params = "&push_payload=" + homeExtra;
            if (null != payloadExtra && !payloadExtra.isEmpty()) {
                params += getString(R.string.at_mark) + payloadExtra;
            }
            // Consuming sets both to null, so handleBack and later calls see no pending push.
            if(bRemove) {
                homeExtra = null;
                payloadExtra = null;
            }
            return params;
        }
        return "";
    }
    public void handleBack(){
        // Back at the root finishes and relaunches unless a push or URI is pending. The URI flag
        // is cleared here, so it absorbs one press, but homeExtra absorbs presses until
        // resolveDeepLink consumes it.
        final boolean hasExtra = null != homeExtra && !homeExtra.isEmpty();
        if(hasExtra || intentDataPending){
            intentDataPending = false;
            return;
        }
        finishAndRelaunch();
    }
    public void finishAndRelaunch(){
        // Both flags are set before finish, so onDestroy sees relaunchOnDestroy and starts a new
        // instance.
        restartRequested = true;
        relaunchOnDestroy = true;
        finish();
    }

    public void restoreBrightness(){
        if(brightnessOverridden) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(attrs);
            brightnessOverridden = false;
        }
    }
    public void setBrightness(Float brightness){
        // The system setting is on a 0–255 scale and the window value on 0–1, hence the division.
        // Example: a setting of 128 gives about 0.50; a request of 0.8 raises the window, while
        // 0.4 leaves it unchanged.
        float currentBrightness = Float.parseFloat(Settings.System.getString(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        float currentLevel = currentBrightness / 255f;
        if(currentLevel < brightness) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.screenBrightness = brightness;
            getWindow().setAttributes(attrs);
            brightnessOverridden = true;
        }
    }

    /**
     * The online page has loaded: the lifecycle helper follows it from now on.
     */
    public void notifyPageFinished() {
        // Create comes first because startHelper does nothing while the helper is null; repeated
        // calls keep the same helper.
        createHelper();
        startHelper();
    }

    /**
     * The deep link or push payload that the loaded page carried has been used.
     */
    public void refreshAfterPageLoad() {
        deepLinkHandled = false;
    }

    public void createHelper() {
        if(lifecycleHelper == null){
            lifecycleHelper = new LifecycleHelper(this);
        }
    }

    public void startHelper() {
        if(lifecycleHelper != null) {
            lifecycleHelper.start();
        }
    }

    public void stopHelper() {
        if(lifecycleHelper != null) {
            lifecycleHelper.stop();
        }
    }

    /**
     * Drops the reference without calling stop; afterwards startHelper and stopHelper do nothing
     * until createHelper runs again.
     */
    public void releaseHelper() {
        if(lifecycleHelper != null) {
            lifecycleHelper = null;
        }
    }

    /**
     * Scans every attached fragment, not just the top one.
     */
    public boolean hasSplashFragment(){
        final FragmentManager manager = getSupportFragmentManager();
        for(int i = 0; i < manager.getFragments().size(); ++i){
            if(manager.getFragments().get(i) instanceof SplashFragment){
                return true;
            }
        }

        return false;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With SINGLE_TOP, an instance already on top receives the intent in onNewIntent instead
        // of a new activity being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
