package r1;

import java.util.Arrays;

public final class ByteArrays {
    // overwrites the array with zeros
    public static void wipe(byte[] data) {
        // A null array throws NullPointerException.
        Arrays.fill(data, (byte) 0);
    }
}
