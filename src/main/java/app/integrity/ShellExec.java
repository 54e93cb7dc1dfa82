/*
 * Runs a shell command through Runtime.exec and returns the first delimited token of its standard
 * output, trimmed, or null.
 */
package app.integrity;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ShellExec {
    public static InputStream openProcessStream(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        return (process == null) ? null : process.getInputStream();
    }

    public static String readFirstToken(InputStream inputStream) {
        try {
            Scanner scanner = new Scanner(inputStream).useDelimiter(StringDecoder.decode("275C"));
            // next throws NoSuchElementException when the output holds no token, and that case
            // becomes null.
            return scanner.next().trim();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Any exception, including an IOException from exec, is turned into null, so callers see one
     * null result for every failure.
     */
    public static String execSafely(String cmd) {
        try {
            return execAndRead(cmd);
        } catch (Exception e) {
            return null;
        }
    }

    public static String execAndRead(String cmd) throws IOException {
        // try-with-resources closes the process output stream after reading, whether or not a
        // token was found.
        try (InputStream is = openProcessStream(cmd)) {
            if (is != null) {
                return readFirstToken(is);
            }
            return null;
        }
    }
}
