package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One check's entry in the ResultMap: its latest verdict level, how often it ran and how long the
 * latest run took, in milliseconds.
 */
public class EventKind {
    public enum Level {
        CLEAN,
        COMPROMISED
    }

    public Level level;
    public int count;
    public Long time;

    /**
     * A new entry counts its first run, so count starts at 1.
     */
    public EventKind(Level level, Long time) {
        this.level = level;
        this.count = 1;
        this.time = time;
    }

    /**
     * Keeps the earlier time; only the two-argument form replaces it.
     */
    public void record(Level level) {
        this.level = level;
        this.count++;
    }

    public void record(Level level, Long time) {
        record(level);
        this.time = time;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("level", level.name());
        json.put("count", count);
        // With org.json, putting null removes the key, so a null time leaves "time" out.
        json.put("time", time);
        return json;
    }
}
