/*
 * Writes info and error lines to logcat, each prefixed with the current network type, device brand
 * and model, OS release, a fixed app version string, the level and the calling file, method and
 * line. The network type is read at each call, so every line shows the connection state at that
 * moment.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import jp.co.rallaza.jpokusuri.MyApplication;

/**
 * @note ログクラス
 */
public class NetworkLog {
    private static final String TAG = "ContentValues";

    public static void info(String message) {
        Log.i(TAG, buildMessage("[INFO]", message));
    }

    public static void error(String message) {
        Log.e(TAG, buildMessage("[ERROR]", message));
    }

    /**
     * @note ログ出力文字列を作成します。
     */
    private static String buildMessage(String level, String message) {
        // Index 4 relies on info or error calling this method directly; a wrapper in between would
        // report the wrong frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String file = caller.getFileName();
        String method = caller.getMethodName();
        int line = caller.getLineNumber();

        String networkType = "not connected";
        // Any connection NetworkUtil does not report as Wi-Fi is logged as "mobile".
        if (NetworkUtil.isConnected(MyApplication.getAppContext())) {
            networkType = NetworkUtil.isWifi(MyApplication.getAppContext()) ? "Wi-Fi" : "mobile";
        }

        String brand = Build.BRAND; // 端末メーカー
        String model = Build.MODEL; // 端末型番
        String osVersion = Build.VERSION.RELEASE; // OS Ver
        String appVersion = "4.1.36"; // Apl Ver
        // A line reads like " [network:Wi-Fi] [brand:…] … [INFO] Foo.java#bar:42 message", ending
        // in a newline.
        return " [network:" + networkType + "] [brand:" + brand + "] [model:" + model
                + "] [OSVer:" + osVersion + "] [AplVer:" + appVersion + "] "
                + level + " " + file + "#" + method + ":" + line + " " + message + "\n";
    }
}
