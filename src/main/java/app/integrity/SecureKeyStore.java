package app.integrity;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProtection;

import java.security.Key;
import java.security.KeyStore;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/**
 * A secret key in the platform's key store: made in software, imported under the spec's alias with
 * the spec's purposes, block mode and padding, usable only after the device was unlocked, and
 * tried in a cipher before use.
 */
public class SecureKeyStore extends KeyStoreManager {

    public final KeySpec spec;

    public SecureKeyStore(KeySpec spec, KeyStore keyStore) {
        // The parent rejects a key store whose provider is not KeyStoreManager.PROVIDER_NAME with
        // IllegalArgumentException.
        super(spec, keyStore);
        this.spec = spec;
    }

    @Override
    public boolean isReady() throws KeyManagerException {
        // Ready means only that a key exists under the alias; it is not tried in a cipher here.
        return isKeyPresent();
    }

    @Override
    public KeyStore.Entry createEntry(Date date) {
        try {
            // A fresh key each call; any failure, such as an unknown algorithm, surfaces as
            // IllegalStateException.
            return new KeyStore.SecretKeyEntry(KeyGenerator.getInstance(spec.algorithm).generateKey());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public KeyStore.ProtectionParameter createProtection(Date date) {
        // The key cannot be used before date, and only within spec.authenticationValidity seconds
        // after the user last unlocked the device.
        return new KeyProtection.Builder(spec.purposes)
                .setKeyValidityStart(date)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationValidityDurationSeconds(spec.authenticationValidity)
                .setBlockModes(spec.blockMode)
                .setEncryptionPaddings(spec.padding)
                .build();
    }

    @Override
    public Key toKey(KeyStore.Entry entry) {
        // Any entry other than a secret-key one fails with ClassCastException; getEntryClass names
        // the only type expected.
        return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
    }

    @Override
    public void initCipher(Key key) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
        // The transformation joins the spec's fields, e.g. "AES/GCM/NoPadding"; the cipher is only
        // initialised and dropped, so a key the platform no longer accepts fails here.
        Cipher.getInstance(spec.algorithm + "/" + spec.blockMode + "/" + spec.padding).init(Cipher.ENCRYPT_MODE, key);
    }

    @Override
    public Class<? extends KeyStore.Entry> getEntryClass() {
        return KeyStore.SecretKeyEntry.class;
    }

    /**
     * The platform's description of the stored key, from which its security level is read.
     */
    public KeyInfo loadVerifiedKeyInfo() throws AttestationException {
        try {
            // Any failure, a missing entry included, becomes AttestationException -7778.
            SecretKey key = (SecretKey) toKey(loadEntry());
            // The factory must come from the key store's own provider, as only it can describe a
            // key it holds.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), keyStore.getProvider());
            return (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
        } catch (Exception e) {
            throw new AttestationException(-7778, e.getMessage(), e);
        }
    }

    /**
     * The key's alias, purposes and algorithm, how many seconds one unlock of the device lets it
     * be used, and its block mode and padding.
     */
    public static class KeySpec extends KeyStoreManager.AliasPair {
        public final int purposes;
        public final String algorithm;
        public final int authenticationValidity;
        public final String blockMode;
        public final String padding;

        public KeySpec(String alias, int purposes, String algorithm, int authenticationValidity, String blockMode, String padding) {
            // The same alias fills both members of the pair.
            super(alias, alias);
            this.purposes = purposes;
            this.algorithm = algorithm;
            this.authenticationValidity = authenticationValidity;
            this.blockMode = blockMode;
            this.padding = padding;
        }
    }
}
