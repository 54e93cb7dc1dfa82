/*
 * Copies a probe's arguments and names into fixed fields once, at construction, and serves them
 * through plain getters that return the stored arrays themselves.
 */
package app.integrity;

/**
 * Holds lookup arguments and metadata for a device probe.
 */
public class ProbeConfig {
    public final String serviceName;
    public final String[] firstArgs;
    public final String label;
    public final String[] allArgs;
    public final String[] extraArgs;
    public final String summary;
    public final String primaryArg;

    public ProbeConfig(String serviceName, ConfigProvider.ProbeArgs deviceArgs, String name, String label) {
        this.serviceName = serviceName;
        this.firstArgs = deviceArgs.getFirstArgs();
        // The label field takes the name parameter while summary takes the label parameter, so
        // getLabel returns name and getSummary returns label.
        this.label = name;
        this.allArgs = deviceArgs.getAllArgs();
        // A null extra list becomes an empty array, so callers can loop over getExtraArgs without
        // a null check.
        this.extraArgs = (deviceArgs.getExtraArgs() == null) ? new String[0] : deviceArgs.getExtraArgs();
        this.summary = label;
        // getAllArgs must not return null, or reading length throws; an empty array leaves
        // primaryArg null.
        this.primaryArg = (allArgs.length > 0) ? allArgs[0] : null;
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

    public String getSummary() {
        return summary;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getPrimaryArg() {
        return primaryArg;
    }

    public String getLabel() {
        return label;
    }
}
