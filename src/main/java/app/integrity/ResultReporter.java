/*
 * Subclasses record a DeviceVerdict and act on it using the status from the callback's current
 * report. isEnabled compares that status against a threshold. reportStatus stores the verdict,
 * flushes when it is compromised and notifies when it asks for notification.
 */
package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

// base reporter that records a result under a key and reports the callback's status depending on the verdict
public abstract class ResultReporter extends EventCollector {
    public static final String KEY_STATUS = decodeString("");

    public final ResultCallback callback;

    public ResultReporter(SecurityReporter securityReporter, ResultCallback callback) {
        super(securityReporter);
        this.callback = callback;
    }

    @Override
    public boolean isEnabled() {
        return exceedsThreshold(callback.getReport().getStatus());
    }

    public void reportStatus(DeviceVerdict result) {
        addResult(decodeString(""), result);

        // The two checks are independent, so one verdict can trigger both a flush and a
        // notification.
        if (result.isCompromised()) {
            flushIfChanged(xorDecode(hexToBytes("")), callback.getReport().getStatus());
        }

        if (result.shouldNotify()) {
            callback.onReport(callback.getReport().getStatus(), xorDecode(hexToBytes("")));
        }
    }
}
