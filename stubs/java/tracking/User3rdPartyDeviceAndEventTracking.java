package tracking;

/**
 * Stand-in for tracking.User3rdPartyDeviceAndEventTracking, a third-party device/event tracking
 * library (not served by a public Maven repository). Tracking is not rebuilt: the resume and pause
 * events the app reports are taken and dropped, so the app runs. Only the members the app calls.
 */
public final class User3rdPartyDeviceAndEventTracking {

    private User3rdPartyDeviceAndEventTracking() {
    }

    public static synchronized void onResume() {
    }

    public static synchronized void onPause() {
    }
}
