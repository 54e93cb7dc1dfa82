package app.integrity;

/**
 * The position of each check's bit in BitFlags' two bytes, and the flags themselves, loaded from
 * the install store.
 */
public final class DetectionFlags {
    /**
     * Each check maps to a byte index (0 or 1) and a bit from 0 to 7; a new key must stay inside
     * the two bytes.
     */
    public enum KeyType {
        /**
         * Example: FLAGGED sits at byte 0, bit 4, which is mask 1 << 4 = 0x10.
         */
        ENABLE(0, 0),
        STATUS(0, 1),
        SWITCH(0, 2),
        GRANTED(0, 3),
        FLAGGED(0, 4),
        DETECTED(0, 5),
        SAFE(0, 6),
        E(0, 7),
        /**
         * The only key in the second byte, at mask 0x01.
         */
        TOGGLE_STATE(1, 0);

        public final int index;
        public final int bit;

        KeyType(int index, int bit) {
            this.index = index;
            this.bit = bit;
        }
    }

    public final BitFlags flags;

    public DetectionFlags(InstallIdStore installStore) {
        // The bits are loaded from the install store once, when this is built.
        this.flags = new BitFlags(installStore);
    }

    public BitFlags getFlags() {
        return flags;
    }
}
