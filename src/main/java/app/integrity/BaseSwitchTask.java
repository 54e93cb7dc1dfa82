/*
 * Ties a switch-style check to shared state: a verdict sets the SWITCH bit in the shared BitFlags,
 * is logged through the inherited collector, and may then trigger a flush and a callback report
 * carrying the report's switch value.
 */
package app.integrity;

/**
 * Base class for checks that report a switch value.
 */
public abstract class BaseSwitchTask extends EventCollector {
    public static final String SETTING_KEY = StringDecoder.decode("13720E5D8D");
    public final BitFlags settings;
    public final ResultCallback notifier;

    public BaseSwitchTask(SecurityReporter analyzer, BitFlags settings, ResultCallback notifier) {
        super(analyzer);
        this.settings = settings;
        this.notifier = notifier;
    }

    /**
     * The SWITCH bit mirrors shouldNotify and is written before anything else; a verdict that is
     * both compromised and notifying runs both branches below, first the flush, then the report.
     */
    public void applyResult(DeviceVerdict deviceVerdict) {
        this.setSwitchFlag(deviceVerdict.shouldNotify());

        super.addResult(StringDecoder.decode("13720E5D8D"), deviceVerdict);

        if (deviceVerdict.isCompromised()) {
            super.flushIfChanged(StringDecoder.decrypt(StringDecoder.decodeHex("13720E5D8D")), notifier.getReport().getSwitchValue());
        }
        if (deviceVerdict.shouldNotify()) {
            notifier.onReport(notifier.getReport().getSwitchValue(), StringDecoder.decrypt(StringDecoder.decodeHex("13720E5D8D")));
        }
    }

    public final void setSwitchFlag(boolean v) {
            settings.updateBit(DetectionFlags.KeyType.SWITCH, v);
        }
}
