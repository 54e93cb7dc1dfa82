/*
 * Lazily creates one random UUID string per process, using double-checked locking on a volatile
 * field so that every caller gets the same value.
 */
package app.integrity;

import java.util.UUID;

public class UuidProvider {
    public static volatile String uuid;

    public static String getUuid() {
        if (uuid == null) {
            synchronized (UuidProvider.class) {
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                }
            }
        }
        return uuid;
    }
}
