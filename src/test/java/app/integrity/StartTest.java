/*
 * Tests that start runs the checks and records their results, that a check whose level is above
 * two is skipped, and that InstallIdStore and DetectionFlags keep the install id and the bits
 * through a marker file shared by two stores.
 */
package app.integrity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import r1.ClientOptions;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRunsTheChecksAndRecordsTheirResults() {
        SdkManager sdkManager = Host.start(Host.options());

        assertEquals(EventKind.Level.CLEAN, Host.result(BaseStatusCheck.TYPE_KEY));
        assertEquals(EventKind.Level.CLEAN, Host.result(BaseSwitchTask.SETTING_KEY));
        assertNotNull(Host.result(VerdictReporter.CHECK_KEY));
        assertNotNull(Host.result(LongResultReporter.KEY_RESULT));
        // getInstance hands back the existing manager, even when it is given a new options object.
        assertSame(sdkManager, SdkManager.getInstance(Host.app(), Host.options()));
    }

    @Test
    public void aCheckAboveLevelTwoDoesNotRun() {
        ClientOptions options = Host.options();
        // At level 3 the status check is skipped, so its result is null, while the switch check
        // still runs.
        options.levels.statusValue = 3;
        Host.start(options);

        assertNull(Host.result(BaseStatusCheck.TYPE_KEY));
        assertEquals(EventKind.Level.CLEAN, Host.result(BaseSwitchTask.SETTING_KEY));
    }

    @Test
    public void theStoresKeepTheInstallIdAndTheBitsInTheMarkedFile() throws Exception {
        Application app = Host.app();
        String marker = validCandidate();
        File dir = new File(app.getFilesDir().getParent() + StoragePrefsHelper.FILE_DIR);
        dir.mkdirs();
        // The marker file, named candidate plus extension, is laid first so the stores find it
        // instead of creating their own.
        new File(dir, marker + StoragePrefsHelper.FILE_EXTENSION).createNewFile();

        InstallIdStore first = new InstallIdStore(app);
        // Setting bit 0 of byte 1 gives the byte array {0, 1} that the second store reads back.
        new DetectionFlags(first).getFlags().setBitFlag(1, 0, true);
        // The second store is built after the write, so it can only get the bit from what was
        // stored.
        InstallIdStore second = new InstallIdStore(app);

        assertEquals(first.installId, second.installId);
        assertArrayEquals(new byte[]{0, 1}, new DetectionFlags(second).getFlags().bits);
        // both found the marker: no second one was laid
        assertEquals(1, dir.list().length);
    }

    // the first candidate name that makes a valid file name under the placeholder key
    private static String validCandidate() {
        // Suffixes are the outer loop and prefixes the inner one, so the order of the candidates
        // is fixed.
        for (String suffix : StoragePrefsHelper.FILE_NAMES) {
            for (String prefix : HashedStorage.KNOWN_PATHS) {
                String name = prefix + suffix;
                // A '/' or a NUL character cannot appear in a file name, so those candidates are
                // skipped.
                if (name.indexOf('/') < 0 && name.indexOf('\0') < 0) {
                    return name;
                }
            }
        }
        // This is reached only if every prefix and suffix combination is refused.
        throw new AssertionError("no valid candidate");
    }
}
