/*
 * Builds one broadcast carrying the count, the package name and the launcher activity's class
 * name; removeBadge sends the same broadcast with a count of zero.
 */
package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The number on the app's launcher icon, sent to the launcher by its badge broadcast.
 */
public class BadgeUtil {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent (no launcher activity) the class name extra is sent as an empty
        // string.
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component == null ? "" : component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void removeBadge(Context context) {
        setBadgeCount(context, 0);
    }
}
