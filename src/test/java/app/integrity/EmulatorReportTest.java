/*
 * Robolectric tests that set a Build value, install a package or feed events, start the library
 * through Host, and then read the verdict from the results map, the flag bits and the collected
 * notifications. Several tests also build a check on the started SdkManager's reporter, flags and
 * notifier, so they can call one probe and read the events it gathered. The last test builds
 * DeviceRule objects with only some fields set and calls matchesAllFields on them.
 */
package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import r1.ClientOptions;

/**
 * The emulator and hooking checks, and the ways their verdicts go: the ResultMap, the bits, the
 * notification and the flush of the threat report.
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorReportTest {

    @Test
    public void anEmulatorBuildValueIsRecordedFlaggedAndNotified() {
        // The hardware value holds the first known part after a prefix, so the check has to find
        // the part inside a longer value rather than compare the whole string.
        ShadowBuild.setHardware("x-" + EmulatorIndicators.hardwareParts[0]);
        // Host.start resets the singletons and runs the main looper, so every verdict and
        // broadcast below is already in place when it returns.
        SdkManager sdkManager = Host.start(Host.options());

        assertEquals(EventKind.Level.COMPROMISED, Host.result(BaseStatusCheck.TYPE_KEY));
        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.STATUS));
        // notificationsOf keeps every copy of the message, so a singleton list means exactly one
        // broadcast with this message was sent.
        assertEquals(Collections.singletonList(BaseStatusCheck.STATUS_KEY), notificationsOf(BaseStatusCheck.STATUS_KEY));

        // This separate check shares the reporter, flags and notifier of the started manager, so
        // calling one probe by hand adds its events to this check only.
        EmulatorCheck check = new EmulatorCheck(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier);
        assertTrue(check.checkHardware());
        // The event pairs the decoded key with the matched part alone, not with the full "x-"
        // hardware value set above.
        assertEquals(Collections.singletonList(new KeyValueJsonEntry(StringDecoder.decodeString(""), EmulatorIndicators.hardwareParts[0])), check.events);
    }

    @Test
    public void levelZeroRecordsButSendsNoBroadcast() {
        ShadowBuild.setBrand(EmulatorIndicators.brandParts[0]);
        ClientOptions options = Host.options();
        // A level of 0 still runs the check, since the result below is set, but the notification
        // list for this key stays empty.
        options.levels.statusValue = 0;
        Host.start(options);

        assertEquals(EventKind.Level.COMPROMISED, Host.result(BaseStatusCheck.TYPE_KEY));
        assertTrue(notificationsOf(BaseStatusCheck.STATUS_KEY).isEmpty());
    }

    @Test
    public void aDeviceRuleMatchIsRecordedWithoutBroadcast() throws Exception {
        ShadowBuild.setDevice(EncodedStrings.decode("1E70145A9FC797D9"));
        Host.start(Host.options());

        assertEquals(EventKind.Level.COMPROMISED, Host.result(BaseStatusCheck.TYPE_KEY));
        assertTrue(notificationsOf(BaseStatusCheck.STATUS_KEY).isEmpty());
        // A new DeviceRuleSet reads the current Build values, so get(0) is the rule the device
        // value set above matched.
        DeviceRuleSet.DeviceRule rule = new DeviceRuleSet().getMatchingRules().get(0);
        assertEquals(Build.DEVICE, rule.toJson().getString(DeviceRuleSet.DeviceRule.KEY_DEVICE));
    }

    @Test
    public void aHookingPackageGivesTheHookingVerdict() {
        SdkManager first = Host.start(Host.options());
        // The first start only supplies a reporter, flags and notifier for a HookDetector, whose
        // decodeString gives the package name to install.
        String hookPackage = new HookDetector(first.analyzer.reporter, first.cacheManager.getFlags(), first.analyzer.notifier)
                .decodeString(HookDetector.PACKAGE_NAME_A);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = hookPackage;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = hookPackage;
        shadowOf(Host.app().getPackageManager()).installPackage(packageInfo);

        // The second start runs the checks with the package installed; start clears the
        // notifications left by the first run.
        SdkManager sdkManager = Host.start(Host.options());

        assertEquals(EventKind.Level.COMPROMISED, Host.result(BaseSwitchTask.SETTING_KEY));
        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.SWITCH));
        assertEquals(Collections.singletonList(BaseSwitchTask.SETTING_KEY), notificationsOf(BaseSwitchTask.SETTING_KEY));
    }

    @Test
    public void theSameEventsFoundTwiceAreNotFlushedTwice() {
        SdkManager sdkManager = Host.start(Host.options());
        EmulatorCheck check = new EmulatorCheck(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier);

        check.addEvent("type", "one");
        // The first flush with events stores them as lastEvents.
        check.flushIfChanged("check", null);
        List<JsonWritable> flushed = check.lastEvents;
        check.addEvent("type", "one");
        check.flushIfChanged("check", null);
        // Identical content a second time leaves lastEvents as the same object, so nothing new was
        // flushed.
        assertSame(flushed, check.lastEvents);
        check.addEvent("type", "two");
        check.flushIfChanged("check", null);
        // Different content replaces lastEvents with a new list.
        assertNotSame(flushed, check.lastEvents);
        // The events list is emptied after each flush call, whether or not anything was sent.
        assertTrue(check.events.isEmpty());
    }

    @Test
    public void aDeviceRuleMatchesOnlyWhenEveryFieldItSetsMatches() {
        DeviceRuleSet.DeviceRule productAndRelease = rule("robo", null, Build.VERSION.RELEASE);
        // The product still matches, but release must be equal, so appending "0" makes the whole
        // rule fail.
        DeviceRuleSet.DeviceRule productButNotRelease = rule("robo", null, Build.VERSION.RELEASE + "0");
        assertTrue(productAndRelease.matchesAllFields());
        assertFalse(productButNotRelease.matchesAllFields());
        // product is a substring test, device an exact one
        assertTrue(rule(null, Build.DEVICE, null).matchesAllFields());
        // "robo" passes the product test above but fails as a device value.
        assertFalse(rule(null, "robo", null).matchesAllFields());
    }

    private static DeviceRuleSet.DeviceRule rule(String product, String device, String release) {
        // Every other field stays null, and the true results above show that a null field is not
        // tested.
        return new DeviceRuleSet.DeviceRule(product, null, null, null, device, null, release, null, "rule");
    }

    private static List<String> notificationsOf(String message) {
        // retainAll on a copy keeps duplicates and leaves the shared list untouched, so the size
        // counts broadcasts of this message.
        List<String> found = new java.util.ArrayList<>(Host.notifications);
        found.retainAll(Collections.singleton(message));
        return found;
    }
}
