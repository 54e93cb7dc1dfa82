/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.internal.runner.lifecycle;

import android.app.Application;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitor;
import androidx.test.runner.lifecycle.ApplicationStage;

public final class ApplicationLifecycleMonitorImpl implements ApplicationLifecycleMonitor {
    /**
     * Does nothing, while androidx.test notifies its registered application callbacks.
     */
    public void signalLifecycleChange(Application application, ApplicationStage stage) {
    }
}
