/*
 * Checks at launch that a configured source label starts with an accepted prefix and that a native
 * certificate helper returns no token, then reports the combined verdict. execute hands
 * buildResult to timedRun as a lambda and passes what timedRun returns to reportVerdict.
 * buildResult runs the label check first and saves its result with storeFlag. It then runs
 * checkInstaller while constructing the DeviceVerdict. Each failed check records an event through
 * addEvent, carrying the label or token that failed.
 */
package app.integrity;

import android.content.Context;

public class LaunchChecker extends VerdictReporter {

    public static final String packagePrefix = StringDecoder.decodeString("18720C189FDD9CD93CC5116A1DBECF97300F45");
    public static final String secondaryPrefix = StringDecoder.xorDecode(StringDecoder.hexToBytes("18720C1896C699DC36C55B251BABCC922B0A4718"));

    public final ProbeConfig config;

    public LaunchChecker(final SecurityReporter securityReporter, final BitFlags settingsProvider, final ResultCallback statusStore, final ProbeConfig config) {
        super(securityReporter, settingsProvider, statusStore);
        this.config = config;
    }

    /**
     * The third DeviceVerdict argument is always true, and checkInstaller runs only after
     * storeFlag has saved the label result.
     */
    private DeviceVerdict buildResult(final Context context) {
        final boolean validateCurrentSource = this.validateCurrentSource();
        this.storeFlag(validateCurrentSource);
        return new DeviceVerdict(validateCurrentSource, this.checkInstaller(context), true);
    }

    @Override
    public void execute(final Context context) {
        this.runLaunchCheck(context);
    }

    public final boolean checkInstaller(final Context context) {
        final String nativeToken = NativeCertificateHelper.getNativeToken(context, this.config.getExtraArgs());
        // Any non-null token counts as a failure and is logged with the event; only a null token
        // lets the check pass.
        if (nativeToken != null) {
            this.addEvent(StringDecoder.decodeString("0E730E5098DA9BC232C03C2A18AFC09F35005605D0409EB1A271144F8B5263800D78"), nativeToken);
            return false;
        }
        return true;
    }

    public void runLaunchCheck(final Context context) {
        // Building the verdict is deferred into the lambda, so timedRun decides when it runs and
        // what reaches reportVerdict.
        super.reportVerdict(this.timedRun(() -> this.buildResult(context)));
    }

    /**
     * Accepts the source when it starts with one of the known prefixes or any configured one.
     */
    public final boolean validateSource(String label) {
        // Putting a decoded default in place of null keeps startsWithPrefix from being called on a
        // null source.
        if (label == null) {
            label = StringDecoder.decodeString("1A7903");
        }
        final boolean primaryMatch = this.startsWithPrefix(label, StringDecoder.decodeString("18720C189FDD9CD93CC5116A1DBECF97300F45"));
        final boolean secondaryMatch = this.startsWithPrefix(label, StringDecoder.xorDecode(StringDecoder.hexToBytes("18720C1896C699DC36C55B251BABCC922B0A4718")));
        final String[] extraArgs = this.config.getExtraArgs();
        boolean accepted = false;
        boolean extraMatch = false;
        // Using |= instead of returning early tests every configured prefix. With an empty
        // extraArgs array, only the two built-in prefixes can match.
        for (int length = extraArgs.length, i = 0; i < length; ++i) {
            extraMatch |= this.startsWithPrefix(label, extraArgs[i]);
        }
        if (secondaryMatch || primaryMatch || extraMatch) {
            accepted = true;
        }
        if (!accepted) {
            this.addEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("0E730E5098DA9BC232C03C2A18AFC09F35005605D0409EB1A271144F")), label);
        }
        return accepted;
    }

    public final boolean validateCurrentSource() {
        return this.validateSource(this.config.getLabel());
    }

    public final boolean startsWithPrefix(String source, final String prefix) {
        return source.startsWith(prefix);
    }
}
