/*
 * Looks for emulator signs and passes the outcome as a DeviceVerdict to applyResult through
 * timedRun. Build fields are matched by substring against the lists in EmulatorIndicators,
 * emulator directories are probed on disk, telephony values are compared when a TelephonyManager
 * is available, and system properties are queried through ShellExec. Each hit records an event.
 * The three verdict flags come from the build and file checks, the telephony check and the
 * property check, each negated so that true means no sign was found.
 */
package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;

public class EmulatorCheck extends BaseStatusCheck {

    public EmulatorCheck(SecurityReporter reporter, BitFlags flags, ResultCallback callback) {
        super(reporter, flags, callback);
    }

    public void performChecks(Context context) {
        // The Task runs under timedRun, and its verdict goes to applyResult in BaseStatusCheck.
        super.applyResult(timedRun(new Task() {
            @Override
            public DeviceVerdict run() {
                // run all build-property checks but use non-short-circuiting |
                boolean isCompromised = checkProduct();
                // Within each helper the loop stops at the first matching part, so each field logs
                // at most one event.
                isCompromised |= checkManufacturer();
                isCompromised |= checkBrand();
                isCompromised |= checkDevice();
                isCompromised |= checkModel();
                isCompromised |= checkHardware();
                isCompromised |= checkFingerprint();
                isCompromised |= checkEmulatorFiles();

                // telephony checks return false if no manager is available
                boolean telephonyMatch = checkTelephony(context);

                // The property check runs whatever the earlier results were; a rule match below
                // can still force it to true.
                boolean propertyMatch = checkSystemProperties();

                // rule-based device checks via DeviceRuleSet
                DeviceRuleSet ruleSet = new DeviceRuleSet();
                // Only the first matching rule is reported, both as a description event and as
                // JSON.
                List<DeviceRuleSet.DeviceRule> ruleMatches = ruleSet.getMatchingRules();
                if (!ruleMatches.isEmpty()) {
                    addEvent(decodeString(""), ruleMatches.get(0).description);
                    addJson(xorDecode(hexToBytes("")), ruleMatches.get(0).toJson());

                    // The outcome of this comparison decides where the rule match counts: toward
                    // propertyMatch when it holds, otherwise toward isCompromised.
                    if (StringChecks.equalsDecoded("", xorDecode(hexToBytes("")))) {
                        propertyMatch = true;
                    } else {
                        isCompromised = true;
                    }
                }

                // Each flag is inverted, so true in a slot means that category found nothing; for
                // example, a brand hit with no telephony or property hit gives (false, true,
                // true).
                return new DeviceVerdict(!isCompromised, !telephonyMatch, !propertyMatch);
            }
        }));
    }

