package app.integrity;

import android.content.Context;

/**
 * Reports whether the device is secure and, only when it is, probes a key through {@link KeyManager};
 * a probe failing with code -7779 counts as a detection.
 */
public final class ProbeRunner extends CheckBase {
    public final KeyguardChecker checker;

    public ProbeRunner(KeyguardChecker checker, BitFlags settings, ResultCallback notificationManager) {
        super(settings, notificationManager);
        this.checker = checker;
    }

    @Override
    public boolean isEnabled() {
        // Always disabled; execute only reports the secure state, and runProbe must be called
        // directly.
        return false;
    }

    @Override
    public void execute(Context context) {
        runCheck();
    }

    /**
     * Runs a full probe cycle: check if secure, query key, handle result.
     */
    public void runProbe(KeyManager keyManager) {
        // An insecure device reports false without touching the key.
        if (!checker.isDeviceSecure()) {
            reportDetected(false);
            return;
        }

        boolean detected = false;
        try {
            // Error codes other than -7779 end up in the empty catch and leave detected false.
            detected = tryProbe(keyManager);
            if (detected) {
                // The key is rebuilt only after a detection; if finishProbe throws, detected stays
                // true.
                finishProbe(keyManager);
            }
        } catch (KeyManagerException e) {
        }

        reportDetected(detected);
    }

    /**
     * Queries the key and returns true if that fails with code -7779.
     */
    public final boolean tryProbe(KeyManager keyManager) throws KeyManagerException {
        try {
            keyManager.getKey();
            return false;
        } catch (KeyManagerException keyException) {
            // Only this code counts as a detection; any other code is thrown again to the caller.
            if (keyException.getCode() == -7779) {
                return true;
            } else {
                throw keyException;
            }
        }
    }

    public void runCheck() {
        reportSafe(checker.isDeviceSecure());
    }

    /**
     * Deletes the key if present, then creates it again.
     */
    public final void finishProbe(KeyManager keyManager) throws KeyManagerException {
        if (keyManager.hasKey()) {
            keyManager.deleteKey();
        }
        // Recreation failures are swallowed, so finishProbe throws only when hasKey or deleteKey
        // fails.
        cleanupProbe(keyManager);
    }

    /**
     * Creates the key if it is missing.
     */
    public void cleanupProbe(KeyManager keyManager) {
        try {
            if (!keyManager.hasKey()) {
                keyManager.createKey();
            }
        } catch (KeyManagerException ignored) {}
    }
}
