/*
 * Base for checks that record two boolean outcomes in a shared BitFlags store and notify a
 * ResultCallback. reportDetected and reportSafe each update their bit first, then send a report
 * only on the adverse value. The report's code comes from the callback's current report. Both
 * return their argument unchanged so callers can use them inline in conditions.
 */
package app.integrity;

public abstract class CheckBase implements StatusTask {

    public static final String safeResultKey = StringDecoder.decodeString("0B7C12459DDC9CCE0CDF1030");
    public static final String detectedResultKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("0B7C12459DDC9CCE0CCF1D2505BCC497"));
    public final BitFlags store;
    public final ResultCallback reporter;

    public CheckBase(BitFlags store, ResultCallback reporter) {
        this.store = store;
        this.reporter = reporter;
    }

    /**
     * The DETECTED bit is updated for both true and false, but the callback is notified only when
     * detected is true.
     */
    public boolean reportDetected(boolean detected) {
        setDetectedFlag(detected);
        if (detected) {
            reporter.onReport(
              reporter.getReport().getDetectedCode(), StringDecoder.decodeString("0B7C12459DDC9CCE0CCF1D2505BCC497"));
        }
        return detected;
    }

    /**
     * Mirrors reportDetected with the opposite polarity: the SAFE bit is always updated and the
     * callback fires only when safe is false.
     */
    public boolean reportSafe(boolean safe) {
        setSafeFlag(safe);
        if (!safe) {
            reporter.onReport(
              reporter.getReport().getUnsafeCode(), StringDecoder.decodeString("0B7C12459DDC9CCE0CDF1030"));
        }
        return safe;
    }

    public final void setDetectedFlag(boolean detected) {
        store.updateBit(DetectionFlags.KeyType.DETECTED, detected);
    }

    public final void setSafeFlag(boolean safe) {
        store.updateBit(DetectionFlags.KeyType.SAFE, safe);
    }
}
