package app.integrity;

/**
 * The library's configuration, read once from the ClientOptions that the host app hands to
 * SdkManager (see ConfigFactory).
 */
public final class ConfigProvider {
    /**
     * The expected app: certificate hashes, package names and extra store prefixes, in that order.
     */
    public final ProbeArgs settings;
    /**
     * Holds service scanning, reporting, and the key with its id.
     */
    public final Options options;
    /**
     * The per-check report levels from ClientOptions.levels; its fields can still be changed after
     * construction.
     */
    public final Report report;
    /**
     * Filled from ClientOptions.getValue().
     */
    public final String metadata;
    /**
     * The installer value taken from ClientOptions.installer.
     */
    public final String installer;

    /**
     * No field is checked, copied or defaulted, so any null passed in stays null.
     */
    public ConfigProvider(ProbeArgs settings, Options options, Report report, String metadata, String installer) {
        this.settings = settings;
        this.options = options;
        this.report = report;
        this.metadata = metadata;
        this.installer = installer;
    }

    public ProbeArgs getSettings() {
        return settings;
    }

    public Options getOptions() {
        return options;
    }

    public Report getReport() {
        return report;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getInstaller() {
        return installer;
    }

    /**
     * The expected app: first the Base64 SHA-256 hashes of the allowed signing certificates, then
     * the allowed package names, then app-store package prefixes beside the built-in ones.
     */
    public static final class ProbeArgs {
        /**
         * Filled from ClientOptions.certificateHashes by ConfigFactory.
         */
        public final String[] firstArgs;
        /**
         * Filled from ClientOptions.packageNames.
         */
        public final String[] allArgs;
        /**
         * Filled from ClientOptions.storePrefixes; these come beside the built-in prefixes rather
         * than replacing them.
         */
        public final String[] extraArgs;

        /**
         * The arrays are kept by reference and may be changed later by the holder.
         */
        public ProbeArgs(String[] firstArgs, String[] allArgs, String[] extraArgs) {
            this.firstArgs = firstArgs;
            this.allArgs = allArgs;
            this.extraArgs = extraArgs;
        }

        public String[] getFirstArgs() {
            return firstArgs;
        }

        public String[] getAllArgs() {
            return allArgs;
        }

        public String[] getExtraArgs() {
            return extraArgs;
        }
    }

    public static final class Options {
        /**
         * Filled from ClientOptions.serviceScanEnabled by ConfigFactory.
         */
        public final boolean serviceScanEnabled;
        /**
         * Filled from ClientOptions.reportingEnabled.
         */
        public final boolean reportingEnabled;
        /**
         * The key and keyId are taken over as the app passed them.
         */
        public final String key;
        public final String keyId;

        public Options(boolean serviceScanEnabled, boolean reportingEnabled, String key, String keyId) {
            this.serviceScanEnabled = serviceScanEnabled;
            this.reportingEnabled = reportingEnabled;
            this.key = key;
            this.keyId = keyId;
        }

        public boolean isServiceScanEnabled() {
            return serviceScanEnabled;
        }

        public boolean isReportingEnabled() {
            return reportingEnabled;
        }

        public String getKey() {
            return key;
        }

        public String getKeyId() {
            return keyId;
        }
    }

    /**
     * One report level for each check, null until the app sets it. A null level or 1 broadcasts
     * a detection, 0 broadcasts nothing, and a level above 2 switches the check off. apiLevel is
     * RootDetector's mode: 2 or 3 adds its extra su probe.
     */
    public static final class Report {
        /**
         * The fields are public and mutable, unlike the rest of the config, and each may be left
         * null.
         */
        public Integer enableValue;
        public Integer statusValue;
        public Integer switchValue;
        public Integer flagValue;
        public Integer code;
        public Integer status;
        public Integer timestamp;
        public Integer detectedCode;
        public Integer unsafeCode;
        public Integer entries;
        /**
         * RootDetector's mode, not a report level.
         */
        public Integer apiLevel;

        public Integer getEnableValue() {
            return enableValue;
        }

        public Integer getStatusValue() {
            return statusValue;
        }

        public Integer getSwitchValue() {
            return switchValue;
        }

        public Integer getFlagValue() {
            return flagValue;
        }

        public Integer getCode() {
            return code;
        }

        public Integer getStatus() {
            return status;
        }

        public Integer getTimestamp() {
            return timestamp;
        }

        public Integer getDetectedCode() {
            return detectedCode;
        }

        public Integer getUnsafeCode() {
            return unsafeCode;
        }

        public Integer getEntries() {
            return entries;
        }

        public Integer getApiLevel() {
            return apiLevel;
        }
    }
}
