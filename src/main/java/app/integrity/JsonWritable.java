package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base interface for objects that serialize themselves into a JSON object.
 */
public interface JsonWritable {
    /**
     * Implementations add their own entries to the given object instead of returning a new one.
     */
    void writeTo(JSONObject json) throws JSONException;
}
