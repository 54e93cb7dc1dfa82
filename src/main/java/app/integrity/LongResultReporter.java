package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

// base reporter that records a result under a key and reports the callback's code depending on the verdict
public abstract class LongResultReporter extends EventCollector {
    public static final String KEY_RESULT = decodeString("");

    public final ResultCallback callback;

    public LongResultReporter(SecurityReporter securityReporter, ResultCallback callback) {
        super(securityReporter);
        this.callback = callback;
    }

    @Override
    public boolean isEnabled() {
        return exceedsThreshold(callback.getReport().getCode());
    }

    // records a finding as an event under its own name
    public void addFinding(String finding) {
        addEvent(finding, decodeString("0F6F1453"));
    }

    public void reportResult(DeviceVerdict result) {
        addResult(decodeString(""), result);

        if (result.isCompromised()) {
            scheduleFlush(xorDecode(hexToBytes("")), callback.getReport().getCode());
        }

        if (result.shouldNotify()) {
            callback.onReport(callback.getReport().getCode(), xorDecode(hexToBytes("")));
        }
    }
}
