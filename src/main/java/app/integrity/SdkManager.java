/*
 * Holds a single process-wide SDK instance whose constructor wires the stores, detection flags,
 * configuration and security context into one periodic checker.
 */
package app.integrity;

import android.annotation.SuppressLint;
import android.content.Context;

import r1.ClientOptions;

public final class SdkManager {
    /**
     * The static field keeps a Context-holding graph alive for the life of the process, which the
     * lint suppression accepts.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile SdkManager instance;

    public final PeriodicChecker analyzer;
    public final DetectionFlags cacheManager;

    public SdkManager(Context context, ClientOptions clientOptions) {
        ServiceLocator serviceLocator = new ServiceLocator(context);

        // The flags must exist before the checker is built, because their getFlags result is
        // passed into its constructor.
        this.cacheManager = new DetectionFlags(serviceLocator.getCacheStore());

        ConfigProvider configProvider = ConfigFactory.create(clientOptions);

        SecurityContext securityContext = SecurityContext.getInstance(serviceLocator, clientOptions, context, configProvider.getSettings());

        this.analyzer = new PeriodicChecker(context, cacheManager.getFlags(), serviceLocator.getCacheStore().getStoredValue(), securityContext, configProvider);
    }

    /**
     * Double-checked locking on a volatile field builds the instance once; later calls return it
     * and ignore their context and options.
     */
    public static SdkManager getInstance(Context context, ClientOptions clientOptions) {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager(context, clientOptions);
                }
            }
        }
        return instance;
    }
}
