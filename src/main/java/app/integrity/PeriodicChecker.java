/*
 * Builds one reporter and one notifier and shares them with seven status checks, a sensor check, a
 * key probe and a disabled task. All of these are gathered in a ServiceRegistry, and a CheckTask
 * drives the registry. The constructor runs the first round on the calling thread before it
 * returns. Later rounds run on a scheduler thread.
 */
package app.integrity;

import android.content.Context;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Creates the reporter, the notifier and every check, and runs them: once at once, then every
 * INTERVAL_MINUTES on a background thread.
 */
public final class PeriodicChecker {
    public static final long INTERVAL_MINUTES = 10;

    public final SecurityReporter reporter;
    public final BroadcastNotifier notifier;
    public final CheckTask checkTask;
    public final ScheduledExecutorService scheduler;

    public PeriodicChecker(Context context, BitFlags flags, String token, SecurityContext securityContext, ConfigProvider configProvider) {
        this.reporter = new SecurityReporter(securityContext, new DeviceStateCollector(flags), token, configProvider);
        this.notifier = new BroadcastNotifier(context, configProvider.getReport());
        ProbeConfig probeConfig = securityContext.getDeviceInfo();
        // The list order is the order in which Checks.process runs the checks in each round.
        ServiceRegistry registry = new ServiceRegistry(
                new ServiceRegistry.Checks(Arrays.asList(
                        new IntegrityChecker(reporter, flags, notifier, probeConfig, configProvider),
                        new LaunchChecker(reporter, flags, notifier, probeConfig),
                        new RootDetector(reporter, flags, notifier),
                        new RootCheckTask(reporter, notifier),
                        new EmulatorCheck(reporter, flags, notifier),
                        new DebuggerCheck(reporter, flags, notifier),
                        new HookDetector(reporter, flags, notifier))),
                new ServiceStateChecker(context, flags, notifier),
                reporter,
                new ProbeRunner(new KeyguardChecker(context), flags, notifier),
                new DisabledTask(reporter, context));
        this.checkTask = new CheckTask(registry, context);
        // Runs synchronously, so the first round's results exist before the constructor returns.
        checkTask.run();
        // A daemon thread does not keep the process alive.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        // The fixed delay counts from the end of a round. The second round therefore starts 10
        // minutes after the synchronous first round finishes, and rounds never overlap.
        scheduler.scheduleWithFixedDelay(checkTask, INTERVAL_MINUTES, INTERVAL_MINUTES, TimeUnit.MINUTES);
    }
}
