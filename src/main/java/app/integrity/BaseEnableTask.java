package app.integrity;

/**
 * Base class for checks that report an enable value.
 */
public abstract class BaseEnableTask extends EventCollector {
    /**
     * TAG_KEY labels the recorded result, and ENABLE_KEY is the message passed to the notifier.
     */
    public static final String TAG_KEY = StringDecoder.decrypt(StringDecoder.decodeHex("0B6F084097DF9DCC36C8342708BED280")),
            ENABLE_KEY = StringDecoder.decode("09720E42");
    public final BitFlags settings;
    public final ResultCallback notifier;

    public BaseEnableTask(SecurityReporter analyzer, BitFlags settings, ResultCallback notifier) {
        super(analyzer);
        this.settings = settings;
        this.notifier = notifier;
    }

    @Override
    public boolean isEnabled() {
        return exceedsThreshold(notifier.getReport().getEnableValue());
    }

    /**
     * Order matters: the ENABLE bit is written, the verdict is recorded, then compromised and
     * notify are each handled on their own test.
     */
    public void applyResult(DeviceVerdict deviceVerdict) {
        this.setEnabledFlag(deviceVerdict.shouldNotify());

        super.addResult(StringDecoder.decode("0B6F084097DF9DCC36C8342708BED280"), deviceVerdict);

        if (deviceVerdict.isCompromised()) {
            // Unlike the status check, this path uses flushIfChanged instead of scheduleFlush.
            super.flushIfChanged(StringDecoder.decrypt(StringDecoder.decodeHex("0B6F084097DF9DCC36C8342708BED280")), notifier.getReport().getEnableValue());
        }
        if (deviceVerdict.shouldNotify()) {
            notifier.onReport(notifier.getReport().getEnableValue(), StringDecoder.decrypt(StringDecoder.decodeHex("09720E42")));
        }
    }

    public final void setEnabledFlag(boolean v) {
            settings.updateBit(DetectionFlags.KeyType.ENABLE, v);
        }
}
