/*
 * Exposes three static boolean checks, each a direct pass-through to a native call on Natives.a,
 * plus one shared instance created when the class loads.
 */
package app.integrity;

import com.aheaditec.talsec_security.security.Natives;

public final class NativeSecurityChecks {

    public static final NativeSecurityChecks INSTANCE;

    public static final boolean isRooted() {
        return Natives.a.h();
    }

    public static final boolean isHooked() {
        return Natives.a.m();
    }

    public static final boolean isTampered() {
        return Natives.a.n();
    }

    static {
        INSTANCE = new NativeSecurityChecks();
    }
}
