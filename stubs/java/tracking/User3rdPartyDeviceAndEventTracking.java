// Stand-in for tracking.User3rdPartyDeviceAndEventTracking, a third-party device/event tracking
// library (not served by a public Maven repository). Tracking is not rebuilt: this counts the
// resume/pause events the app reports and keeps whether the app is in front, so the app runs and
// a test can read it back. Only the members the app calls, plus read-back getters and reset().
package tracking;

public final class User3rdPartyDeviceAndEventTracking {
    private static int resumeCount;
    private static int pauseCount;
    private static boolean resumed;

    private User3rdPartyDeviceAndEventTracking() {
    }

    public static synchronized void onResume() {
        resumeCount++;
        resumed = true;
    }

    public static synchronized void onPause() {
        pauseCount++;
        resumed = false;
    }

    // Read-back for tests.
    public static synchronized int getResumeCount() { return resumeCount; }
    public static synchronized int getPauseCount() { return pauseCount; }
    public static synchronized boolean isResumed() { return resumed; }

    public static synchronized void reset() {
        resumeCount = 0;
        pauseCount = 0;
        resumed = false;
    }
}
