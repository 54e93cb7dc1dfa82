package app.integrity;

public class BitFlags // stores on/off flags in a byte array and saves them through InstallIdStore after each change
{
    public final InstallIdStore installStore; // storage that loads/saves raw bytes
    public final byte[] bits; // in-memory bitfield that holds all flags

    public BitFlags(InstallIdStore installStore) // loads the saved bitfield bytes from storage
    {
        this.installStore = installStore;
        this.bits = installStore.loadData();
    }

    public final void clearBit(int byteIndex, int bitIndex) // clears one bit in the byte
    {
        bits[byteIndex] = (byte) (bits[byteIndex] & ~(1 << bitIndex));
    }

    public final void setBitFlag(int index, int bit, boolean enable) // sets or clears a flag, then saves
    {
        if (enable) {
            setBit(index, bit);
        } else
            clearBit(index, bit);
        persist();
    }

    public void updateBit(DetectionFlags.KeyType key, boolean enable) { // updates the flag at the key's byte and bit position
        setBitFlag(key.index, key.bit, enable);
    }

    public final void persist() // writes the bitfield back to storage
    {
        installStore.saveData(bits);
    }

    public final void setBit(int index, int bit) {
        bits[index] = (byte) (bits[index] | (1 << bit));
    }
}
