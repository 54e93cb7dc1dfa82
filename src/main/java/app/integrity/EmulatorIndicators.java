/*
 * Constant lists of emulator markers: fragments of the Build fields named above each array,
 * directories that emulators create, and system properties. EmulatorCheck reads all of them from
 * here.
 */
package app.integrity;

/**
 * What EmulatorCheck looks for.
 */
public final class EmulatorIndicators {
    // Build.BRAND
    public static final String[] brandParts = {"generic", "generic_x86", "TTVM"};

    // Build.DEVICE
    public static final String[] deviceParts = {"generic", "vbox86p", "emu64"};

    // Build.FINGERPRINT
    public static final String[] fingerprintParts = {"generic/sdk", "generic_x86/sdk", "vbox86p"};

    // Build.HARDWARE
    public static final String[] hardwareParts = {"goldfish", "ranchu", "vbox86"};

    // Build.MANUFACTURER
    public static final String[] manufacturerParts = {"Genymotion", "MIT"};

    // Build.MODEL
    public static final String[] modelParts = {"google_sdk", "Emulator", "Android SDK built for x86"};

    // Build.PRODUCT
    public static final String[] productParts = {"sdk_google", "google_sdk", "sdk_x86", "vbox86p", "sdk_gphone"};

    // directories that emulators have
    public static final String[] emulatorDirs = {"/sys/qemu_trace", "/sys/module/goldfish_audio", "/sys/module/goldfish_sync"};

    /**
     * Each entry follows PropertyCheck's rule. A null values array means the property counts when
     * it is set at all, so the three qemu entries give no values. ro.kernel.qemu counts only when
     * it is 1, and ro.hardware only when it is goldfish or ranchu.
     */
    public static final PropertyCheck[] properties = {
            new PropertyCheck("init.svc.qemud", null),
            new PropertyCheck("init.svc.qemu-props", null),
            new PropertyCheck("qemu.hw.mainkeys", null),
            new PropertyCheck("ro.kernel.qemu", new String[]{"1"}),
            new PropertyCheck("ro.hardware", new String[]{"goldfish", "ranchu"}),
    };
}
