/*
 * Robolectric tests that set up the installer, package names or signatures and then start the
 * library through Host. They check the recorded verdict level, a flag bit and whether a
 * notification was sent. Some tests also build a second checker on the started SdkManager's
 * reporter, flags and notifier. This lets them call one check at a time and inspect the events it
 * records. After each test the values set on Natives.a are cleared, so a token or hash set by one
 * test cannot reach the next.
 */
package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.aheaditec.talsec_security.security.Natives;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import r1.ClientOptions;

/**
 * App integrity (IntegrityChecker), install source (LaunchChecker) and the reflective check
 * (RootCheckTask).
 */
@RunWith(RobolectricTestRunner.class)
public class AppIntegrityTest {
    /**
     * startInstalledBy adds this to storePrefixes, so an installer such as com.example.store.app
     * counts as a known store.
     */
    private static final String STORE = "com.example.store";

    /**
     * Runs after every test, so a nativeToken or hashValue set in one test does not carry over.
     */
    @After
    public void clearNativeAnswers() {
        Natives.a.nativeToken = null;
        Natives.a.hashValue = null;
    }

    /**
     * An installer under the configured store gives a CLEAN verdict, sets the E bit and sends no
     * notification for the event.
     */
    @Test
    public void anInstallerFromAConfiguredStorePassesTheSourceCheck() {
        SdkManager sdkManager = startInstalledBy(STORE + ".app");

        assertEquals(EventKind.Level.CLEAN, Host.result(VerdictReporter.CHECK_KEY));
        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.E));
        assertFalse(Host.notifications.contains(VerdictReporter.EVENT_NAME));
    }

    /**
     * An unknown installer gives COMPROMISED, leaves E clear and is notified. A fresh checker then
     * records exactly one event, which pairs the encoded key with the installer name.
     */
    @Test
    public void anUnknownInstallerIsRecordedClearedAndNotified() {
        SdkManager sdkManager = startInstalledBy("org.unknown.installer");

        assertEquals(EventKind.Level.COMPROMISED, Host.result(VerdictReporter.CHECK_KEY));
        assertFalse(Host.bit(sdkManager, DetectionFlags.KeyType.E));
        assertTrue(Host.notifications.contains(VerdictReporter.EVENT_NAME));

        LaunchChecker checker = launchChecker(sdkManager);
        assertFalse(checker.validateCurrentSource());
        assertEquals(Collections.singletonList(new KeyValueJsonEntry(
                StringDecoder.decodeString("0E730E5098DA9BC232C03C2A18AFC09F35005605D0409EB1A271144F"), "org.unknown.installer")), checker.events);
    }

    @Test
    public void theStorePrefixesAreTheBuiltInAndTheConfiguredOnes() {
        // With no installer, the two built-in prefixes and the configured one each pass and null
        // fails. Only one event is recorded across the four calls.
        LaunchChecker checker = launchChecker(startInstalledBy(null));

        assertTrue(checker.validateSource(LaunchChecker.packagePrefix + ".app"));
        assertTrue(checker.validateSource(LaunchChecker.secondaryPrefix + ".app"));
        assertTrue(checker.validateSource(STORE + ".app"));
        assertFalse(checker.validateSource(null));
        assertEquals(1, checker.events.size());
    }

    /**
     * With STORE as installer the check passes until a native token is set. It then fails and
     * stores the token as its first event's value.
     */
    @Test
    public void onlyANativeTokenFailsTheInstallerCheck() {
        LaunchChecker checker = launchChecker(startInstalledBy(STORE));
        assertTrue(checker.checkInstaller(Host.app()));
        Natives.a.nativeToken = "token";

        assertFalse(checker.checkInstaller(Host.app()));
        assertEquals("token", ((KeyValueJsonEntry) checker.events.get(0)).value);
    }

    /**
     * One arbitrary signature, a foreign allowed package, a hash that cannot match and an
     * installer value together make the integrity check report COMPROMISED.
     */
    @Test
    public void theIntegrityCheckRecordsPackageNameAndInstallerValueAsEvents() {
        Application app = Host.app();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0102")};
        ClientOptions options = new ClientOptions(new String[]{"com.example.other"}, new String[]{"hash"});
        options.installer = "sideloaded";
        SdkManager sdkManager = Host.start(options);

        assertEquals(EventKind.Level.COMPROMISED, Host.result(BaseToggleTask.TAG_KEY));
        // the digest's algorithm name is hidden, so the signature check fails and sets GRANTED
        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.GRANTED));
        assertTrue(Host.notifications.contains(BaseToggleTask.SETTING_KEY));

        // These checks return true on a failure. The app's own package is not the allowed
        // com.example.other, and any installer value fails.
        IntegrityChecker checker = new IntegrityChecker(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(),
                sdkManager.analyzer.notifier, SecurityContext.instance.getDeviceInfo(), ConfigFactory.create(options));
        assertTrue(checker.checkPackageName(app, app.getPackageName()));
        assertFalse(checker.checkPackageName(app, "com.example.other"));
        assertTrue(checker.checkInstaller());
        // the native helper finds nothing, so neither native check fails
        assertFalse(checker.checkInstallerSource(app));
        assertFalse(checker.checkStoreInstaller(app));
        // Only the two failing checks add events, in call order: the package name first, then the
        // installer value.
        assertEquals(2, checker.events.size());
        assertEquals(app.getPackageName(), ((KeyValueJsonEntry) checker.events.get(0)).value);
        assertEquals("sideloaded", ((KeyValueJsonEntry) checker.events.get(1)).value);
    }

    @Test
    public void noSignerOrSeveralSignersFailTheSignatureCheck() {
        SdkManager sdkManager = Host.start(Host.options());
        IntegrityChecker checker = new IntegrityChecker(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(),
                sdkManager.analyzer.notifier, SecurityContext.instance.getDeviceInfo(), ConfigFactory.create(Host.options()));

        // True means failure, both for an empty array and for two signers.
        assertTrue(checker.checkSignatures(new Signature[0]));
        assertTrue(checker.checkSignatures(new Signature[]{new Signature("01"), new Signature("02")}));
    }

    @Test
    public void theReflectiveCheckRecordsACleanVerdict() {
        SdkManager sdkManager = Host.start(Host.options());
        RootCheckTask task = new RootCheckTask(sdkManager.analyzer.reporter, sdkManager.analyzer.notifier);

        // The check finds no root access, and running it records CLEAN under
        // ResultReporter.KEY_STATUS.
        assertFalse(task.checkRootAccess(Host.app()));
        task.execute(Host.app());
        assertEquals(EventKind.Level.CLEAN, Host.result(ResultReporter.KEY_STATUS));
    }

    /**
     * The installer is set before Host.start, so the checks started there already see it.
     */
    private static SdkManager startInstalledBy(String installer) {
        Application app = Host.app();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        ClientOptions options = Host.options();
        options.storePrefixes = new String[]{STORE};
        return Host.start(options);
    }

    /**
     * A fresh LaunchChecker on the started library's reporter, flags and notifier, so its events
     * hold only what this checker records.
     */
    private static LaunchChecker launchChecker(SdkManager sdkManager) {
        return new LaunchChecker(sdkManager.analyzer.reporter, sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier,
                SecurityContext.instance.getDeviceInfo());
    }
}
