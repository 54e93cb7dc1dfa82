/*
 * Creates the install-id store and the preference store once per locator, so repeated getter calls
 * return the same objects.
 */
package app.integrity;

import android.content.Context;

public class ServiceLocator {
    public final PrefsStore prefsStore;
    public final InstallIdStore cacheStore;

    public ServiceLocator(Context context) {
        this.cacheStore = new InstallIdStore(context);
        this.prefsStore = new PrefsStore(context);
    }

    public PrefsStore getPrefsStore() {
        return prefsStore;
    }

    public InstallIdStore getCacheStore() {
        return cacheStore;
    }
}
