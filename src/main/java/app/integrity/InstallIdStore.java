/*
 * Keeps a per-install identifier and a byte array in HashedStorage. The identifier is a random
 * UUID, created on the first construction and read back on later ones, so it stays the same while
 * the storage entry exists. The byte array is stored as Base64 without line wraps.
 */
package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class InstallIdStore extends HashedStorage {
    public static final String KEY_INSTALL_ID_CHECK = decodeString("");
    public static final String KEY_INSTALL_ID = xorDecode(hexToBytes(""));

    public final String installId;

    public final AssetExtractor store;

    public String getStoredValue() {
        return store.getPath();
    }

    public void saveData(byte[] data) {
        putString(xorDecode(hexToBytes("C284474BE6CB3B11")), Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public byte[] loadData() {
        if (!hasKey(decodeString("C284474BE6CB3B11"))) {
            // A new byte[2] is zero-filled, so when nothing is stored yet, all 16 bits start
            // cleared.
            return new byte[2];
        }
        return Base64.decode(getString(xorDecode(hexToBytes("C284474BE6CB3B11"))), Base64.NO_WRAP);
    }

    public InstallIdStore(Context context) {
        super(context);

        if (!hasKey(xorDecode(hexToBytes("")))) {
            installId = UUID.randomUUID().toString();
            putString(xorDecode(hexToBytes("")), installId);
        } else {
            installId = getString(xorDecode(hexToBytes("")));
        }
        store = new AssetExtractor(context, xorDecode(hexToBytes("")), xorDecode(hexToBytes("")));
    }
}
