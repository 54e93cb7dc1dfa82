package app.integrity;

import java.nio.charset.StandardCharsets;

// decodes hex-encoded strings and xors them with the key
public class StringDecoder {
    // Placeholder: supply the real decoding key here.
    public static byte[] xorKey = "XOR_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

    public static String decodeString(String encoded) // hex to bytes, then xor-decode
    {
        return xorDecode(hexToBytes(encoded));
    }

    public static String xorDecode(byte[] input) // xors each byte with the key, repeating the key
    {
        byte[] result = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            result[i] = (byte) (input[i] ^ xorKey[i % xorKey.length]);
        }

        return new String(result);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2]; // create buffer for bytes

        for (int i = 0; i < hex.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16)); // convert 2 hex chars to byte
        }

        return data; // return byte array
    }

    // the other names the callers use for the three steps above

    public static String decode(String encoded) {
        return decodeString(encoded);
    }

    public static String decrypt(byte[] input) {
        return xorDecode(input);
    }

    public static String decodeParsed(byte[] input) {
        return xorDecode(input);
    }

    public static byte[] decodeHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] parse(String hex) {
        return hexToBytes(hex);
    }
}