    /**
     * Returns on the first listed part contained in Build.BRAND and records that part, so the
     * order of brandParts decides which part is logged.
     */
    public final boolean checkBrand() {
        for (String part : EmulatorIndicators.brandParts) {
            if (Build.BRAND.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final boolean checkVoiceMail(TelephonyManager tm) {
        // containsValue treats a null voicemail number as no match, since TelephonyManager getters
        // can return null.
        if (containsValue(tm.getVoiceMailNumber(), decodeString(""))) {
            addEvent(xorDecode(hexToBytes("")), tm.getVoiceMailNumber());
            return true;
        }
        return false;
    }

    /**
     * A null haystack gives false instead of throwing.
     */
    public final boolean containsValue(String haystack, String needle) {
        if (haystack == null) return false;
        return haystack.contains(needle);
    }

    /**
     * Uses the same first-match pattern as checkBrand, applied to Build.DEVICE.
     */
    public final boolean checkDevice() {
        for (String part : EmulatorIndicators.deviceParts) {
            if (Build.DEVICE.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    public final boolean checkFingerprint() {
        for (String part : EmulatorIndicators.fingerprintParts) {
            if (Build.FINGERPRINT.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    public final boolean checkHardware() {
        for (String part : EmulatorIndicators.hardwareParts) {
            if (Build.HARDWARE.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    public final boolean checkManufacturer() {
        for (String part : EmulatorIndicators.manufacturerParts) {
            if (Build.MANUFACTURER.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    public final boolean checkModel() {
        for (String part : EmulatorIndicators.modelParts) {
            if (Build.MODEL.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    public final boolean checkProduct() {
        for (String part : EmulatorIndicators.productParts) {
            if (Build.PRODUCT.contains(part)) {
                addEvent(decodeString(""), part);
                return true;
            }
        }
        return false;
    }

    // looks up every property entry and compares the result with the entry's values
    public final boolean checkSystemProperties() {
        // Results are combined with |=, so every entry is queried and every match is logged, even
        // after an earlier hit.
        boolean hasEmulatorProperty = false;

        for (PropertyCheck entry : EmulatorIndicators.properties) {
            // The command is a fixed prefix followed by the property name; a null result skips the
            // entry.
            String property = ShellExec.execSafely(decodeString("") + entry.name);

            if (property != null) {
                // An entry without a values list counts as matched on any non-empty output; an
                // entry with values needs an exact match with one of them.
                hasEmulatorProperty |= entry.values == null ? checkPropertyPresence(entry, property) : checkPropertyValues(entry, property);
            }
        }

        return hasEmulatorProperty;
    }

    public final boolean checkEmulatorFiles() {
        for (String path : EmulatorIndicators.emulatorDirs) {
            File file = new File(path);
            try {
                // Only an existing directory counts, not a plain file at that path; a
                // SecurityException on one path is ignored and the next path is tried.
                if (file.exists() && file.isDirectory()) {
                    addEvent(decodeString(""), decodeString(""));
                    return true;
                }
            } catch (SecurityException e) {
            }
        }
        return false;
    }

    @Override
    public void execute(Context context) {
        performChecks(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final boolean checkLine1Number(TelephonyManager tm) {
        if (containsValue(tm.getLine1Number(), decodeString(""))) {
            addEvent(xorDecode(hexToBytes("")), tm.getLine1Number());
            return true;
        }
        return false;
    }

    public final boolean checkPropertyValues(PropertyCheck check, String value) {
        boolean hasEmulator = false;

        for (String prop : check.values) {
            // The loop goes on after a hit, so a value listed twice in check.values is logged
            // twice.
            if (value.equals(prop)) {
                addEvent(decodeString(""), check.name + xorDecode(hexToBytes("")) + value);
                hasEmulator = true;
            }
        }

        return hasEmulator;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final boolean checkTelephony(Context context) {
        TelephonyManager tm = getTelephonyManager(context);

        // With no manager, telephony counts as clean.
        if (tm == null) {
            return false;
        }

        // The || short-circuits, so checking stops at the first hit and at most one telephony
        // event is logged.
        return checkLine1Number(tm) || checkSubscriberId(tm) || checkSimSerial(tm) || checkVoiceMail(tm);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final boolean checkSimSerial(TelephonyManager tm) {
        if (containsValue(tm.getSimSerialNumber(), decodeString(""))) {
            addEvent(xorDecode(hexToBytes("")), tm.getSimSerialNumber());
            return true;
        }
        return false;
    }

    public final boolean checkPropertyPresence(PropertyCheck check, String value) {
        if (!value.isEmpty()) {
            addEvent(decodeString(""), check.name);
            return true;
        }
        return false;
    }

    public final TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager tm = null;

        // A manager is returned only below Android Q and only when the permission is granted, so
        // on Q and later the telephony checks never run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkSelfPermission(decodeString("")) == PackageManager.PERMISSION_GRANTED) {
            tm = (TelephonyManager) context.getSystemService(xorDecode(hexToBytes("")));
        }

        return tm;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final boolean checkSubscriberId(TelephonyManager tm) {
        if (containsValue(tm.getSubscriberId(), decodeString(""))) {
            addEvent(xorDecode(hexToBytes("")), tm.getSubscriberId());
            return true;
        }
        return false;
    }
}
