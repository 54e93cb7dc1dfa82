/*
 * Runs device environment probes and folds them into a DeviceVerdict of three booleans. The probes
 * cover Build tags, files and directories, shell commands, system properties, native checks,
 * running processes, installed packages, usage stats and a manager-app heuristic. execute calls
 * runDetection, which runs runAllChecks inside timedRun and hands the verdict to applyResult. Each
 * probe returns true on a hit and records it through addEvent or addMessage. Probes taking
 * aggressiveMode match RootIndicators.aggressivePackages and use addMessage when it is true;
 * otherwise they match rootPackages and use addEvent. The verbose flag decides whether the matched
 * name or a fixed decoded string is recorded.
 */
package app.integrity;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class RootDetector extends BaseEnableTask {
    /**
     * Taken from the callback's report and may be null; only the values 2 and 3 add the extra
     * checkSuBinary probe in runAllChecks.
     */
    public final Integer apiLevel;
    /**
     * Copied once from reporter.isEnabled(); when false, findings record a fixed decoded string
     * instead of the matched process, package or command detail.
     */
    public final boolean verbose;


    private DeviceVerdict runAllChecks(Context context, PackageManager packageManager) {
        // Non-short-circuit | makes every probe run and record its own event even after an earlier
        // probe has already hit.
        boolean detected = checkTestKeys() | checkAppSourceDirs(context)
                | checkSystemProperty(StringDecoder.decodeString("09724F459BD08DD936"), StringDecoder.xorDecode(StringDecoder.hexToBytes("4B")))
                | checkRootFilesExist() | checkRootFileNames() | checkPathForSu();
        // When apiLevel is 2 or 3, a readable-binary probe is OR-ed into the earlier result; the
        // marker-file and writable-directory probes run for any apiLevel, including null.
        boolean rootDetected = (apiLevel != null && (apiLevel == 2 || apiLevel == 3)
                ? detected | checkSuBinary(StringDecoder.xorDecode(StringDecoder.hexToBytes("0868"))) : detected)
                | checkMissingMarkerFile() | checkWritableSystemDirs();
        // Kept apart from the root result and passed as the second verdict flag: debuggable state,
        // command lookup of the same binary name, and build properties.
        boolean environmentDetected = checkDebuggable() | checkBinaryWithCommands(StringDecoder.xorDecode(StringDecoder.hexToBytes("0868"))) | checkBuildProperties();
        boolean aggressiveDetected;
        // Gate for the aggressive probe group; the same test guards aggressiveResult below, and
        // when it fails aggressiveDetected is simply false.
        if (StringChecks.equalsDecoded("197C125F9D", StringDecoder.xorDecode(StringDecoder.hexToBytes("197C125F9D")))) {
            // Combines a directory file lookup and a readable-binary probe for the same decoded
            // name, both evaluated because | is used.
            boolean found = checkRootFileInDirs(StringDecoder.xorDecode(StringDecoder.hexToBytes("1968124F9CDC80")))
                    | checkSuBinary(StringDecoder.xorDecode(StringDecoder.hexToBytes("1968124F9CDC80")));
            aggressiveDetected = checkBinaryWithCommands(StringDecoder.xorDecode(StringDecoder.hexToBytes("1968124F9CDC80"))) | found | checkPropertyFlag();
        } else {
            aggressiveDetected = false;
        }
        // This is the standard root result. It is computed in non-aggressive mode, so each helper
        // matches against rootPackages.
        boolean anyDetected = rootDetected | checkRunningProcesses(context, false) | checkSuCommands(false)
                | checkInstalledPackages(packageManager, false) | checkUsageStats(context, false);
        // Aggressive mode matches against aggressivePackages and adds the SELinux and manager app probes.
        // It reuses aggressiveDetected from the block above instead of running those probes again.
        boolean aggressiveResult = StringChecks.equalsDecoded("197C125F9D", StringDecoder.xorDecode(StringDecoder.hexToBytes("197C125F9D")))
                ? checkRunningProcesses(context, true) | aggressiveDetected | checkSuCommands(true)
                        | checkInstalledPackages(packageManager, true) | checkSelinuxEnforce() | checkManagerApp(packageManager)
                : aggressiveDetected;
        // Each flag is negated, so true means no probe in that group hit; for example, one
        // standard-mode package hit makes the first argument false.
        return new DeviceVerdict(!anyDetected, !environmentDetected, !aggressiveResult);
    }

    public RootDetector(SecurityReporter reporter, BitFlags store, ResultCallback callback) {
        super(reporter, store, callback);
        this.apiLevel = callback.getReport().getApiLevel();
        this.verbose = reporter.isEnabled();
    }

    @Override
    public void execute(Context context) {
        runDetection(context);
    }

    /**
     * Stops at the first file name found under any RootIndicators.binaryDirs directory, so at most one
     * finding is reported.
     */
    public final boolean checkRootFileNames() {
        String[] fileNames = RootIndicators.rootFileNames;
        for (String fileName : fileNames) {
            // checkRootFileInDirs records the event itself, so this loop adds nothing of its own
            // and just stops at the first hit.
            if (checkRootFileInDirs(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each prefix in RootIndicators.whichCommands followed by a separator and the binary name. Any
     * non-null output counts as a hit, and only the first hit is reported.
     */
    public final boolean checkBinaryWithCommands(String binaryName) {
        for (String command : RootIndicators.whichCommands) {
            // Command and binary are joined with a single decoded separator, and the same composed
            // string is recorded, so the event shows exactly what was run.
            if (ShellExec.execSafely(command + StringDecoder.decodeString("5B") + binaryName) != null) {
                addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("187C0F7386D69BDE27C9362B06B6C09D3D345105D1499AB6BE601F")), command + StringDecoder.xorDecode(StringDecoder.hexToBytes("5B")) + binaryName);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans RootIndicators.rootFilePaths in order; the first path that exists is recorded and ends
     * the scan.
     */
    public final boolean checkRootFilesExist() {
        for (String path : RootIndicators.rootFilePaths) {
            if (new File(path).exists()) {
                addEvent(StringDecoder.decodeString("1A6F047097DF9DD803DE10370EB5D5"), path);
                return true;
            }
        }
        return false;
    }

    public final boolean checkSystemProperty(String key, String expectedValue) {
        // The key is appended directly after a decoded command prefix; a null result from
        // execSafely means no output and counts as no hit.
        String value = ShellExec.execSafely(StringDecoder.decodeString("1C7815468CDC888B") + key);
        // Exact, case-sensitive equality with no trimming here, unlike checkPropertyFlag, which
        // trims the output first.
        boolean detected = value != null && value.equals(expectedValue);
        if (detected) {
            addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E324F8DC79DC603DE1A340EA9D58A1C10570DD37AA2")), key + StringDecoder.xorDecode(StringDecoder.hexToBytes("5B2741")) + expectedValue);
        }
        return detected;
    }

    public final boolean checkSuBinary(String binaryName) {
        // Hit means ShellExec could open a process stream for the name; the binary's contents are
        // never read.
        boolean detected = canReadPath(binaryName);
        if (detected) {
            addEvent(StringDecoder.decodeString("187C0F7386D69BDE27C9362B06B6C09D3D"), binaryName);
        }
        return detected;
    }

    /**
     * Each directory is joined to fileName by plain concatenation, so every binaryDirs entry must
     * already end with its separator.
     */
    public final boolean checkRootFileInDirs(String fileName) {
        for (String dir : RootIndicators.binaryDirs) {
            if (new File(dir + fileName).exists()) {
                addEvent(StringDecoder.decodeString("1A6F047497DD99D93AC9061419BED2963715"), dir + fileName);
                return true;
            }
        }
        return false;
    }

    /**
     * Any one writable path from RootIndicators.systemDirs is enough to report.
     */
    public final boolean checkWritableSystemDirs() {
        for (String path : RootIndicators.systemDirs) {
            // canWrite is checked per path as the current process sees it, so a directory writable
            // only to another user does not count.
            if (new File(path).canWrite()) {
                addEvent(StringDecoder.decodeString("1A6F047091DF9CCE21DF223602AFC0913504"), path);
                return true;
            }
        }
        return false;
    }

    public final boolean canReadPath(String path) {
        // Try-with-resources accepts a null resource and skips close, so a null stream returns
        // false without throwing.
        try (InputStream stream = ShellExec.openProcessStream(path)) {
            return stream != null;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean checkBuildProperties() {
        // Uses short-circuit ||, unlike runAllChecks, so probing stops at the first matching
        // property and at most one event is recorded. The first three keys expect the same decoded
        // value.
        return checkSystemProperty(StringDecoder.decodeString("12730842D0C08EC87DC1142302A8CAAC290751"), StringDecoder.xorDecode(StringDecoder.hexToBytes("08690E468ED69C"))) || checkSystemProperty(StringDecoder.xorDecode(StringDecoder.hexToBytes("12730842D0C08EC87DC1142302A8CAAC29075108")), StringDecoder.xorDecode(StringDecoder.hexToBytes("08690E468ED69C"))) || checkSystemProperty(StringDecoder.xorDecode(StringDecoder.hexToBytes("12730842D0C08EC87DC1142302A8CAAC2A04501AD64DA8")), StringDecoder.xorDecode(StringDecoder.hexToBytes("08690E468ED69C"))) || checkSystemProperty(StringDecoder.xorDecode(StringDecoder.hexToBytes("0B78134597C08C853ECD122D18B08F9B300547")), StringDecoder.xorDecode(StringDecoder.hexToBytes("4A")));
    }

    public final boolean checkSelinuxEnforce() {
        // Dispatches on a native status code: 142 and 143 each record one message, and 144 records
        // both of those messages. Any other code is no hit and records nothing.
        switch (NativeEnvironmentChecks.getSecurityFlags()) {
            case 142:
                addMessage(StringDecoder.decodeString("126E3243B1DDA8CA27C4"), StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                return true;
            case 143:
                addMessage(StringDecoder.decodeString("137C127B9FD491D838E11A3105AFF1922D0951"), StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                return true;
            case 144:
                addMessage(StringDecoder.decodeString("137C127B9FD491D838E11A3105AFF1922D0951"), StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                addMessage(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E3243B1DDA8CA27C4")), StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                return true;
            default:
                return false;
        }
    }

    public final boolean checkMissingMarkerFile() {
        // Inverted sense: the hit is the absence of this decoded path, and the same path is
        // recorded as the detail.
        boolean detected = !new File(StringDecoder.decodeString("54781555D1C09DC826DE1C3012F4CE873802471ECB5DE3A4BE73")).exists();
        if (detected) {
            addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E2E429FF09DD927C5132D08BAD5961408511FD640AA")), StringDecoder.xorDecode(StringDecoder.hexToBytes("54781555D1C09DC826DE1C3012F4CE873802471ECB5DE3A4BE73")));
        }
        return detected;
    }

    public final boolean checkPropertyFlag() {
        // The output is trimmed before comparing, so a trailing newline from the command does not
        // prevent a match.
        String flag = ShellExec.execSafely(StringDecoder.decodeString("1C7815468CDC888B21C35B200EB9D4943E004000DA"));
        boolean detected = flag != null && StringChecks.equalsDecoded("4A", flag.trim());
        if (detected) {
            addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("1875045595E38AC423C90730129FC4912C06450DDD42A8")), StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
        }
        return detected;
    }

    public final boolean checkPathForSu() {
        // Splits the decoded environment variable on a decoded separator and tests each entry with
        // File(dir, name), which inserts the path separator itself, unlike checkRootFileInDirs.
        // The directory, not the full path, is recorded.
        for (String dir : System.getenv(StringDecoder.decodeString("2B5C357E")).split(StringDecoder.xorDecode(StringDecoder.hexToBytes("41")))) {
            if (new File(dir, StringDecoder.xorDecode(StringDecoder.hexToBytes("0868"))).exists()) {
                addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E3243B1DDA8CA27C4")), dir);
                return true;
            }
        }
        return false;
    }

    public final boolean checkTestKeys() {
        String tags = android.os.Build.TAGS;
        // Build.TAGS can be null, which counts as no hit; otherwise a substring match against the
        // decoded tag anywhere in the tags string is enough.
        boolean detected = tags != null && tags.contains(StringDecoder.decodeString("0F781242D3D89DD220"));
        if (detected) {
            addEvent(StringDecoder.decodeString("1A6F04629BC08CE036D5060105BAC39F3C05"), tags);
        }
        return detected;
    }

    public final boolean checkDebuggable() {
        // Delegates entirely to native code and records only a fixed decoded detail, not any value
        // from the check.
        if (!NativeEnvironmentChecks.isDebuggable()) {
            return false;
        }
        addEvent(StringDecoder.decodeString("09720E42B0D28CC225C9"), StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
        return true;
    }

    /**
     * Returns null instead of throwing when the package is not installed; flags 0 requests no
     * extra metadata.
     */
    public final ApplicationInfo findApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns false if the system service or its process list is unavailable. Each process name is
     * substring-matched against a package list, so a process named "pkg.a:remote" matches the
     * entry "pkg.a". Standard mode also accepts one extra decoded substring when no list entry
     * matches. The first matching process ends the scan.
     */
    public final boolean checkRunningProcesses(Context context, boolean aggressiveMode) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decodeString("1A7E155F88DA8CD2"));
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            String processName = info.processName;
            if (processName != null) {
                if (aggressiveMode) {
                    String[] parts = RootIndicators.aggressivePackages;
                    int length = parts.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        String pn = parts[i];
                        if (processName.contains(pn)) {
                            // Aggressive hits go through addMessage, while standard-mode hits
                            // below use addEvent; verbose picks the process name or a fixed
                            // decoded string.
                            addMessage(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FFE4DB9B7A16A0353885279881C7813")), this.verbose ? processName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                            return true;
                        }
                        i++;
                    }
                } else {
                    boolean detected = false;
                    String[] parts = RootIndicators.rootPackages;
                    int length = parts.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        if (processName.contains(parts[i])) {
                            detected = true;
                            break;
                        }
                        i++;
                    }
                    if (detected) {
                        addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FFE4DB9B7A16A0353885279881C7813")), this.verbose ? processName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                        return true;
                    } else if (processName.contains(StringDecoder.xorDecode(StringDecoder.hexToBytes("167C065F8DD8")))) {
                        addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FFE4DB9B7A16A0353885279881C7813")), this.verbose ? processName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean checkManagerApp(PackageManager packageManager) {
        // Every activity that can resolve this decoded intent action is a candidate, and each
        // candidate's package is then filtered by size, flags, component counts and permissions.
        Intent intent = new Intent(StringDecoder.decodeString("1A73054491DA9C853AC2012105AF8F923A154B03D100809F9E4D"));
        // Every activity that handles the intent is returned.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (resolves == null) {
            return false;
        }
        for (ResolveInfo resolve : resolves) {
            // Any exception for one candidate, such as a package that vanished, is swallowed so
            // the remaining candidates are still examined.
            try {
                // All five are needed by the checks below.
                PackageInfo packageInfo = packageManager.getPackageInfo(resolve.activityInfo.packageName, PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
                if (packageInfo == null || packageInfo.applicationInfo == null) {
                } else {
                    // The APK size is in whole KiB by integer division, so a file of 41,000 bytes
                    // gives 40 and falls inside the 20–40 range; 9216–20480 KiB is 9–20 MiB.
                    long appSize = new File(packageInfo.applicationInfo.sourceDir).length() / 1024;
                    if ((appSize >= 20 && appSize <= 40) || (appSize >= 9216 && appSize <= 20480)) {
                        // Only non-system apps qualify. Null component arrays disqualify the app.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && packageInfo.activities != null && packageInfo.services != null && packageInfo.receivers != null && packageInfo.providers != null) {
                            // Non-system app with exactly this component layout and permission set
                            if (packageInfo.activities.length == 2 && packageInfo.services.length == 2 && packageInfo.receivers.length == 1 && packageInfo.providers.length == 1) {
                                // The package must request all nine decoded permissions.
                                HashSet<String> requiredPermissions = new HashSet<>(Arrays.asList(new String[]{StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C25F17A888C994623")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C2AF07C8899854C2264816C44AC294B2875BB")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C39EC6B929C9E4C3A6F91615EAA")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C3DEA6B9F8788423B669A6356AA305C2673AD")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C2DFC6D888D845C396F916458BB30423262BFE7BD")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C24F66A88819855327889724EB62C542F72B1E4AB")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C39EC6B92989E4D306F976345A03549")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C39EF6A8C8A925C276B867856AE3E4E3E61B7E7B0E406F82A11389EF3AC18227625F060")), StringDecoder.xorDecode(StringDecoder.hexToBytes("1A73054491DA9C8523C9072902A8D29A360F0C3EFA7F989B845728638B6043A837513E66BFF0B3EA14E926"))}));
                                String[] requestedPermissions = packageInfo.requestedPermissions;
                                // The length test is a cheap early reject before building a set;
                                // containsAll allows the package to request extra permissions
                                // beyond the nine.
                                if (requestedPermissions != null && requestedPermissions.length >= requiredPermissions.size() && new HashSet<>(Arrays.asList(packageInfo.requestedPermissions)).containsAll(requiredPermissions)) {
                                    // Records the package name plus applicationInfo.name joined by
                                    // a decoded separator; the first qualifying candidate ends the
                                    // scan.
                                    addMessage(StringDecoder.xorDecode(StringDecoder.hexToBytes("137C127B9FD491D838FF013109")), packageInfo.packageName + StringDecoder.xorDecode(StringDecoder.hexToBytes("5B")) + packageInfo.applicationInfo.name);
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * A package counts as installed when getApplicationInfo returns without NameNotFoundException,
     * which is the only exception caught. Matching is by exact package name, with no substring
     * fallback. Aggressive hits use addMessage and standard hits use addEvent, and the first
     * installed package ends the loop.
     */
    public final boolean checkInstalledPackages(PackageManager packageManager, boolean aggressiveMode) {
        if (aggressiveMode) {
            String[] packageNames = RootIndicators.aggressivePackages;
            int length = packageNames.length;
            int i = 0;
            while (i < length) {
                String packageName = packageNames[i];
                try {
                    packageManager.getApplicationInfo(packageName, 0);
                    addMessage(StringDecoder.decodeString("137C126491DC8CC23DCB252508B0C0943C126B02CC5AACB2BB6613"), this.verbose ? packageName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // The loop index only advances inside the catch, because a successful lookup
                    // returns immediately.
                    i++;
                }
            }
        } else {
            String[] packageNames = RootIndicators.rootPackages;
            int length = packageNames.length;
            int i = 0;
            while (i < length) {
                String packageName = packageNames[i];
                try {
                    packageManager.getApplicationInfo(packageName, 0);
                    addEvent(StringDecoder.decodeString("137C126491DC8CC23DCB252508B0C0943C126B02CC5AACB2BB6613"), this.verbose ? packageName : StringDecoder.decodeString("0F6F1453"));
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    i++;
                }
            }
        }
        return false;
    }

    /**
     * Packages that are not installed are skipped, so the result can be shorter than the input
     * while keeping the input order.
     */
    public final String[] getSourceDirs(Context context, String[] packageNames) {
        ArrayList<String> sourceDirs = new ArrayList<>();
        for (String packageName : packageNames) {
            ApplicationInfo appInfo = findApplicationInfo(context, packageName);
            if (appInfo != null) {
                sourceDirs.add(appInfo.sourceDir);
            }
        }
        return sourceDirs.toArray(new String[sourceDirs.size()]);
    }

    /**
     * The native list may be null, which counts as no hit. Its entries are looked up as package
     * names, and only the source directories of installed ones are passed to the native
     * verification.
     */
    public final boolean checkAppSourceDirs(Context context) {
        String[] packageNames = NativeEnvironmentChecks.getRootPaths();
        if (packageNames == null) {
            return false;
        }
        boolean detected = NativeEnvironmentChecks.verifySignatures(getSourceDirs(context, packageNames));
        if (detected) {
            addEvent(StringDecoder.decodeString("1A6F04778ED88BEA25CD1C280AB9CD96"), StringDecoder.xorDecode(StringDecoder.hexToBytes("157C155F88D6")));
        }
        return detected;
    }

    /**
     * Queries daily buckets for the last 100,000,000 ms, which is about 27.8 hours.
     * Only the first matching package is reported.
     */
    public final boolean checkUsageStats(Context context, boolean aggressiveMode) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.decodeString("0E6E00519BC08CCA27DF"));
        if (usageStatsManager == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // The window starts 100,000,000 ms before now; the int literal is widened to long before
        // the subtraction.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 100000000, currentTime);
        if (usageStatsList == null) {
            return false;
        }
        // Matching mirrors checkRunningProcesses: substring matching against the mode's list, plus
        // one extra decoded substring fallback in standard mode.
        for (UsageStats usageStats : usageStatsList) {
            String packageName = usageStats.getPackageName();
            if (packageName != null) {
                boolean detected = false;
                if (aggressiveMode) {
                    String[] parts = RootIndicators.aggressivePackages;
                    int length = parts.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        } else if (packageName.contains(parts[i])) {
                            detected = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (detected) {
                        addMessage(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FEC5AACAAA44E1644A454729B")), this.verbose ? packageName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                        return true;
                    }
                } else {
                    String[] parts = RootIndicators.rootPackages;
                    int length = parts.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        } else if (packageName.contains(parts[i])) {
                            detected = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (detected) {
                        addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FEC5AACAAA44E1644A454729B")), this.verbose ? packageName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                        return true;
                    } else if (packageName.contains(StringDecoder.xorDecode(StringDecoder.hexToBytes("167C065F8DD8")))) {
                        addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FEC5AACAAA44E1644A454729B")), this.verbose ? packageName : StringDecoder.xorDecode(StringDecoder.hexToBytes("0F6F1453")));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean checkSuCommands(boolean aggressiveMode) {
        // Three decoded commands are run in order, and only non-null output is examined. The first
        // command whose output contains a list entry, or in standard mode the extra decoded
        // substring, ends the scan.
        for (String command : new String[]{StringDecoder.decodeString("0B6E"), StringDecoder.xorDecode(StringDecoder.hexToBytes("0B6E411BBF")), StringDecoder.xorDecode(StringDecoder.hexToBytes("0B6E411B9B"))}) {
            String result = ShellExec.execSafely(command);
            if (result != null) {
                if (aggressiveMode) {
                    String[] parts = RootIndicators.aggressivePackages;
                    int length = parts.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        String pn = parts[i];
                        if (result.contains(pn)) {
                            // With verbose, the detail is the command plus the matched entry;
                            // otherwise only the command is recorded.
                            addMessage(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FEF7D")), this.verbose ? command + StringDecoder.xorDecode(StringDecoder.hexToBytes("5B")) + pn : command);
                            return true;
                        }
                        i++;
                    }
                } else {
                    String matched = null;
                    String[] parts = RootIndicators.rootPackages;
                    int length = parts.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        if (result.contains(parts[i])) {
                            matched = parts[i];
                            break;
                        }
                        i++;
                    }
                    if (matched != null) {
                        addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FEF7D")), this.verbose ? command + StringDecoder.xorDecode(StringDecoder.hexToBytes("5B")) + matched : command);
                        return true;
                    } else if (result.contains(StringDecoder.xorDecode(StringDecoder.hexToBytes("167C065F8DD8")))) {
                        addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("126E334390DD91C534FF001419B4C2962A12471FEF7D")), this.verbose ? command + StringDecoder.xorDecode(StringDecoder.hexToBytes("5B")) + StringDecoder.xorDecode(StringDecoder.hexToBytes("167C065F8DD8")) : command);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * timedRun wraps the whole check run, and whatever it returns is handed to applyResult.
     */
    public void runDetection(Context context) {
        // Fetched once outside the lambda so timedRun's callback only captures this effectively
        // final local.
        PackageManager packageManager = context.getPackageManager();
        super.applyResult(timedRun(() -> runAllChecks(context, packageManager)));
    }
}
