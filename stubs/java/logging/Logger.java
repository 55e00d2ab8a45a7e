package logging;

import android.util.Log;

/**
 * Stand-in for the Sony NFC SDK's logger (the SDK is not available): writes to the Android log.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
