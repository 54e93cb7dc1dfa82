/*
 * Compares a string with the result of running a hex string through StringDecoder.hexToBytes and
 * xorDecode; a null second argument throws.
 */
package app.integrity;

public final class StringChecks {

    public static boolean equalsDecoded(String input, String decoded) {
        return decoded.equals(StringDecoder.xorDecode(StringDecoder.hexToBytes(input)));
    }
}
