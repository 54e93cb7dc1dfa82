package app.integrity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A threat report: the base request with the reporting check's key, its events and its messages.
 */
public class ExtendedRequestJson extends BaseRequestJson {
    public final String check;
    public final List<JsonWritable> events;
    public final List<JsonWritable> messages;

    /**
     * events and messages must not be null; toArray walks them, and an empty list gives an empty
     * array.
     */
    public ExtendedRequestJson(DeviceInfoSource deviceInfoSource, DeviceStateCollector deviceState, String check, List<JsonWritable> events, List<JsonWritable> messages, ResultMap results, String label) {
        super(deviceInfoSource, deviceState, results, label);
        this.check = check;
        this.events = events;
        this.messages = messages;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The check's own keys are added after the base request's and replace any of the same
        // name.
        JSONObject json = super.toJson();
        json.put("check", check);
        json.put("events", toArray(events));
        json.put("messages", toArray(messages));
        return json;
    }

    // each entry writes itself into an object of its own
    public final JSONArray toArray(List<JsonWritable> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (JsonWritable entry : entries) {
            JSONObject json = new JSONObject();
            entry.writeTo(json);
            array.put(json);
        }
        return array;
    }
}
