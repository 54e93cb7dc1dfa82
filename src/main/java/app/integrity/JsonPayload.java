/*
 * Writes the wrapped IdProvider's app id and version name into a small JSON object for a report.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device identifiers of a report.
 */
public class JsonPayload {
    public final IdProvider idProvider;

    public JsonPayload(IdProvider idProvider) {
        this.idProvider = idProvider;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", idProvider.getAppId());
        // The version name goes out under the key token.
        json.put("token", idProvider.getVersionName());
        return json;
    }
}
