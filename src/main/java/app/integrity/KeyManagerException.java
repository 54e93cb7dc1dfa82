/*
 * A CodedException for key manager failures: a numeric code, a message and, optionally, a cause.
 */
package app.integrity;

public class KeyManagerException extends CodedException {
    public KeyManagerException(int code, String message) {
        super(code, message);
    }

    public KeyManagerException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
