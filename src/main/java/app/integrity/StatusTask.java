package app.integrity;

import android.content.Context;

/**
 * A check that can be run and tells whether it is enabled.
 */
public interface StatusTask {
    /**
     * Starts the check using the given context.
     */
    void execute(Context context);

    /**
     * Tells whether the check should run.
     */
    boolean isEnabled();
}
