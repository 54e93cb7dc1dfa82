package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body every request shares: the report payload, the app as the probe config describes it,
 * the device state and the check results.
 */
public class BaseRequestJson extends ReportPayload {
    public final DeviceInfoSource deviceInfoSource;
    public final DeviceStateCollector deviceState;
    public final ResultMap results;

    public BaseRequestJson(DeviceInfoSource deviceInfoSource, DeviceStateCollector deviceState, ResultMap results, String label) {
        // The label, app id, SDK value and id provider all come from deviceInfoSource and feed the
        // shared report payload.
        super(label, deviceInfoSource.getAppId(), deviceInfoSource.getSdkValue(), deviceInfoSource.getIdProvider());
        this.deviceInfoSource = deviceInfoSource;
        this.deviceState = deviceState;
        this.results = results;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Keys put after super.toJson() replace any of the same name that the payload wrote.
        JSONObject json = super.toJson();
        // A new builder on every call, so the app block reflects deviceInfoSource at the moment of
        // writing.
        json.put("app", new JsonPayloadBuilder().toJson(deviceInfoSource));
        json.put("state", deviceState.toJson());
        json.put("results", results.toJson());
        return json;
    }
}
