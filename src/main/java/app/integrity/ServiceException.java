/*
 * A CodedException for service failures, built from a code, a message and a cause.
 */
package app.integrity;

public class ServiceException extends CodedException {
    public ServiceException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
