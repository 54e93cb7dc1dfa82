package u0;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for a local-broadcast helper: hands each intent to the platform's broadcast, kept to
 * the app's own package, so a receiver that the app registers gets it.
 */
public final class LocalBroadcaster {
    public final Context context;

    public LocalBroadcaster(Context context) {
        this.context = context;
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(context.getApplicationContext());
    }

    public void sendBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
