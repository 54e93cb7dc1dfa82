package deviceid;

/**
 * Stand-in for a small device-identifier library: the ids of this app on this device.
 */
public final class DeviceIds {
    public final String appId;
    public final String secret;

    public DeviceIds(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }
}
