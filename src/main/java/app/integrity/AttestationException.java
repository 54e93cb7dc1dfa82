package app.integrity;

/**
 * A key manager failure from attestation: creating the key store or reading a key's info.
 */
public class AttestationException extends KeyManagerException {
    /**
     * The code, message and cause are passed to KeyManagerException unchanged.
     */
    public AttestationException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
