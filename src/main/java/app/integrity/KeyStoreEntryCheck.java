/*
 * Specializes SecureKeyStore to decide whether a matching entry exists under the spec's primary
 * alias. hasStoredEntry returns false when the alias is absent. Otherwise it loads the entry with
 * no protection parameter and accepts it only if the entry's runtime class equals getEntryClass().
 * Algorithm and recovery failures while loading are rethrown as KeyStoreException.
 */
package app.integrity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

public class KeyStoreEntryCheck extends SecureKeyStore {

    public final KeyStore keyStore2;
    /**
     * The same params object handed to super, kept under the AliasPair type so getPrimaryAlias is
     * reachable here.
     */
    public final KeyStoreManager.AliasPair alias2;

    public KeyStoreEntryCheck(SecureKeyStore.KeySpec params, KeyStore ks) {
        super(params, ks);
        this.alias2 = params;
        this.keyStore2 = ks;
    }

    @Override
    public boolean hasStoredEntry() throws KeyStoreException {
        if (!keyStore2.containsAlias(alias2.getPrimaryAlias())) {
            return false;
        }
        try {
            KeyStore.Entry entry = keyStore2.getEntry(alias2.getPrimaryAlias(), null);
            // Compares with == on Class objects, so a subclass of the expected entry type does not
            // count as a match.
            return entry.getClass() == getEntryClass();
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException e) {
            throw new KeyStoreException(StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F4DA5BBB4681E44A2137E8F5B76044F8DC797D9368C162B05AFC09A37120209D15ABFA7F9"));
        }
    }
}
