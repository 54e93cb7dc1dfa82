/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.platform.app;

import android.app.Instrumentation;
import android.os.Bundle;

public final class InstrumentationRegistry {
    private static Instrumentation instrumentation;
    private static Bundle arguments;

    /**
     * Nothing reads these back here, unlike androidx.test's getInstrumentation() and
     * getArguments().
     */
    public static void registerInstance(Instrumentation instrumentation, Bundle arguments) {
        InstrumentationRegistry.instrumentation = instrumentation;
        InstrumentationRegistry.arguments = arguments;
    }
}
