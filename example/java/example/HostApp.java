package example;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import app.integrity.BroadcastNotifier;
import app.integrity.SdkManager;

import r1.ClientOptions;

/**
 * The example host app: it registers a receiver for the library's notifications and starts the
 * library with options that name its own package.
 */
public class HostApp extends Application {
    public SdkManager sdkManager;

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(new NotificationPrinter(), new IntentFilter(BroadcastNotifier.NOTIFY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        ClientOptions options = new ClientOptions(new String[]{getPackageName()}, new String[0]);
        sdkManager = SdkManager.getInstance(this, options);
    }
}
