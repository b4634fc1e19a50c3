/*
 * Turns each Pushwoosh push into a notification: it registers a channel named after the package on
 * Android 8 and later, takes the title from the push header or the app name when the header is
 * empty, the text from the message, and adds sound, vibration and auto-cancel through the base
 * class. Receiving and opening a push are only logged.
 */
package net.talveren.estante.android.satellite.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.util.LogUtil;

/**
 * Builds the app's push notifications; Pushwoosh sets their tap to its PushHandlerActivity,
 * which opens MainActivity by the "<package>.MESSAGE" action (manifest).
 */
public class NotificationFactory extends AbsNotificationFactory {

    @Override
    public Notification onGenerateNotification(PushData pushData) {
        Context context = getContext();
        String header = pushData.getHeader();
        // Android 8+ shows a notification only in a channel.
        String channelId = context.getPackageName();
        // Creating a channel whose id already exists does not add a second one, so doing this for
        // every push is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(channelId,
                            context.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The builder gets the same channel id that was registered above, which Android 8 and
        // later require for the notification to be posted.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(getContentFromHtml(TextUtils.isEmpty(header)
                        ? context.getString(R.string.app_name) : header))
                .setContentText(getContentFromHtml(pushData.getMessage()))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .build();
        // These take the built Notification, so they must come after build().
        addSound(notification, pushData.getSound());
        addVibration(notification, pushData.getVibration());
        addCancel(notification);
        return notification;
    }

    @Override
    public void onPushReceived(PushData pushData) {
        // Logged only in debug builds, since LogUtil.d prints nothing otherwise.
        LogUtil.d("push received: " + pushData.getMessage());
    }

    /** Pushwoosh opens the app after this; the push is only logged. */
    @Override
    public void onPushHandle(Activity activity) {
        LogUtil.d("push opened: " + getPushData().getMessage());
    }
}
