/*
 * Pairs a key with a JSONObject and writes it into a target object; a null value is replaced with
 * an empty JSONObject, so writeTo always puts an object under the key.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntry implements JsonWritable { // small helper to add data to JSONObject
    public final String key;
    public final JSONObject value;


    public JsonEntry(String key, JSONObject value) {
        this.key = key;
        if (value == null) {
            this.value = new JSONObject();
        } else this.value = value;

    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(key, value);
    }
}
