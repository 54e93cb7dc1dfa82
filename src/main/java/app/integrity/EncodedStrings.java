package app.integrity;

// the Kotlin files' names for StringDecoder's three steps
public final class EncodedStrings {
    /**
     * Each method only forwards to StringDecoder, so all behaviour lives there.
     */
    public static String decode(String encoded) {
        return StringDecoder.decodeString(encoded);
    }

    public static String reveal(byte[] input) {
        return StringDecoder.xorDecode(input);
    }

    public static byte[] unpack(String hex) {
        return StringDecoder.hexToBytes(hex);
    }
}
