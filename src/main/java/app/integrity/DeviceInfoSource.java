package app.integrity;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What a report says about the app and the device, and where the check results are kept.
 */
public interface DeviceInfoSource {
    /**
     * Where each check's EventKind is kept.
     */
    ResultMap getResults();

    ProbeConfig getDeviceInfo();

    String getName();

    String getSdkValue();

    IdProvider getIdProvider();

    String getVersion();

    String getAppId();

    /**
     * The package that installed the app, or null when none is known.
     */
    static String getSignature(Context context) {
        try {
            // PackageManager throws IllegalArgumentException when the package is not known, and
            // that becomes null here.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The app's version name, or null when it has none.
     */
    static String getSource(Context context) {
        try {
            // Flag 0 asks for no extra package details; the version name alone is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
