/*
 * Makes readiness depend on the security level read from the verified key info, and delegates key
 * presence to the inherited isKeyPresent check; any AttestationException from loading the key info
 * reaches the caller.
 */
package app.integrity;

import java.security.KeyStore;

public class AttestationCheck extends KeyStoreEntryCheck {

    public AttestationCheck(SecureKeyStore.KeySpec keySpec, KeyStore keyStore) {
        super(keySpec, keyStore);
    }

    // accepts the key only at security levels -1, 1 or 2
    @Override
    public boolean isReady() throws AttestationException {
        int securityLevel = super.loadVerifiedKeyInfo().getSecurityLevel();
        return securityLevel == -1 || securityLevel == 1 || securityLevel == 2;
    }

    @Override
    public boolean hasKey() throws KeyManagerException {
        return isKeyPresent();
    }
}
