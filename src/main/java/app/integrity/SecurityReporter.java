/*
 * Builds JSON reports about device state and passes them to a native encryption helper when
 * reporting is enabled. Both report methods wrap the same infoSource results, policy and settings
 * metadata in a request object and hand it to send. send serializes the request and calls
 * NativeCryptoHelper.encryptData with the stored key, key id and token. sendThreatReportAsync runs
 * the threat report on a new thread for each call. Because the native library is loaded in the
 * static initializer, a missing library makes class initialization fail.
 */
package app.integrity;

import android.content.Context;

import java.util.List;
import java.util.Set;

import org.json.JSONException;

public final class SecurityReporter {

    static {
        System.loadLibrary(StringDecoder.decodeString("18710854"));
    }

    public final DeviceInfoSource infoSource;
    public final String token;
    public final DeviceStateCollector policy;
    public final ConfigProvider settings;
    public final ConfigProvider.Options options;

    public ResultMap getInfo() {
        return this.infoSource.getResults();
    }

    public void sendBasicReport(final Context context) {
        // Enabled services are gathered only when service scanning is on; otherwise the checker
        // receives null.
        final Set<String> enabledServices = this.isEnabled() ? AccessibilityChecker.getEnabledServicePackages(context) : null;
        final DeviceInfoSource infoSource = this.infoSource;
        final AccessibilityChecker accessibilityChecker = new AccessibilityChecker(infoSource, this.policy, infoSource.getResults(), enabledServices, this.settings.getMetadata());
        this.send(accessibilityChecker);
    }

    public final void send(final BaseRequestJson baseRequestJson) {
        try
        {
            final String payload = baseRequestJson.toJson().toString();
            // Encryption can happen only in the unequal branch, and even there only when the
            // options report that reporting is enabled.
            if (!StringDecoder.decodeString("09780D539FC09D").equals(StringDecoder.xorDecode(StringDecoder.hexToBytes("1F78034399")))) {
                if (this.options.isReportingEnabled()) {
                    NativeCryptoHelper.encryptData(payload, this.options.getKey(), this.options.getKeyId(), this.token);
                }
            } else {
                StringDecoder.xorDecode(StringDecoder.hexToBytes("375226"));
            }
        }
        // A payload that cannot be built is dropped; under a placeholder key ReportPayload's hidden
        // timestamp pattern is not a valid one and fails this way.
        catch (final JSONException | IllegalArgumentException ex) {}
    }

    public void sendThreatReport(final String applicationName, final List<JsonWritable> events, final List<JsonWritable> messages) {
        final DeviceInfoSource infoSource = this.infoSource;
        final ExtendedRequestJson extendedRequestJson = new ExtendedRequestJson(infoSource, this.policy, applicationName, events, messages, infoSource.getResults(), this.settings.getMetadata());
        this.send(extendedRequestJson);
    }

    public boolean isEnabled() {
        return this.settings.getOptions().isServiceScanEnabled();
    }

    public void sendThreatReportAsync(final String applicationName, final List<JsonWritable> events, final List<JsonWritable> messages) {
        // Each call starts its own thread and passes the lists as given, so if the caller changes
        // them afterwards, the changes can overlap with report building.
        new Thread(() -> this.dispatchFull(applicationName, events, messages)).start();
    }

    private void dispatchFull(final String applicationName, final List<JsonWritable> events, final List<JsonWritable> messages) {
        this.sendThreatReport(applicationName, events, messages);
    }

    public SecurityReporter(final DeviceInfoSource infoSource, final DeviceStateCollector policy, final String token, final ConfigProvider settings) {
        this.infoSource = infoSource;
        this.token = token;
        this.policy = policy;
        this.settings = settings;
        // options is read once here, whereas isEnabled calls settings.getOptions() on every call.
        this.options = settings.getOptions();
    }
}
