/*
 * Holds app and device identity for the integrity checks and is created once per process through a
 * double-checked lazy singleton. The first getInstance call gathers the install id, the stored
 * preference value, a process-wide UUID, a ProbeConfig built from the package name, config,
 * signature and source, the SDK value and a DeviceInfoProvider. Later calls ignore their arguments
 * and return the same instance. The results map starts empty and is shared by every holder of the
 * instance.
 */
package app.integrity;

import android.content.Context;
import sdk.SdkInfo;

public class SecurityContext implements DeviceInfoSource {
    public final String appId;
    public final String version;
    public final String name;

    public final ProbeConfig deviceInfo;

    public final String sdkValue;
    public final IdProvider idProvider;
    public final ResultMap results;
    /**
     * volatile makes the fully built instance visible to threads that read it without taking the
     * lock.
     */
    public static volatile SecurityContext instance;

    @Override
    public ResultMap getResults() {
        return results;
    }

    @Override
    public ProbeConfig getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSdkValue() {
        return sdkValue;
    }

    @Override
    public IdProvider getIdProvider() {
        return idProvider;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public SecurityContext(String appId, String version, String name, ProbeConfig deviceInfo, String sdkValue, IdProvider idProvider) {
        this.appId = appId;
        this.version = version;
        this.name = name;
        this.deviceInfo = deviceInfo;
        this.sdkValue = sdkValue;
        this.idProvider = idProvider;
        results = new ResultMap();
    }

    public static SecurityContext getInstance(ServiceLocator serviceLocator, SdkInfo sdkInfo, Context context, ConfigProvider.ProbeArgs config) {
        if (instance == null) {
            synchronized (SecurityContext.class) {
                // The second check under the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    // The name field takes this in-memory UUID, so it is not stored and changes
                    // each time the process starts.
                    String uuid = UuidProvider.getUuid();
                    DeviceInfoProvider idProvider = DeviceInfoProvider.Companion.getOrCreate(context);
                    String signature = DeviceInfoSource.getSignature(context);
                    String source = DeviceInfoSource.getSource(context);
                    ProbeConfig probeConfig = new ProbeConfig(context.getPackageName(), config, signature, source);
                    instance = new SecurityContext(
                            serviceLocator.getCacheStore().installId
                            , serviceLocator.getPrefsStore().getStoredValue()
                            , uuid
                            , probeConfig
                            , sdkInfo.getValue()
                            , idProvider);
                }
            }
        }
        return instance;
    }
}
