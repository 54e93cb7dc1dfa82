package app.integrity;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

/**
 * The state of the device's biometric sensor, as the platform's BiometricManager reports it.
 */
public class SensorInfo {
    public enum State {
        // a biometric is enrolled and can be used
        ENABLED,
        // the sensor is there, but nothing is enrolled
        AVAILABLE,
        // the sensor is there, but cannot be used now
        DISABLED,
        // there is no sensor
        UNAVAILABLE
    }

    public final Context context;

    public SensorInfo(Context context) {
        this.context = context;
    }

    public State getState() {
        BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
        // No manager is treated the same as no sensor.
        if (biometricManager == null) {
            return State.UNAVAILABLE;
        }
        // Weak biometrics are asked about, which also admits strong ones.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return State.ENABLED;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return State.AVAILABLE;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return State.UNAVAILABLE;
            // Every other result, such as hardware that is busy or needs an update, counts as
            // DISABLED.
            default:
                return State.DISABLED;
        }
    }
}
