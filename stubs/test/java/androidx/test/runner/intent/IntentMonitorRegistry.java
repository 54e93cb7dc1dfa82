/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {
    private static IntentMonitor monitor;

    public static void registerInstance(IntentMonitor intentMonitor) {
        monitor = intentMonitor;
    }
}
