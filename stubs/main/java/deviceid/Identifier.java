package deviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a small device-identifier library: computes the ids from the platform's
 * ANDROID_ID, the app's package and the Build values, and hands them to the callbacks at once.
 */
public final class Identifier {
    public enum Version {
        V_3
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    public final Context context;

    public Identifier(Context context) {
        this.context = context;
    }

    public void getDeviceIds(Version version, Callback<DeviceIds> callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onResult(new DeviceIds(
                nameUuid(version + androidId + context.getPackageName()),
                nameUuid(version + androidId + Build.FINGERPRINT)));
    }

    public void getToken(Version version, Callback<String> callback) {
        callback.onResult(nameUuid(version + Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT));
    }

    private static String nameUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
