/*
 * Receives push messages and token changes. If the user allows notifications, a message with a
 * non-empty "message" value first updates the badge. It then goes to the open app as a local
 * broadcast, or it is shown as a system notification that opens MainActivity with the message data
 * as extras. A new token is stored locally only after a fresh fetch confirms it, and it is passed
 * to Repro in every case.
 */
package jp.co.rallaza.jpokusuri;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import badge.BadgeUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.repro.android.Repro;

import java.util.Map;

import app.util.PrefsUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String japaneseAppTitle = "お薬手帳プラス";
    private final String defaultChannelId = "default_channel_id";
    private final String notificationChannelName = "アプリからのお知らせ";

    @Override
    public void onNewToken(String token) {
        Log.d("ContentValues", "Refreshed token");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("ContentValues", "getInstanceId failed", task.getException());
                    return;
                }

                // Instance ID token を取得
                String newToken = task.getResult();

                // The token is stored only if a fresh fetch returns the same value, so a token
                // already replaced by a newer one is not saved over it.
                if (token.equals(newToken)) {
                    saveDeviceTokenLocally(token);

                    Log.d("ContentValues", "SetTokenLocalStorage");
                }
            }
        });

        // Runs at once, without waiting for the fetch above.
        Repro.setPushRegistrationID(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // ユーザがOFFとしていればPUSH通知を出さない
        if (!isNotificationAllowed()) {
            return;
        }

        final Map<String, String> data = remoteMessage.getData();

        String message = data.get("message");
        String title = japaneseAppTitle;

        if (message != null) {
            if (!message.isEmpty()) {
                try {
                    // A missing badge leaves the count as it is. Text that is not an integer, such
                    // as "3a", makes parseInt throw, and the badge is removed instead.
                    String badge = data.get("badge");
                    if (badge != null) {
                        BadgeUtil.setBadgeCount(getApplicationContext(), Integer.parseInt(badge));
                    }
                } catch (Exception e) {
                    BadgeUtil.removeBadge(getApplicationContext());
                }

                // When MainActivity is in front, the message goes out as a local broadcast with
                // every data entry copied as an extra, and no system notification is shown.
                if (MainActivity.isForeground()) {
                    Intent pushIntent = new Intent(getString(R.string.push_intent_action_name));

                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        pushIntent.putExtra(entry.getKey(), entry.getValue());
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushIntent);
                } else {
                    showNotification(title, message, data);
                }
            }
        }
    }

    private boolean isNotificationAllowed() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    private void showNotification(String title, String body, Map<String, String> data) {
        PendingIntent pendingIntent = createPendingIntent(0, data);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, defaultChannelId)
                .setContentTitle(title)
                .setContentText(body)
                .setColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.bg_title_bar))
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(7)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android 8.0. Creating a channel that already exists does not add a
        // second one, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(defaultChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, builder.build());
    }

    private static void saveDeviceTokenLocally(String token) {
        PrefsUtil.putPreference("DEVICE_TOKEN_KEY", token, MyApplication.getAppContext());
    }

    private PendingIntent createPendingIntent(int requestCode, Map<String, String> data) {
        Intent intent = MainActivity.createIntent(this);

        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // With the fixed request code 0 and FLAG_UPDATE_CURRENT, a new notification's extras
        // replace those of the previous pending intent. FLAG_ONE_SHOT lets the intent fire only
        // once, and Android 12 and later require a mutability flag such as FLAG_MUTABLE.
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
