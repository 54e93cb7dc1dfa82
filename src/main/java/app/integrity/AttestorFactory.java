/*
 * Builds a KeyManager over a freshly loaded KeyStore and picks the class by the running SDK level:
 * AttestationCheck from S upward, KeyStoreEntryCheck from P, otherwise SecureKeyStore. Each branch
 * gets its KeySpec from createParams, so the classes share the same purposes and settings and
 * differ only in behaviour. Keystore loading failures come back as AttestationException with code
 * -7772.
 */
package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class AttestorFactory { // picks the KeyManager implementation for the SDK version and returns a configured instance
    public static final String KEY_ALIAS = decodeString("");

    public static final String PROVIDER = xorDecode(hexToBytes(""));

    public static KeyManager createAttestor() throws AttestationException {
        KeyStore ks = loadKeyStore();
        // Levels are tested from newest down, so a device at S or later takes only the first
        // branch; for example, SDK 30 fails the S test and takes the P branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return createSdk31(decodeString(""), ks);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return createSdk28(decodeString(""), ks);
        else return createDefault(decodeString(""), ks);
    }

    public static KeyManager createDefault(String alias, KeyStore ks) {
        SecureKeyStore.KeySpec spec = createParams(alias);
        return new SecureKeyStore(spec, ks);
    }

    public static SecureKeyStore.KeySpec createParams(String alias) {
        // A fixed purposes value that is handed unchanged to every KeySpec built here.
        int purposes = 16;

        SecureKeyStore.KeySpec spec = new SecureKeyStore.KeySpec(alias, purposes
                , decodeString("")
                , 1
                , xorDecode(hexToBytes(""))
                , xorDecode(hexToBytes(""))
        );
        return spec;
    }

    public static KeyStore loadKeyStore() throws AttestationException {
        try {
            KeyStore ks = KeyStore.getInstance(decodeString(""));
            // load(null) initializes the store without an input stream; a KeyStore must be loaded
            // before its entries can be read.
            ks.load(null);
            return ks;
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            // The four checked failures are folded into one exception type with the cause
            // attached, so callers handle only AttestationException.
            throw new AttestationException(-7772, decodeString(""), e);
        }
    }

    public static KeyManager createSdk28(String alias, KeyStore ks) {

        SecureKeyStore.KeySpec spec = createParams(alias);
        return new KeyStoreEntryCheck(spec, ks);

    }

    public static KeyManager createSdk31(String alias, KeyStore ks) {

        SecureKeyStore.KeySpec spec = createParams(alias);
        return new AttestationCheck(spec, ks);
    }
}
