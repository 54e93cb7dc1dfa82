package app.integrity;

import android.content.Context;

public final class CheckTask implements Runnable {
    public final ServiceRegistry registry;
    public final Context context;
    public final KeyManager attestor;

    public CheckTask(ServiceRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
        this.attestor = createAttestor();
    }

    public final KeyManager createAttestor() {
        KeyManager keyManager = null;
        try {
            keyManager = AttestorFactory.createAttestor();
        } catch (AttestationException e) {
        }
        return keyManager;
    }

    @Override
    public void run() {
        // attestor is null when it could not be created
        ServiceRegistry services = registry;
        services.eventStore.process(context);
        services.locationStore.execute(context);
        services.sessionManager.sendBasicReport(context);
        if (services.optionalTracker != null) services.optionalTracker.runCheck();
        if (attestor != null) {
            services.configurator.execute(context);
            if (services.optionalTracker != null) {
                services.optionalTracker.runProbe(attestor);
                services.optionalTracker.cleanupProbe(attestor);
            }
        }
    }
}
