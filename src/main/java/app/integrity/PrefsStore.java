/*
 * Opens a preference store under a fixed name, with a fixed key list passed to StoragePrefsHelper.
 * getStoredValue returns the string for one key only when hasKey reports that key, and returns
 * null otherwise.
 */
package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

import android.content.Context;

public class PrefsStore extends StoragePrefsHelper {
    public static final String KEY_PRIMARY = decodeString("");
    public static final String KEY_SECONDARY = xorDecode(hexToBytes(""));
    /**
     * Static finals, so these strings are computed once when the class initializes; how the list
     * is used depends on StoragePrefsHelper.
     */
    public static final String[] KEYS = {
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes("")),
xorDecode(hexToBytes(""))
    };

    public PrefsStore(Context c) {
        super(c, decodeString(""), KEYS);
    }

    public String getStoredValue() {
        // Returning null instead of a default lets callers tell an absent entry from a stored one.
        if (hasKey(decodeString(""))) {
            return getString(xorDecode(hexToBytes("")));
        } else {
            return null;
        }
    }
}
