/*
 * Handles verdicts for a flag-style check, reporting the callback's flag value; unlike the switch
 * task it writes no bit in applyResult, leaving GRANTED and FLAGGED to its two setters.
 */
package app.integrity;

/**
 * Base class for checks that report a flag value.
 */
public abstract class BaseToggleTask extends EventCollector {
    public static final String TAG_KEY = StringDecoder.decrypt(StringDecoder.decodeHex("1A6D117F90C79DCC21C5013D")),
            SETTING_KEY = StringDecoder.decode("0F7C0C469BC1");
    public final ResultCallback notifier;
    public final BitFlags settings;

    public BaseToggleTask(SecurityReporter analyzer, BitFlags settings, ResultCallback notifier) {
        super(analyzer);
        this.settings = settings;
        this.notifier = notifier;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the report's flag value passes the inherited threshold test, so the
        // answer can change whenever the report does.
        return exceedsThreshold(notifier.getReport().getFlagValue());
    }

    /**
     * The verdict is recorded first; compromised schedules a flush of the current flag value and
     * shouldNotify sends it to the callback, each tested on its own.
     */
    public void applyResult(DeviceVerdict deviceVerdict) {
        super.addResult(StringDecoder.decode("1A6D117F90C79DCC21C5013D"), deviceVerdict);

        if (deviceVerdict.isCompromised()) {
            super.scheduleFlush(StringDecoder.decrypt(StringDecoder.decodeHex("1A6D117F90C79DCC21C5013D")), notifier.getReport().getFlagValue());
        }
        if (deviceVerdict.shouldNotify()) {
            notifier.onReport(notifier.getReport().getFlagValue(), StringDecoder.decrypt(StringDecoder.decodeHex("0F7C0C469BC1")));
        }
    }

    public void setGrantedFlag(boolean v) {
            settings.updateBit(DetectionFlags.KeyType.GRANTED, v);
        }

    public void setFlaggedFlag(boolean v) {
            settings.updateBit(DetectionFlags.KeyType.FLAGGED, v);
        }
}
