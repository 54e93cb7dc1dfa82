package example;

import android.app.Application;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.integrity.BroadcastNotifier;
import app.integrity.SdkManager;

import r1.ClientOptions;

/**
 * The example host app: it registers a receiver for the library's notifications and starts the
 * library with options that name its own package.
 */
public class HostApp extends Application {
    /**
     * Public so code running inside the app can reach the running library.
     */
    public SdkManager sdkManager;

    @Override
    public void onCreate() {
        // Super first; the library below is only started after the framework has set the
        // application up.
        super.onCreate();
        // The receiver is registered before the library starts, so notifications from its first
        // round are not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(new NotificationPrinter(), new IntentFilter(BroadcastNotifier.NOTIFY_ACTION));
        // The package list holds only this app's own package, and the second array is empty.
        ClientOptions options = new ClientOptions(new String[]{getPackageName()}, new String[0]);
        sdkManager = SdkManager.getInstance(this, options);
    }
}
