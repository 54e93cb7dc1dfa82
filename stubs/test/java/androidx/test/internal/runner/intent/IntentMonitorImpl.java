/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.internal.runner.intent;

import android.content.Intent;

import androidx.test.runner.intent.IntentMonitor;

public final class IntentMonitorImpl implements IntentMonitor {
    /**
     * Does nothing, while androidx.test passes the intent on to registered callbacks.
     */
    public void signalIntent(Intent intent) {
    }
}
