package app.integrity;

/**
 * Base class for checks that report a status value.
 */
public abstract class BaseStatusCheck extends EventCollector {
    public static final String STATUS_KEY = StringDecoder.decode("1E70145A9FC797D9");
    public static final String TYPE_KEY = StringDecoder.decrypt(StringDecoder.decodeHex("08740C4392D28CC421"));
    public final BitFlags settings;
    public final ResultCallback notifier;

    public BaseStatusCheck(SecurityReporter analyzer, BitFlags settings, ResultCallback notifier) {
        super(analyzer);
        this.settings = settings;
        this.notifier = notifier;
    }

    @Override
    public boolean isEnabled() {
        // The status value from the notifier's report decides whether this check runs at all.
        return exceedsThreshold(notifier.getReport().getStatusValue());
    }

    /**
     * Order matters: the flag bit is written first, then the verdict is recorded, then the
     * compromised and notify branches run.
     */
    public void applyResult(DeviceVerdict deviceVerdict) {
        this.setSettingFlag(deviceVerdict.shouldNotify());

        super.addResult(StringDecoder.decode("08740C4392D28CC421"), deviceVerdict);

        // Both branches can run for one verdict, since compromised and notify are tested
        // independently.
        if (deviceVerdict.isCompromised()) {
            super.scheduleFlush(StringDecoder.decrypt(StringDecoder.decodeHex("08740C4392D28CC421")), notifier.getReport().getStatusValue());
        }
        if (deviceVerdict.shouldNotify()) {
            // The report's status value, which may be null, decides whether the notifier
            // broadcasts.
            notifier.onReport(notifier.getReport().getStatusValue(), StringDecoder.decrypt(StringDecoder.decodeHex("1E70145A9FC797D9")));
        }
    }

    /**
     * Writes only the STATUS bit and leaves the other bits in settings unchanged.
     */
    public final void setSettingFlag(boolean v) {
            settings.updateBit(DetectionFlags.KeyType.STATUS, v);
        }
}
