package app.integrity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultMap // map of result entries by key
{

    public final Map<String, EventKind> entries = new HashMap<>(10);

    public JSONObject toJson() throws JSONException // writes every entry's JSON under its key
    {

        JSONObject json = new JSONObject();
        for (Map.Entry<String, EventKind> entry : entries.entrySet()) {
            json.put(entry.getKey(), entry.getValue().toJson());
        }
        return json;

    }

    public void addEntry(String key, EventKind.Level level, Long value) { // adds a new entry or updates the existing one
        EventKind existing = entries.get(key); // pull current kind out
        if (existing != null) {
            applyEntry(existing, level, value); // merge into existing entry
            return;
        } else { // no entry yet, create one
            EventKind map = new EventKind(level, value);
            entries.put(key, map);
        }
    }

    public final void applyEntry(EventKind kind, EventKind.Level level, Long value) {
        if (value == null) {
            kind.record(level);
        } else kind.record(level, value);
    }
}
