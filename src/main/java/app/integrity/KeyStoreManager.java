/*
 * Implements KeyManager over a java.security.KeyStore, keeping one entry under the alias pair's
 * primary alias. Subclasses supply the new entry and its protection, the expected entry class, how
 * a key is taken from an entry, and a cipher initialization used to check the key before getKey
 * returns it. KeyStore exceptions are wrapped in KeyManagerException with distinct codes: -7772
 * for store failures with a message, -7773 when the cipher cannot be set up, -7778 when the key is
 * missing, and -7779 when the key has been permanently invalidated.
 */
package app.integrity;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

public abstract class  KeyStoreManager implements KeyManager {
  
  public static final String PROVIDER_NAME = StringDecoder.decodeString("3A73054491DA9CE036D5263004A9C4");
  
  public final AliasPair alias;
  
  public final KeyStore keyStore;
  
  public KeyStoreManager(AliasPair alias, KeyStore keyStore) {
    this.alias = alias;
    // A key store from any other provider is rejected, so no instance exists without the expected
    // provider.
    if (isExpectedProvider(keyStore)) {
      this.keyStore = keyStore;
    } else {
      throw new IllegalArgumentException(StringDecoder.decodeString("2B7C12459BD7D8DE3DDF00341BB4D3873C050207DA57BEAAB87112"));
    } 
  }
  
  @Override
  public void deleteKey() throws KeyManagerException {
    try {
      removeEntry();
    } catch (KeyStoreException keyStoreException) {
      throw createErrorWithMessage(StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F5CA8B3B8751E44A21373880F7C41508CDC958B38C90C371FB4D396"), keyStoreException);
    } 
  }
  
  public abstract KeyStore.Entry createEntry(Date date);
  
  public abstract Key toKey(KeyStore.Entry entry);
  
  @Override
  public void createKey() throws KeyManagerException {
    // One Date is shared by entry creation and protection, so both are built from the same
    // instant.
    Date date = new Date();
    storeEntry(createEntry(date), createProtection(date));
  }
  
  @Override
  public boolean hasKey() throws KeyManagerException {
    return isKeyPresent();
  }
  
  @Override
  public Key getKey() throws KeyManagerException {
    // Presence is checked first so that a missing key raises the -7778 error rather than a store
    // error.
    if (!isKeyPresent())
      throw createError(null); 
    Key key = toKey(loadEntry());
    // The key is returned only after cipher initialization succeeds or is tolerated by
    // initializeKey.
    initializeKey(key);
    return key;
  }
  
  public KeyManagerException createError(Exception exception) {
    return new KeyManagerException(-7778, StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F5CA8AAA56A125CAC5D70C91F7C1557DED58AC43E8C1E2112A8D59C2B04"), exception);
  }
  
  public final KeyManagerException createErrorWithMessage(String message, Exception exception) {
    return new KeyManagerException(-7772, message, exception);
  }
  
  public final void initializeKey(Key key) throws KeyManagerException {
    try {
      initCipher(key);
      return;
    } catch (NoSuchPaddingException|NoSuchAlgorithmException noSuchPaddingException) {
      throw createInitError(noSuchPaddingException);
    } catch (InvalidKeyException invalidKeyException) {
      // A key that needs user authentication is still valid, so it is returned and authentication
      // is left to a later step.
      if (invalidKeyException instanceof UserNotAuthenticatedException)
        return; 
      if (invalidKeyException instanceof KeyPermanentlyInvalidatedException)
        throw createInvalidatedError(); 
      throw createErrorWithMessage(StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F58ACB2BE67165EAC5D70C91F7C1557DED597D93E8C1E2112A8D59C2B04"), invalidKeyException);
    } 
  }
  
  public final void storeEntry(KeyStore.Entry entry, KeyStore.ProtectionParameter protection) throws KeyManagerException {
    try {
      // setEntry replaces any entry already stored under the primary alias.
      this.keyStore.setEntry(this.alias.getPrimaryAlias(), entry, protection);
    } catch (KeyStoreException keyStoreException) {
      throw createErrorWithMessage(StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F5DB9B1A56A194DE557769D1A3D1559DED89DD220D81A360E"), keyStoreException);
    } 
  }
  
  public final boolean isExpectedProvider(KeyStore keyStore) {
    return StringDecoder.decodeString("3A73054491DA9CE036D5263004A9C4").equals(keyStore.getProvider().getName());
  }
  
  public abstract KeyStore.ProtectionParameter createProtection(Date date);
  
  public KeyManagerException createInitError(Exception exception) {
    return new KeyManagerException(-7773, StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F5CA8AAA56A125CAC5D70C91078181697DD9EC473CA072B06FBCA9620125603CD4B"), exception);
  }
  
  public abstract void initCipher(Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;
  
  public final boolean isKeyPresent() throws KeyManagerException {
    try {
      return hasStoredEntry();
    } catch (KeyStoreException keyStoreException) {
      throw createErrorWithMessage(StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F5CA8AAA56A125CAC5D70C91F7C1557DED58AC43E8C1E2112A8D59C2B04"), keyStoreException);
    } 
  }
  
  public boolean hasStoredEntry() throws KeyStoreException {
    boolean containsAlias = this.keyStore.containsAlias(this.alias.getPrimaryAlias());
    boolean entryInstanceOf = this.keyStore.entryInstanceOf(this.alias.getPrimaryAlias(), getEntryClass());
    // An alias that holds an entry of some other class counts as absent.
    return (containsAlias && entryInstanceOf);
  }
  
  public abstract Class<? extends KeyStore.Entry> getEntryClass();
  
  public KeyManagerException createInvalidatedError() {
    return new KeyManagerException(-7779, null);
  }
  
  public KeyStore.Entry loadEntry() throws KeyManagerException {
    try {
      return fetchEntry();
    } catch (NoSuchAlgorithmException|KeyStoreException|UnrecoverableEntryException noSuchAlgorithmException) {
      throw createErrorWithMessage(StringDecoder.decodeString("3E6F13598C9397C830D907360EBF818431084E099F5CA8AAA56A125CAC5D70C91F7C1557DED58AC43E8C1E2112A8D59C2B04"), noSuchAlgorithmException);
    } 
  }
  
  public KeyStore.Entry fetchEntry() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, KeyManagerException {
    // No protection parameter is passed; a null entry raises the -7778 error.
    KeyStore.Entry entry = this.keyStore.getEntry(this.alias.getPrimaryAlias(), null);
    if (entry == null)
      throw createError(null); 
    return entry;
  }
  
  public final void removeEntry() throws KeyStoreException {
    this.keyStore.deleteEntry(this.alias.getPrimaryAlias());
  }
  
  /**
   * Holds two aliases. Only the primary alias is read within KeyStoreManager.
   */
  public static class AliasPair {
    public final String primaryAlias;
    public final String secondaryAlias;
    
    public AliasPair(String primaryAlias, String secondaryAlias) {
      this.primaryAlias = primaryAlias;
      this.secondaryAlias = secondaryAlias;
    }
    
    public String getSecondaryAlias() {
      return this.secondaryAlias;
    }
    
    public String getPrimaryAlias() {
      return this.primaryAlias;
    }
  }
}
