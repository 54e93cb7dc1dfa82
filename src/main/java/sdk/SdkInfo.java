package sdk;

/**
 * What the host app tells the library about itself.
 */
public interface SdkInfo {
    /**
     * May be null; ClientOptions returns its value field unchanged.
     */
    String getValue();
}
