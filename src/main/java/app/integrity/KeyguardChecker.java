package app.integrity;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Tells whether the device has a secure lock screen (a PIN, pattern or password).
 */
public class KeyguardChecker {
    public final Context context;

    public KeyguardChecker(Context context) {
        this.context = context;
    }

    public boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as not secure, so the check reports false rather than
        // throwing.
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
