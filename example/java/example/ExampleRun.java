package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.integrity.SecurityContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example host app under Robolectric: the app starts the library in onCreate; the
 * notifications of the first round are printed as they arrive, then the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // LocalBroadcastManager delivers through the main looper, so the first round's
        // notifications only print once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // toString(2) indents nested objects by two spaces.
        System.out.println("results: " + SecurityContext.instance.getResults().toJson().toString(2));
    }
}
