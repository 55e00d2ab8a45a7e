/*
 * Holds the Android id and the advertising id in one shared instance; collect fills them, and the
 * getters hand out the current values at any time.
 */
package device;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.rallaza.jpokusuri.MyApplication;

/**
 * The device's identifiers that the service pages and URLs carry: the Android id and the Google
 * advertising id. The advertising id comes from Play services on a background thread, so it is
 * empty until that answer arrives (and stays empty where Play services can't give it).
 */
public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    private volatile String androidId = "";
    /**
     * volatile because the background thread writes it while other threads read it.
     */
    private volatile String advertisingId = "";

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void collect() {
        final Context context = MyApplication.getAppContext();
        // Without an application context, both ids keep their current values.
        if (context == null) {
            return;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // The id is set only when ad tracking isn't limited; otherwise the earlier value
                // stays.
                if (info != null && info.getId() != null && !info.isLimitAdTrackingEnabled()) {
                    advertisingId = info.getId();
                }
            } catch (Exception e) {
                // Any exception from Play services empties the id.
                advertisingId = "";
            }
        }).start();
    }

    /**
     * Each call starts a fresh lookup thread, as collect does.
     */
    public void refresh() {
        collect();
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}
