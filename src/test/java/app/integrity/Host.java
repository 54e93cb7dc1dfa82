/*
 * Test helper that resets the library's singletons, starts it as an app would, runs the main
 * looper until idle, and records the message extra of each local broadcast it hears. Tests then
 * read verdicts from SecurityContext's results and flag bits from the cache manager's flags.
 */
package app.integrity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import r1.ClientOptions;

/**
 * The test's host app: starts the library as an app does and keeps the notifications it receives.
 */
final class Host {
    /**
     * Shared by all tests but cleared on each start, so it holds only the messages of the latest
     * start.
     */
    static final List<String> notifications = new ArrayList<>();
    /**
     * Without this flag every start would add another receiver, and each broadcast would be
     * counted once per earlier start.
     */
    private static boolean listening;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ClientOptions options() {
        return new ClientOptions(new String[]{app().getPackageName()}, new String[0]);
    }

    static SdkManager start(ClientOptions options) {
        // Clearing both singletons makes getInstance build a new manager with the given options
        // instead of returning the previous test's manager.
        SdkManager.instance = null;
        SecurityContext.instance = null;
        notifications.clear();
        if (!listening) {
            // The local broadcaster is one for the process, so one receiver serves every test.
            listening = true;
            LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifications.add(intent.getStringExtra(BroadcastNotifier.EXTRA_MESSAGE));
                }
            }, new IntentFilter(BroadcastNotifier.NOTIFY_ACTION));
        }
        SdkManager sdkManager = SdkManager.getInstance(app(), options);
        // The checks post work to the main looper; idling runs it, so the results and broadcasts
        // exist on return.
        idle();
        return sdkManager;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EventKind.Level result(String key) {
        EventKind kind = SecurityContext.instance.getResults().entries.get(key);
        // Null means no check wrote this key, as when a check above the allowed level is skipped.
        return kind == null ? null : kind.level;
    }

    static boolean bit(SdkManager sdkManager, DetectionFlags.KeyType key) {
        // key.index picks the byte and key.bit the bit inside it; for example, index 1 and bit 0
        // test bits[1] & 1.
        return (sdkManager.cacheManager.getFlags().bits[key.index] & (1 << key.bit)) != 0;
    }
}
