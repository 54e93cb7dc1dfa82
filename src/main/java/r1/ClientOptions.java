package r1;

import app.integrity.ConfigProvider;

import sdk.SdkInfo;

/**
 * What the host app hands to SdkManager.getInstance: the app it expects to be, and how the
 * library reports.
 */
public class ClientOptions implements SdkInfo {
    // the package names the app may have
    public final String[] packageNames;
    // Base64 SHA-256 hashes of the signing certificates the app may be signed with
    public final String[] certificateHashes;
    // app-store package prefixes accepted as installers beside the built-in ones
    public String[] storePrefixes = new String[0];
    // an installer value for the config; any value fails IntegrityChecker's source check
    public String installer;
    // handed on with every report
    public String value;
    // sends the enabled accessibility services with the basic report
    public boolean serviceScanEnabled;
    // hands reports to the native library
    public boolean reportingEnabled = true;
    public String key;
    public String keyId;
    // each check's report level, null until set
    public final ConfigProvider.Report levels = new ConfigProvider.Report();

    /**
     * Both arrays are kept as given, not copied, so later edits by the caller show through.
     */
    public ClientOptions(String[] packageNames, String[] certificateHashes) {
        this.packageNames = packageNames;
        this.certificateHashes = certificateHashes;
    }

    /**
     * The value field as the host set it, null until then.
     */
    @Override
    public String getValue() {
        return value;
    }
}
