package app.integrity;

/**
 * What RootDetector's probes look for.
 */
public final class ApiKeys {
    // file names looked up in each of bodyParts
    public static final String[] fileNameParts = {"su", "busybox", "magisk"};

    // directories, each ending with its separator
    public static final String[] bodyParts = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    // commands run with a binary name after them
    public static final String[] commandParts = {"which", "/system/xbin/which"};

    // full paths of files that root tools leave
    public static final String[] queryParts = {"/system/app/Superuser.apk", "/system/xbin/daemonsu", "/system/etc/init.d/99SuperSUDaemon", "/sbin/.magisk"};

    // system folders that must not be writable
    public static final String[] errorParts = {"/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin"};

    // packages of root tools, for the aggressive mode
    public static final String[] statusParts = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser"};

    // packages of root tools, for the standard mode
    public static final String[] eventParts = {"com.noshufou.android.su", "com.thirdparty.superuser", "com.yellowes.su", "com.kingroot.kinguser"};
}
