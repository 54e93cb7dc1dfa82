package app.integrity;

/**
 * What RootDetector's probes look for.
 */
public final class RootIndicators {
    // file names looked up in each of binaryDirs
    public static final String[] rootFileNames = {"su", "busybox", "magisk"};

    // directories, each ending with its separator
    public static final String[] binaryDirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    // commands run with a binary name after them
    public static final String[] whichCommands = {"which", "/system/xbin/which"};

    // full paths of files that root tools leave
    public static final String[] rootFilePaths = {"/system/app/Superuser.apk", "/system/xbin/daemonsu", "/system/etc/init.d/99SuperSUDaemon", "/sbin/.magisk"};

    // system folders that must not be writable
    public static final String[] systemDirs = {"/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin"};

    // packages of root tools, for the aggressive mode
    public static final String[] aggressivePackages = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser"};

    // packages of root tools, for the standard mode
    public static final String[] rootPackages = {"com.noshufou.android.su", "com.thirdparty.superuser", "com.yellowes.su", "com.kingroot.kinguser"};
}
