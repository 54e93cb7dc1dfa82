/* Stand-in for the androidx.test monitor that Robolectric's runner calls; no registry here serves it. */
package androidx.test.runner.intent;

public final class IntentStubberRegistry {
    private static IntentStubber instance;

    public static boolean isLoaded() {
        return instance != null;
    }

    /**
     * Nothing sets instance here, so this gives null, where androidx.test throws
     * IllegalStateException.
     */
    public static IntentStubber getInstance() {
        return instance;
    }
}
