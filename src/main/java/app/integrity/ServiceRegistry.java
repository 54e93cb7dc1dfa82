package app.integrity;

import android.content.Context;

import java.util.List;

/**
 * What CheckTask drives in each round, as PeriodicChecker gathers it.
 */
public final class ServiceRegistry {
    public final Checks checks;
    public final ServiceStateChecker sensorCheck;
    public final SecurityReporter reporter;
    public final ProbeRunner keyProbe;
    public final DisabledTask disabledTask;

    public ServiceRegistry(Checks checks, ServiceStateChecker sensorCheck, SecurityReporter reporter, ProbeRunner keyProbe, DisabledTask disabledTask) {
        this.checks = checks;
        this.sensorCheck = sensorCheck;
        this.reporter = reporter;
        this.keyProbe = keyProbe;
        this.disabledTask = disabledTask;
    }

    /**
     * Runs each check whose isEnabled() is false; a check that throws does not stop the others.
     */
    public static final class Checks {
        public final List<StatusTask> tasks;

        public Checks(List<StatusTask> tasks) {
            this.tasks = tasks;
        }

        public void process(Context context) {
            // Checks run in list order, the order PeriodicChecker gives them.
            for (StatusTask task : tasks) {
                // Only RuntimeException is swallowed; an Error ends the round and the checks after
                // it do not run.
                try {
                    if (!task.isEnabled()) {
                        task.execute(context);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
