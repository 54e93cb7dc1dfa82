package example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.integrity.BroadcastNotifier;

/**
 * Prints each notification that the library sends to the app.
 */
public class NotificationPrinter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("notification: " + intent.getStringExtra(BroadcastNotifier.EXTRA_MESSAGE));
    }
}
