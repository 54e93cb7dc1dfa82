/*
 * Tests of the screen lock, biometric and device key probes. Shadows of KeyguardManager and
 * BiometricManager set the device state before Host.start, and the flag bits and notifications are
 * read afterwards. FakeKey records each KeyManager call, so the tests can assert the exact order
 * ProbeRunner uses. The last test feeds SecureKeyStore anonymous KeyStore objects whose provider
 * name it chooses.
 */
package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricManager;

import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * Screen lock (ProbeRunner), device keys and the biometric state (ServiceStateChecker).
 */
@RunWith(RobolectricTestRunner.class)
public class KeysSensorsTest {

    @Test
    public void noSecureLockAndNoBiometricsClearTheirBitsAndNotify() {
        // The keyguard is left insecure here, and biometrics are set to fail, so both probes fail.
        biometrics(false);
        SdkManager sdkManager = Host.start(Host.options());

        assertFalse(Host.bit(sdkManager, DetectionFlags.KeyType.SAFE));
        assertFalse(Host.bit(sdkManager, DetectionFlags.KeyType.TOGGLE_STATE));
        // containsAll ignores order and any other messages in the list.
        assertTrue(Host.notifications.containsAll(Arrays.asList(CheckBase.safeResultKey, ToggleBase.LOG_TAG)));
    }

    @Test
    public void aSecureLockAndEnrolledBiometricsSetTheirBitsSilently() {
        secureDevice();
        biometrics(true);
        SdkManager sdkManager = Host.start(Host.options());

        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.SAFE));
        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.TOGGLE_STATE));
        // Probes that pass set their bits but send no notification.
        assertFalse(Host.notifications.contains(CheckBase.safeResultKey));
        assertFalse(Host.notifications.contains(ToggleBase.LOG_TAG));
    }

    @Test
    public void onlyCode7779IsADetectionAndThenTheKeyIsMadeAgain() {
        secureDevice();
        SdkManager sdkManager = Host.start(Host.options());
        // ProbeRunner is built by hand so that a fake key can stand in for a real keystore entry.
        ProbeRunner runner = new ProbeRunner(new KeyguardChecker(Host.app()), sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier);

        // A failure code of -7778 is not the detection code: only getKey is called, with no delete
        // or re-creation after it.
        FakeKey otherFailure = new FakeKey(-7778, true);
        runner.runProbe(otherFailure);
        assertFalse(Host.bit(sdkManager, DetectionFlags.KeyType.DETECTED));
        assertEquals(Arrays.asList("getKey"), otherFailure.calls);

        FakeKey invalidated = new FakeKey(-7779, true);
        runner.runProbe(invalidated);
        // The bit and the notification are checked only after the main looper has run the posted
        // work.
        Host.idle();
        assertTrue(Host.bit(sdkManager, DetectionFlags.KeyType.DETECTED));
        // getKey fails with -7779, hasKey finds the key and it is deleted, hasKey then finds
        // nothing, and createKey makes it again.
        assertEquals(Arrays.asList("getKey", "hasKey", "deleteKey", "hasKey", "createKey"), invalidated.calls);
        assertTrue(Host.notifications.contains(CheckBase.detectedResultKey));
    }

    @Test
    public void anInsecureDeviceIsNoDetectionAndAMissingKeyIsMade() {
        // secureDevice is not called, so the keyguard reports no secure lock.
        SdkManager sdkManager = Host.start(Host.options());
        ProbeRunner runner = new ProbeRunner(new KeyguardChecker(Host.app()), sdkManager.cacheManager.getFlags(), sdkManager.analyzer.notifier);

        FakeKey key = new FakeKey(-7779, false);
        runner.runProbe(key);
        // On an insecure device runProbe touches the key not at all, even with the detection code.
        assertTrue(key.calls.isEmpty());
        runner.cleanupProbe(key);
        // cleanupProbe finds no key, so it creates one without deleting anything first.
        assertEquals(Arrays.asList("hasKey", "createKey"), key.calls);
    }

    @Test
    public void theKeyManagerTakesOnlyKeyStoresOfItsProvider() {
        SecureKeyStore.KeySpec spec = new SecureKeyStore.KeySpec("alias", 3, "AES", 1, "GCM", "NoPadding");
        KeyStore own = keyStoreOf(KeyStoreManager.PROVIDER_NAME);

        // When the provider name matches, the given KeyStore object is kept as it is.
        assertSame(own, new SecureKeyStore(spec, own).keyStore);
        try {
            // A store from any other provider is refused with IllegalArgumentException.
            new SecureKeyStore(spec, keyStoreOf("Other"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static KeyStore keyStoreOf(String providerName) {
        // Anonymous subclasses reach the protected constructors of KeyStore and Provider, so only
        // the provider name is set here.
        return new KeyStore(null, new Provider(providerName, "1", "") {
        }, "test") {
        };
    }

    private static void biometrics(boolean enrolled) {
        ShadowBiometricManager biometricManager = Shadow.extract(Host.app().getSystemService(BiometricManager.class));
        // The shadow decides what canAuthenticate reports to the biometric probe.
        biometricManager.setCanAuthenticate(enrolled);
    }

    private static void secureDevice() {
        shadowOf(Host.app().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    // a key whose getKey fails with the given code
    private static final class FakeKey implements KeyManager {
        final int code;
        final List<String> calls = new ArrayList<>();
        /**
         * deleteKey and createKey toggle this value, and hasKey and isReady read it.
         */
        boolean present;

        FakeKey(int code, boolean present) {
            this.code = code;
            this.present = present;
        }

        @Override
        public boolean isReady() {
            // isReady records no call, so its use never shows up in calls.
            return present;
        }

        @Override
        public void deleteKey() {
            calls.add("deleteKey");
            present = false;
        }

        @Override
        public void createKey() {
            calls.add("createKey");
            present = true;
        }

        @Override
        public boolean hasKey() {
            calls.add("hasKey");
            return present;
        }

        @Override
        public Key getKey() throws KeyManagerException {
            calls.add("getKey");
            // This always throws, so every probe that uses the key takes its failure path with the
            // given code.
            throw new KeyManagerException(code, null);
        }
    }
}
