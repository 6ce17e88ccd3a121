package aaro.remembrall.android.push;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Push notification helpers.
 */
public class PushRegistrar {
    /**
     * Removes every notification the app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
