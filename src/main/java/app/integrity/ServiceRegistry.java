package app.integrity;

import android.content.Context;

import java.util.List;

/**
 * What CheckTask drives in each round, as PeriodicChecker gathers it.
 */
public final class ServiceRegistry {
    public final Checks eventStore;
    public final ServiceStateChecker locationStore;
    public final SecurityReporter sessionManager;
    public final ProbeRunner optionalTracker;
    public final DisabledTask configurator;

    public ServiceRegistry(Checks eventStore, ServiceStateChecker locationStore, SecurityReporter sessionManager, ProbeRunner optionalTracker, DisabledTask configurator) {
        this.eventStore = eventStore;
        this.locationStore = locationStore;
        this.sessionManager = sessionManager;
        this.optionalTracker = optionalTracker;
        this.configurator = configurator;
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
            for (StatusTask task : tasks) {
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
