/*
 * Holds a BitFlags store and a ResultCallback and records one on/off state. applyState always
 * writes it to the TOGGLE_STATE bit, and when the state is false it also takes the logger's
 * current report and sends its entries back to the logger under this class's tag.
 */
package app.integrity;

public abstract class ToggleBase implements StatusTask {

    public static final String LOG_TAG = StringDecoder.decode("334A3E549FD093CE37F31E2112A8D59C2B04");

    public final BitFlags settings;

    public final ResultCallback logger;

    public ToggleBase(BitFlags settings, ResultCallback logger) {
        this.settings = settings;
        this.logger = logger;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The flag is stored before reporting, so the bit is already updated when onReport runs.
     */
    public void applyState(boolean state) {
        this.storeFlag(state);
        if (!state) {
            final ConfigProvider.Report report = logger.getReport();
            logger.onReport(report.getEntries(), StringDecoder.decode("334A3E549FD093CE37F31E2112A8D59C2B04"));
        }
    }

    public final void storeFlag(boolean state) {
        settings.updateBit(DetectionFlags.KeyType.TOGGLE_STATE, state);
    }
}
