package app.integrity;

import android.content.Context;

/**
 * Reads the state from {@link SensorInfo} and reports whether it allows the check.
 */
public class ServiceStateChecker extends ToggleBase {
    public final SensorInfo stateProvider;

    public ServiceStateChecker(Context context, BitFlags flags, ResultCallback notificationManager) {
        super(flags, notificationManager);
        this.stateProvider = new SensorInfo(context);
    }

    @Override
    public void execute(Context context) {
        applyState();
    }

    /**
     * Checks the current sensor state and applies it.
     *
     * States {@code ENABLED} and {@code AVAILABLE} keep the result true; every other state makes it false.
     */
    public void applyState() {
        SensorInfo.State state = stateProvider.getState();

        boolean enable = true;

        // Unboxing is not involved, but a null state would throw here before any case matches.
        switch (state) {
            case ENABLED:
            case AVAILABLE:
                break;
            case DISABLED:
            case UNAVAILABLE:
                enable = false;
            break;
                // Any state not listed counts as false; the decoded strings and toString() calls
                // here are not used.
                default:
                    StringDecoder.decode("307818458ADC8ACE03DE1A340EA9D59A3C12");
                    StringDecoder.decrypt(StringDecoder.decodeHex("2E73044E8ED69BDF36C855320AB7D4966341"));
                    state.toString();
                    enable = false;
        }
        // The single result goes to ToggleBase.applyState.
        super.applyState(enable);
    }
}
