/*
 * Stores preferences under a Base64-encoded message digest of each key rather than the key itself.
 * Writes always go under the hashed key. Reads try the hashed key first and fall back to the plain
 * key, so entries kept under plain keys stay readable, and hasKey follows the same lookup.
 * Construction deletes one file from the app's data directory and removes one hashed key, right
 * after the base class receives the store name and KNOWN_PATHS.
 */
package app.integrity;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

public class  HashedStorage extends StoragePrefsHelper {

  public HashedStorage(Context context) {
    super(context, StringDecoder.decodeString("3A55235E97E4A1E720E630162FBAE3CB2926600BC97E899DE24B361FB21867BF026E1963BBFC909A30DE4D79"), KNOWN_PATHS);
    deleteLegacyFile(context);
    // The key is hashed before removal because putString stores every key in hashed form.
    removeKey(hashString(StringDecoder.decodeString("337C125E9BD7A7C63ACB07251FBEC5")));
  }
  
  public static final String STORE_NAME = StringDecoder.decodeString("3A55235E97E4A1E720E630162FBAE3CB2926600BC97E899DE24B361FB21867BF026E1963BBFC909A30DE4D79");
  
  public static final String FILE_SUFFIX = StringDecoder.xorDecode(StringDecoder.hexToBytes("2F7C0D459BD0A7F803"));
  
  /**
   * Passed to the base constructor as its list of paths.
   */
  public static final String[] KNOWN_PATHS = new String[] { StringDecoder.xorDecode(StringDecoder.hexToBytes("18720C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38720C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18520C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38520C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18722C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38722C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18522C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C07")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18720C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38720C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18520C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38520C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18722C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38722C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18522C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C04")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18720C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38720C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18520C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38520C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18722C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38722C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18522C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C05")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18720C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38720C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18520C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38520C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18722C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38722C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("18522C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C02")), StringDecoder.xorDecode(StringDecoder.hexToBytes("38522C02")) };
  
  /**
   * If the digest cannot be computed, the input is returned unchanged, and that key is then stored
   * in plain form. A null value throws inside the try, is caught, and comes back as null.
   */
  public static String hashString(String value) {
    try {
      byte[] digest = MessageDigest.getInstance(StringDecoder.decodeString("2855201BCC86CE")).digest(value.getBytes(kotlin.text.Charsets.UTF_8));
      // Flag 2 is Base64.NO_WRAP, which gives a single line with no trailing newline, so equal
      // keys always map to the same stored string.
      value = Base64.encodeToString(digest, 2);
    } catch (Exception exception) {}
    return value;
  }
  
  @Override
  public void putString(String key, String value) {
    super.putString(hashString(key), value);
  }
  
  @Override
  public boolean hasKey(String key) {
    // Delegates to getString, so a value under either the hashed or the plain key counts as
    // present.
    return (getString(key) != null);
  }
  
  @Override
  public String getString(String key) {
    String hashedKey = hashString(key);
    // Example: after putString("a", "1") the value sits under hashString("a") and is found on the
    // first branch. A value that exists only under plain "a" is returned through the fallback.
    return this.prefs.contains(hashedKey) ? super.getString(hashedKey) : super.getString(key);
  }
  
  /**
   * Any failure while building the path or deleting the file is caught and does not propagate out
   * of the method or the constructor.
   */
  public final void deleteLegacyFile(Context context) {
    try {
      // The path is the parent of the files directory, plus the base class's FILE_DIR, plus two
      // decoded segments.
      File file = new File(context.getFilesDir().getParent() + StoragePrefsHelper.FILE_DIR + StringDecoder.decodeString("2F7C0D459BD0A7F803") + StringDecoder.decodeString("55650C5A"));
      if (file.exists())
        Files.delete(file.toPath()); 
    } catch (Exception exception) {
      new KeyManagerException(-7774, StringDecoder.decodeString("3E6502538EC791C43D8C113119B2CF94790E4E089F5EBFBBB166054FAB50729A5B6F045B91C599C77D"), exception);
    } 
  }
}
