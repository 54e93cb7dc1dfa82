/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.runner.lifecycle;

public final class ApplicationLifecycleMonitorRegistry {
    private static ApplicationLifecycleMonitor monitor;

    public static void registerInstance(ApplicationLifecycleMonitor lifecycleMonitor) {
        monitor = lifecycleMonitor;
    }
}
