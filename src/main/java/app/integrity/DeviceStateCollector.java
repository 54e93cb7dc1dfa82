package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the device's state as the flag bits hold it, one entry for each bit, into every request.
 */
public class DeviceStateCollector {
    public final BitFlags flags;

    public DeviceStateCollector(BitFlags flags) {
        this.flags = flags;
    }

    /**
     * The bits are read on every call, so each request carries their current values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (DetectionFlags.KeyType key : DetectionFlags.KeyType.values()) {
            // Example: SAFE is byte 0, bit 6, so the mask is 0x40. The JSON keys are the enum
            // names, so renaming a constant renames the key.
            json.put(key.name(), (flags.bits[key.index] & (1 << key.bit)) != 0);
        }
        return json;
    }
}
