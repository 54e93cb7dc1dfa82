/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.internal.runner.lifecycle;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.Stage;

public final class ActivityLifecycleMonitorImpl implements ActivityLifecycleMonitor {
    /**
     * Does nothing, while androidx.test tracks the stage and notifies callbacks.
     */
    public void signalLifecycleChange(Stage stage, Activity activity) {
    }
}
