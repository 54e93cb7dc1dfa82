/*
 * Supplies an app id, a version name and a secret as strings.
 */
package app.integrity;

public interface IdProvider {
    String getAppId();
    String getVersionName();
    String getSecret();
}
