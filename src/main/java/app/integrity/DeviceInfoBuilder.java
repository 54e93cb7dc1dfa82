/*
 * Reads the OS release, manufacturer and model from android.os.Build and returns them as three
 * entries in a new JSON object on every call.
 */
package app.integrity;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a JSON object containing device information.
 */
public final class DeviceInfoBuilder {
    public static final String KEY_OS_VERSION = StringDecoder.decode("146E37538CC091C43D");
    public static final String KEY_MANUFACTURER = StringDecoder.decrypt(StringDecoder.decodeHex("167C0F4398D29BDF26DE1036"));
    public static final String KEY_MODEL = StringDecoder.decrypt(StringDecoder.decodeHex("1672055392"));

    /**
     * Creates a {@link JSONObject} with device info.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        String version = Build.VERSION.RELEASE;
        json.put(KEY_OS_VERSION, version);

        String manufacturer = Build.MANUFACTURER;
        json.put(KEY_MANUFACTURER, manufacturer);

        String model = Build.MODEL;
        json.put(KEY_MODEL, model);

        return json;
    }
}
