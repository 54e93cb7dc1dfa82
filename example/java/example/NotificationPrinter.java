package example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.integrity.BroadcastNotifier;

import org.json.JSONObject;

/**
 * Prints each notification that the library sends to the app, quoted, as its text is opaque.
 */
public class NotificationPrinter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Quoting escapes line breaks and control characters, so each notification stays on one
        // printed line.
        System.out.println("notification: " + JSONObject.quote(intent.getStringExtra(BroadcastNotifier.EXTRA_MESSAGE)));
    }
}
