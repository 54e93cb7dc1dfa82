/*
 * Runs one pass of integrity checks from the ServiceRegistry in a fixed order: process checks,
 * sensor check, basic report, then the key probe check. The KeyManager is created once, in the
 * constructor. If creation fails it stays null, and the disabled task and the probe steps that
 * need it are skipped.
 */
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
        registry.checks.process(context);
        registry.sensorCheck.execute(context);
        registry.reporter.sendBasicReport(context);
        if (registry.keyProbe != null) registry.keyProbe.runCheck();
        if (attestor != null) {
            registry.disabledTask.execute(context);
            if (registry.keyProbe != null) {
                registry.keyProbe.runProbe(attestor);
                // Cleanup follows the probe on the same attestor, so every probe started here is
                // cleaned up within the same run.
                registry.keyProbe.cleanupProbe(attestor);
            }
        }
    }
}
