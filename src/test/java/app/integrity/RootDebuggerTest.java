/*
 * Tests of the debugger verdict and of RootDetector's probes. The debuggable flag is set on the
 * app's ApplicationInfo before start, and the verdict and notification are read afterwards. The
 * probe methods are called one at a time against Build tags and packages installed through
 * ShadowPackageManager, and then RootDetector's events and messages lists are checked.
 */
package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Debugger detection (DebuggerCheck) and RootDetector's probes.
 */
@RunWith(RobolectricTestRunner.class)
public class RootDebuggerTest {

    @Test
    public void aDebuggableAppIsRecordedAndNotifiedWithTheDebugFinding() {
        // The flag must be set before start so the check reads it during start; |= keeps the other
        // flags.
        Host.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SdkManager sdkManager = Host.start(Host.options());

        assertEquals(EventKind.Level.COMPROMISED, Host.result(LongResultReporter.KEY_RESULT));
        assertTrue(Host.notifications.contains(LongResultReporter.KEY_RESULT));

        DebuggerCheck check = new DebuggerCheck(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier);
        assertTrue(check.isDebuggableApp(Host.app()));
        // The event pairs a decoded key with a decoded value.
        assertEquals(Collections.singletonList(new KeyValueJsonEntry(StringDecoder.decodeString(""), StringDecoder.decodeString("0F6F1453"))), check.events);
    }

    @Test
    public void aReleaseAppGivesACleanDebuggerVerdict() {
        Host.start(Host.options());

        // CLEAN rather than null shows the check ran and found nothing.
        assertEquals(EventKind.Level.CLEAN, Host.result(LongResultReporter.KEY_RESULT));
        assertFalse(Host.notifications.contains(LongResultReporter.KEY_RESULT));
    }

    @Test
    public void theProbesFindWhatTheirInputHolds() {
        // The tags keep "release-keys" and add a second comma-separated entry, so the probe has to
        // find its marker inside a longer string.
        ShadowBuild.setTags("release-keys," + StringDecoder.decodeString("0F781242D3D89DD220"));
        install(RootIndicators.rootPackages[0]);
        install(RootIndicators.aggressivePackages[0]);
        RootDetector detector = detector();
        PackageManager packageManager = Host.app().getPackageManager();

        assertTrue(detector.checkTestKeys());
        assertTrue(detector.checkInstalledPackages(packageManager, false));
        // Two events come from these two probes, while messages stays empty after the pass with
        // false.
        assertEquals(2, detector.events.size());
        assertTrue(detector.messages.isEmpty());
        assertTrue(detector.checkInstalledPackages(packageManager, true));
        // Only the pass with true adds a message.
        assertEquals(1, detector.messages.size());
    }

    @Test
    public void theProbesFindNothingOnACleanDevice() {
        RootDetector detector = detector();
        PackageManager packageManager = Host.app().getPackageManager();

        assertFalse(detector.checkTestKeys());
        assertFalse(detector.checkInstalledPackages(packageManager, false));
        assertFalse(detector.checkInstalledPackages(packageManager, true));
        // On the host running the tests, neither file-system probe finds anything.
        assertFalse(detector.checkRootFilesExist());
        assertFalse(detector.checkWritableSystemDirs());
        assertTrue(detector.events.isEmpty());
    }

    private static RootDetector detector() {
        // Each detector is built after a fresh start, so it shares that start's reporter, flags
        // and notifier.
        SdkManager sdkManager = Host.start(Host.options());
        return new RootDetector(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier);
    }

    private static void install(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // installPackage makes the package visible to PackageManager queries made by the probes.
        shadowOf(Host.app().getPackageManager()).installPackage(packageInfo);
    }
}
