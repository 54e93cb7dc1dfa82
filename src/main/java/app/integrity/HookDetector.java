/*
 * Runs a set of device and process integrity checks and folds them into one timed DeviceVerdict:
 * installed package names, three native checks, an optional dex plugin in app storage, the current
 * call stack, and paths mapped into this process. Checks that return byte arrays use the shared
 * MARKER_RESULT and EMPTY_RESULT arrays as sentinels compared by reference. Findings are recorded
 * through log, which forwards to the inherited addEvent. Target names are kept XOR-encoded and
 * decoded with XOR_KEY on each use. execute calls runChecks, which times buildResult and hands the
 * verdict to the superclass's applyResult.
 */
package app.integrity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class HookDetector extends BaseSwitchTask {

    public static final String LOG_TAG2 = StringDecoder.decode("1875045595E08CCA30C721360AB8C4");
    public static final String SCAN_TAG = StringDecoder.decodeParsed(StringDecoder.parse("1F7815539DC7ABC332DE102024B9CB80180F4626DE5CBE92B862134FA17A79A41E700E4487"));
    public static final String ROOT_TAG = StringDecoder.decodeParsed(StringDecoder.parse("1875045595FD99DF3ADA10090EAFC99C3D12"));
    public static final String PROC_TAG = StringDecoder.decodeParsed(StringDecoder.parse("1875045595F58ACA3EC9022B19B0D2"));
    public static final String DEX_TAG = StringDecoder.decodeParsed(StringDecoder.parse("126E394691C09DCF05C9073702B4CFB22F004B00DE4CA1BB"));
    public static final String DEX_FILE_PATH = StringDecoder.decodeParsed(StringDecoder.parse("546E18458AD6958435DE14290EACCE81324E7A1CD05DA8BA95711E4EA25639831A6F"));
    public static final String CLOSE_TAG = StringDecoder.decodeParsed(StringDecoder.parse("18710E459BE08CD936CD18"));
    public static final String PACKAGE_TAG = StringDecoder.decodeParsed(StringDecoder.parse("0E730C578DD8ABDF21C51B23"));

    public static final String CLASS_NAME = HookDetector.class.getSimpleName();
    // Placeholder: supply the real decoding key here.
    public static final byte[] XOR_KEY = "XOR_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    /**
     * Sentinel returned by byte-array checks on a hit; callers test it with ==, so a check must
     * return this very array, not a copy.
     */
    public static final byte[] MARKER_RESULT = new byte[]{-125, 123, -101, 11};
    /**
     * Sentinel for no hit; its length of 5 also sets the range of randomSkip's draw.
     */
    public static final byte[] EMPTY_RESULT = new byte[]{-79, 72, -126, 29, -32};
    public static final byte[] PACKAGE_NAME_A = new byte[]{-77, 108, -64, 60, -22, 113, 4, -126, -94, 4, 87, -58, 19, -56, -14, -24, 15, -108, -31, -19, -93, -63, -92, 29, -54, -71, -54, 41, -31, 119, 34, -48};
    public static final byte[] PACKAGE_NAME_B = new byte[]{-76, 102, -125, 96, -10, 114, 7, -34, -86, 1, 29, -57, 9, -61, -27, -78, 5, -123, -6, -5};
    public static final byte[] STACK_CLASS = new byte[]{-76, 102, -125, 96, -28, 125, 22, -34, -84, 3, 87, -102, 21, -49, -30, -93, 5, -118, -17, -14, -24, -54, -7, 90, -2, -77, -39, 39, -7, 126, 14, -52, -66, 125};
    public static final byte[] HOOK_OWNER_CLASS = new byte[]{-76, 102, -125, 96, -10, 114, 7, -34, -86, 1, 29, -57, 9, -61, -27, -78, 5, -123, -6, -5, -24, -24, -39, 80, -106};
    public static final byte[] HOOK_METHOD = new byte[]{-66, 103, -104, 33, -18, 118, 22};
    public static final byte[] DEX_ENTRY_CLASS = new byte[]{-77, 108, -64, 60, -22, 113, 4, -126, -94, 4, 87, -58, 19, -56, -14, -24, 15, -108, -31, -19, -93, -63, -92, 44, -44, -91, -51, 45, -23, 89, 53, -53, -77, 110, -117};
    public static final byte[] TARGET_METHOD_B = new byte[]{-70, 104, -121, 32};
    public static final byte[] TARGET_METHOD_C = new byte[]{-65, 104, -128, 42, -23, 118, 58, -61, -84, 1, 86, -48, 49, -60, -30, -82, 24, -128};
    public static final byte[] MAPS_FRAGMENT = new byte[]{-113, 121, -127, 61, -32, 119, 48, -34, -86, 14, 84, -47, 82, -53, -9, -76};

    public static final byte[] MARK_E = new byte[]{-74};
    public static final byte[] MARK_F = new byte[]{-75};
    public static final byte[] MARK_G = new byte[]{-76};
    public static final byte[] MARK_H = new byte[]{-77};
    public static final byte[] MARK_I = new byte[]{-78};
    public static final byte[] MARK_J = new byte[]{-79};
    public static final byte[] MARK_K = new byte[]{-80};
    public static final byte[] MARK_L = new byte[]{-65};
    public static final byte[] MARK_M = new byte[]{-66};
    public static final byte[] MARK_N = new byte[]{-67};
    public static final byte[] MARK_O = new byte[]{-68};
    public static final byte[] MARK_P = new byte[]{-89, 107, -123, 42, -29, 33};
    public static final byte[] MARK_Q = new byte[]{-83};
    public static final byte[] MARK_R = new byte[]{-82};

    public HookDetector(SecurityReporter securityReporter, BitFlags featureFlags, ResultCallback logSink) {
        super(securityReporter, featureFlags, logSink);
    }

    /**
     * Uses non-short-circuit | so every check runs and logs its events even after an earlier hit.
     * The first flag is true only when none of the package scan, the three native checks and the
     * dex plugin reported a hit; the second only when none of the stack, signature and maps checks
     * did.
     */
    private DeviceVerdict buildResult(Context context) {
        return new DeviceVerdict(
                !(scanInstalledPackages(context) == MARKER_RESULT |
                        checkNativeHook() |
                        checkNativeTamper() |
                        checkNativeRoot() |
                        checkDexPlugin(context) == MARKER_RESULT),
                !(((checkStackTrace() == MARKER_RESULT) | (loadBlockedSignature(context) == MARKER_RESULT)) |
                        (checkProcMaps() == MARKER_RESULT))
                , true);
    }

    public final byte[] loadBlockedSignature(Context context) {
        return EMPTY_RESULT;
    }

    public final byte[] checkStackTrace() {
        byte[] result = EMPTY_RESULT;
        String stackClass = decodeString(STACK_CLASS);
        try {
            // The index is always negative, so the stack trace of the thrown exception is inspected.
            result = new byte[]{EMPTY_RESULT[MARKER_RESULT.length + 1 - EMPTY_RESULT.length * MARKER_RESULT.length],
                    EMPTY_RESULT[MARKER_RESULT.length + 1 - EMPTY_RESULT.length * MARKER_RESULT.length],
                    EMPTY_RESULT[MARKER_RESULT.length + 1 - EMPTY_RESULT.length * MARKER_RESULT.length]};
        } catch (final Exception exception) {
            // Counts frames of the decoded class; each frame also passes through the three
            // filters, any of which can switch result to MARKER_RESULT, and once set it stays.
            int eventCount = 0;
            StackTraceElement[] stackTraceElements = exception.getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                if (element.getClassName().equals(stackClass)) {
                    eventCount += 1;
                    result = markRepeatedHit(result, eventCount);
                }
                result = filterHookClass(result, element);
                result = filterTargetMethodB(result, element);
                result = filterTargetMethodC(result, element);
            }
        }
        return result;
    }

    public final byte[] checkDexPlugin(Context context) {
        byte[] result = EMPTY_RESULT;
        try {
            // Only the app's own files are looked at: shared storage can be written by any app.
            File dexFile = new File(context.getFilesDir(), new File(StringDecoder.decode("546E18458AD6958435DE14290EACCE81324E7A1CD05DA8BA95711E4EA25639831A6F")).getName());
            if (dexFile.exists()) {
                // Private directory that receives the loader's optimized output.
                File optimizedDirectory = context.getDir(StringDecoder.decode("1F7819"), Context.MODE_PRIVATE);
                DexClassLoader loader = new DexClassLoader(dexFile.getPath(),
                        optimizedDirectory.getPath(),
                        null,
                        ClassLoader.getSystemClassLoader());
                Class<?> entryClass = loader.loadClass(decodeString(DEX_ENTRY_CLASS));
                Method method = entryClass.getDeclaredMethod(StringDecoder.decode("1C78156E8EDC8BCE37FA103618B2CE9D"));
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                // invoke(null) requires a static no-argument method; a non-null return counts as a
                // hit, and the method is invoked again to build the log text.
                if (method.invoke(null) != null) {
                    log(StringDecoder.decode("126E394691C09DCF05C9073702B4CFB22F004B00DE4CA1BB"),
                            StringDecoder.decode("3D7214589A93A0DB3CDF10204BADC4812A084D029F") + method.invoke(null).toString());
                    result = MARKER_RESULT;
                }
            }
        } catch (final Exception exception) {
            // Any failure here, such as a missing class or method, is logged and leaves
            // EMPTY_RESULT, so it never counts as a hit.
            logException(StringDecoder.decode("126E394691C09DCF05C9073702B4CFB22F004B00DE4CA1BB"), exception);
        }
        return result;
    }

    public final byte[] checkProcMaps() {
        BufferedReader reader = null;
        byte[] result = EMPTY_RESULT;
        try {
            String pathPrefix = StringDecoder.decode("546D13599D9C");
            String pathSuffix = StringDecoder.decode("547000468D");
            int pid = Process.myPid();
            // Path is the decoded prefix, this process id and the decoded suffix, so each process
            // reads its own file.
            String fullPath = pathPrefix + pid + pathSuffix;
            reader = new BufferedReader(new FileReader(fullPath));
            String zip = StringDecoder.decode("556E0E");
            String oat = StringDecoder.decode("55770044");
            String line;
            Set<String> libs = new HashSet<>();
            while ((line = reader.readLine()) != null) {
                // Only lines ending in either decoded suffix are kept, and the path is the text
                // after the last space; the set drops duplicate paths.
                if (line.endsWith(zip) || line.endsWith(oat)) {
                    libs.add(line.substring(line.lastIndexOf(' ') + 1));
                }
            }
            result = findSuspiciousLibs(libs);
        } catch (final Exception exception) {
            logException(StringDecoder.decode("1F7815539DC7ABC332DE102024B9CB80180F4626DE5CBE92B862134FA17A79A41E700E4487"), exception);
        } finally {
            // Runs on success and on failure; reader stays null if opening fails, and closeQuietly
            // accepts null.
            closeQuietly(reader);
        }
        return result;
    }

    public final byte[] findSuspiciousLibs(Set<String> libs) {
        byte[] result = EMPTY_RESULT;
        String hookPackage = decodeString(PACKAGE_NAME_B);
        String mapsPattern = decodeString(MAPS_FRAGMENT);
        // Each path is tested against both decoded names independently, so one path can log twice;
        // result never reverts once set.
        for (String path : libs) {
            if (hookPackage != null && path.contains(hookPackage)) {
                log(StringDecoder.decode("1F7815539DC7ABC332DE102024B9CB80180F4626DE5CBE92B862134FA17A79A41E700E4487"),
                        StringDecoder.decodeParsed(StringDecoder.parse("286803458AC199DF368C062C0AA9C497790E4006DA4DB9FEB16C0244A10937")) + path);
                result = MARKER_RESULT;
            }
            if (mapsPattern != null && path.contains(mapsPattern)) {
                log(StringDecoder.decode("1F7815539DC7ABC332DE102024B9CB80180F4626DE5CBE92B862134FA17A79A41E700E4487"),
                        StringDecoder.decodeParsed(StringDecoder.parse("236D0E459BD7D8E112FE55")) + path);
                result = MARKER_RESULT;
            }
        }
        return result;
    }

    public final boolean checkNativeRoot() {
        // The hit is recorded as an event before returning true, so the report carries it even
        // though only the boolean feeds the verdict.
        if (NativeSecurityChecks.isRooted()) {
            addEvent(StringDecoder.decode("1A6F04708CDA9CCA1FC517360AA9C8962A254718DA4DB9BBB3"), StringDecoder.decodeParsed(StringDecoder.parse("0F6F1453")));
            return true;
        }
        return false;
    }

    public final boolean checkNativeHook() {
        if (NativeSecurityChecks.isHooked()) {
            addEvent(StringDecoder.decode("126E274497D799FB21C3162118A8E89D09134D0F"), StringDecoder.decodeParsed(StringDecoder.parse("0F6F1453")));
            return true;
        }
        return false;
    }

    public final boolean checkNativeTamper() {
        if (NativeSecurityChecks.isTampered()) {
            addEvent(StringDecoder.decode("126E274497D799F836DE03211997C8802D044C05D149"), StringDecoder.decodeParsed(StringDecoder.parse("0F6F1453")));
            return true;
        }
        return false;
    }

    public final byte[] scanInstalledPackages(Context context) {
        PackageManager manager = context.getPackageManager();
        byte[] result = EMPTY_RESULT;
        List<String> packageNames = new ArrayList<>(2);
        packageNames.add(decodeString(PACKAGE_NAME_A));
        packageNames.add(decodeString(PACKAGE_NAME_B));
        // Lists every installed application with metadata; each entry is compared with both
        // decoded names.
        List<ApplicationInfo> packages = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        boolean firstMatchUnset = true;
        for (ApplicationInfo information : packages) {
            // A match on either name clears firstMatchUnset before the loop below, so the outcome
            // of randomSkip(false) decides when the loop ends.
            if (information.packageName.equals(packageNames.get(0))) {
                log(StringDecoder.decode("1875045595F58ACA3EC9022B19B0D2"),
                        StringDecoder.decodeParsed(StringDecoder.parse("236D0E459BD7D8CD3CD91B204BB4CFD32D09474CCC57BEAAB26E")));
                firstMatchUnset = false;
            }
            if (information.packageName.equals(packageNames.get(1))) {
                log(StringDecoder.decode("1875045595F58ACA3EC9022B19B0D2"),
                        StringDecoder.decodeParsed(StringDecoder.parse("286803458AC199DF368C132B1EB5C5D3360F0218D74BEDADAE70034FA8")));
                firstMatchUnset = false;
            }
            // Retries until the random check passes.
            while (packageNames.contains(information.packageName)) {
                // With firstMatchUnset false, randomSkip passes when nextInt(5) returns 1 to 4, so
                // each pass succeeds with chance 4 in 5. On success the hit is recorded and
                // firstMatchUnset becomes true; the next matching package sets it false again.
                if (randomSkip(firstMatchUnset) || firstMatchUnset) {
                    result = MARKER_RESULT;
                    firstMatchUnset = !firstMatchUnset;
                    break;
                }
            }
        }
        return result;
    }

    public final byte[] filterHookClass(byte[] previous, StackTraceElement element) {
        byte[] result = previous;
        // Both names are decoded on every frame; a frame counts only when class and method both
        // match.
        String hookClass = decodeString(HOOK_OWNER_CLASS);
        String hookMethod = decodeString(HOOK_METHOD);
        if (element.getClassName().equals(hookClass) && element.getMethodName().equals(hookMethod)) {
            log(StringDecoder.decode("1875045595E08CCA30C721360AB8C4"),
                    StringDecoder.decodeParsed(StringDecoder.parse("13720E5D9BD7D8DE20C51B234B88D4912A15500DCB4B")));
            result = MARKER_RESULT;
        }
        return result;
    }

    public final byte[] filterTargetMethodB(byte[] previous, StackTraceElement element) {
        byte[] result = previous;
        String entryClass = decodeString(DEX_ENTRY_CLASS);
        String targetMethod = decodeString(TARGET_METHOD_B);
        if (element.getClassName().equals(entryClass) && element.getMethodName().equals(targetMethod)) {
            log(StringDecoder.decode("1875045595E08CCA30C721360AB8C4"),
                    StringDecoder.decodeParsed(StringDecoder.parse("236D0E459BD7D8C2208C14271FB2D796")));
            result = MARKER_RESULT;
        }
        return result;
    }

    public final byte[] filterTargetMethodC(byte[] previous, StackTraceElement element) {
        byte[] result = previous;
        String entryClass = decodeString(DEX_ENTRY_CLASS);
        String targetMethod = decodeString(TARGET_METHOD_C);
        if (element.getClassName().equals(entryClass) && element.getMethodName().equals(targetMethod)) {
            log(StringDecoder.decode("1875045595E08CCA30C721360AB8C4"),
                    StringDecoder.decodeParsed(StringDecoder.parse("13720E5D9BD7D8DE20C51B234B83D19C2A0446")));
            result = MARKER_RESULT;
        }
        return result;
    }

    /**
     * Draws from 0 to EMPTY_RESULT.length - 1, that is 0 to 4; returns true for 1 to 4 and only
     * when detected is false.
     */
    public final boolean randomSkip(boolean detected) {
        Random random = new Random();
        int generatedMod = random.nextInt(EMPTY_RESULT.length);
        return generatedMod > 0 && !detected;
    }

    public final String decodeString(final byte[] encoded) {
        final byte[] raw = xorDecode(encoded);
        return new String(raw, StandardCharsets.UTF_8);
    }

    /**
     * The key repeats over the input: byte i uses key byte i % key length, so with a 4-byte key
     * input byte 6 uses key byte 2. Applying the same key twice restores the input.
     */
    public final byte[] xorDecode(final byte[] encoded) {
        final byte[] decoded = new byte[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            decoded[i] = (byte) (encoded[i] ^ XOR_KEY[i % XOR_KEY.length]);
        return decoded;
    }

    public final void closeQuietly(final Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException exception) {
                logException(StringDecoder.decode("18710E459BE08CD936CD18"), exception);
            }
        }
    }

    /**
     * Prefers the exception message and falls back to the simple class name when the message is
     * null, then hands tag and text to onFailure.
     */
    public final void logException(final String message, final Exception exception) {
        String logMessage = exception.getClass().getSimpleName();
        if (exception.getMessage() != null) {
            logMessage = exception.getMessage();
        }
        onFailure(message, logMessage);
    }

    /**
     * Marks only when the count reaches exactly 2; at 3 and beyond the previous result, already
     * MARKER_RESULT, is passed through.
     */
    public final byte[] markRepeatedHit(byte[] result, int eventCount) {
        if (eventCount == 2) {
            log(StringDecoder.decode("1875045595E08CCA30C721360AB8C4"),
                    StringDecoder.decodeParsed(StringDecoder.parse("286803458AC199DF368C1C374BBAC287301747")));
            return MARKER_RESULT;
        }
        return result;
    }

    /**
     * Findings become report events, so they reach the report only when the buffers are flushed.
     */
    public final void log(final String key, final String value) {
        addEvent(key, value);
    }

    public void runChecks(final Context context) {
        // Times the whole buildResult call and passes the stamped verdict to the superclass.
        super.applyResult(timedRun(() -> buildResult(context)));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void execute(Context context) {
        runChecks(context);
    }

}
