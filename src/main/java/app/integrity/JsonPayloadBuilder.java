/*
 * Flattens a probe's service name, argument list, summary and label into one JSON object, putting
 * the first argument and the remaining ones under separate keys.
 */
package app.integrity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object from device information.
 */
public final class JsonPayloadBuilder {
    public static final String KEY_OTHER_ITEMS = StringDecoder.decrypt(StringDecoder.decodeHex("1A7115538CDD99DF3ADA10070EA9D5BB38124A09CC"));
    public static final String KEY_FIRST_ITEM = StringDecoder.decrypt(StringDecoder.decodeHex("18781342B6D28BC3"));
    public static final String KEY_ENTRY_ID = StringDecoder.decode("1A6D117F9AD696DF3ACA1C2119");
    public static final String KEY_VALUE = StringDecoder.decrypt(StringDecoder.decodeHex("1A6D11609BC18BC23CC2"));
    public static final String KEY_LABEL = StringDecoder.decrypt(StringDecoder.decodeHex("127312429FDF94CA27C51A2A38B4D4813A04"));

    /**
     * Builds a {@link JSONObject} from given device info.
     */
    public JSONObject toJson(DeviceInfoSource deviceinfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ENTRY_ID, deviceinfo.getDeviceInfo().getServiceName());

        String[] values = deviceinfo.getDeviceInfo().getFirstArgs();

        // Splits the arguments: ["a","b","c"] gives first "a" and others ["b","c"]; ["a"] gives
        // only the first key; a null or empty array adds neither key.
        if (values != null && values.length >= 1) {
            json.put(KEY_FIRST_ITEM, values[0]);

            if (values.length > 1) {
                JSONArray other = new JSONArray();
                for (int i = 1; i < values.length; i++) other.put(values[i]);
                json.put(KEY_OTHER_ITEMS, other);
            }
        }

        String version = deviceinfo.getDeviceInfo().getSummary();
        // A null summary is replaced by a decoded constant so the key is always written; with
        // org.json, putting null would remove the key instead.
        if (version==null) version = StringDecoder.decrypt(StringDecoder.decodeHex(""));
        json.put(KEY_VALUE, version);

        String sdkValue = deviceinfo.getDeviceInfo().getLabel();
        // A null label likewise falls back to a decoded default, keeping the label key present in
        // every payload.
        if (sdkValue==null) sdkValue = StringDecoder.decrypt(StringDecoder.decodeHex("1A7903"));
        json.put(KEY_LABEL, sdkValue);

        return json;
    }
}
