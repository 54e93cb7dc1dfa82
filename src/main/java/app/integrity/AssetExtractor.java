/*
 * Copies a bundled asset into the app's files directory and checks it against an expected digest,
 * all during construction. The constructor calls extractAndVerify, which first deletes any old
 * copy. It then has copyAndDigest stream the asset into the file while hashing the same bytes, and
 * the Base64 form of that hash must equal the expected string. The final path field keeps the
 * absolute path, or null on a mismatch or any exception.
 */
package app.integrity;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetExtractor {

    public final String path;

    public String getPath() {
        return this.path;
    }

    public AssetExtractor(final Context context, final String fileName, final String assetDigest) {
        // A local is used so the final field is assigned exactly once. Exceptions thrown before
        // extractAndVerify's own try, such as from getFilesDir or delete, end up here and also
        // give null.
        String path;
        try {
            path = this.extractAndVerify(context, fileName, assetDigest);
        } catch (final Exception ignored) {
            path = null;
        }
        this.path = path;
    }

    public static final String assetName;
    public static final String digestMarker;
    public static final String digestFormat;

    /**
     * Copies the bundled asset into the app's files directory and returns its path
     * only when the Base64 digest of the copied bytes matches the expected one.
     */
    public final String extractAndVerify(final Context context, final String fileName, final String assetDigest) {
        final File file = new File(context.getFilesDir(), fileName);
        // If an old copy cannot be removed, the attempt ends with null rather than writing over
        // that file.
        if (file.exists() && !file.delete()) {
            return null;
        }
        try (final InputStream inputStream = context.getAssets().open(assetName);
             final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // The encoded digest has no line breaks and must match the expected string exactly.
            if (assetDigest.equals(Base64.encodeToString(this.copyAndDigest(inputStream, fileOutputStream), Base64.NO_WRAP))) {
                fileOutputStream.flush();
                return file.getAbsolutePath();
            }
            return null;
        }
        catch (final Exception ignored) {
            return null;
        }
    }

    /**
     * Each chunk is written out before it is hashed, so the returned digest covers exactly the
     * bytes written. Reading stops as soon as read returns zero or less.
     */
    public final byte[] copyAndDigest(final InputStream inputStream, final OutputStream outputStream) throws IOException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance(StringDecoder.decodeString("2855201BCC86CE"));
        final byte[] buffer = new byte[8192];
        while (true) {
            final int read = inputStream.read(buffer);
            if (read <= 0) {
                break;
            }
            outputStream.write(buffer, 0, read);
            digest.update(buffer, 0, read);
        }
        return digest.digest();
    }

    static {
        assetName = StringDecoder.decodeString("0F7C0D459BD0");
        digestMarker = StringDecoder.xorDecode(StringDecoder.hexToBytes("0F7E03"));
        digestFormat = StringDecoder.xorDecode(StringDecoder.hexToBytes("127C117FB380AD9E14E8202C26ACC3BB36596C55C66F9BAFA3793D5FF7744D93086C56548CD29DDB06C20279"));
    }
}
