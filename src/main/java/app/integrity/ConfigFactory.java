/*
 * Turns the host app's ClientOptions into a ConfigProvider: certificate hashes, package names and
 * store prefixes form ProbeArgs, the two switches and key pair form Options, and levels, value and
 * installer pass through unchanged.
 */
package app.integrity;

import r1.ClientOptions;

public final class ConfigFactory {
    public static ConfigProvider create(ClientOptions clientOptions) {
        return new ConfigProvider(
                new ConfigProvider.ProbeArgs(clientOptions.certificateHashes, clientOptions.packageNames, clientOptions.storePrefixes),
                new ConfigProvider.Options(clientOptions.serviceScanEnabled, clientOptions.reportingEnabled, clientOptions.key, clientOptions.keyId),
                clientOptions.levels,
                clientOptions.getValue(),
                clientOptions.installer);
    }
}
