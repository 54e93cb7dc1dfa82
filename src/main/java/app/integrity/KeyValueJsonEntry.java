/*
 * Holds one string pair and writes it into a JSON object; equality and hashing use both fields, so
 * entries can be deduplicated in sets.
 */
package app.integrity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonWritable implementation that writes a key-value pair into a JSON object.
 */
public class KeyValueJsonEntry implements JsonWritable {
    public final String key;
    public final String value;

    public KeyValueJsonEntry(String key, String value) {
        this.key = key;
        // A null value is swapped for a decoded placeholder, so writeTo never passes null and the
        // key is never dropped from the object.
        if (value == null) {
            this.value = StringDecoder.decode("15680D5A");
        } else {
            this.value = value;
        }
    }

    @Override
    public void writeTo(JSONObject jsonObject) throws JSONException {
        jsonObject.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain entry even
        // with matching key and value.
        if (o == null || getClass() != o.getClass()) return false;
        KeyValueJsonEntry that = (KeyValueJsonEntry) o;
        boolean equals = Objects.equals(key, that.key) && Objects.equals(value, that.value);
        return equals;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
