/*
 * Picks the SharedPreferences file name by looking for marker files in a directory beside the
 * app's files directory, named prefix plus suffix plus extension; resolveFileName first scans for
 * an existing marker and reuses its name, otherwise draws one combination at random and records it
 * by renaming a legacy marker or creating a new one. The constructor must resolve the name before
 * opening preferences, and the put, get, has and remove helpers all act on that one file.
 */
package app.integrity;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Opens a SharedPreferences file under a name picked at random from prefix and suffix combinations.
 *
 * An empty marker file with the chosen name records the pick, so later runs find the same file
 * by probing the local file system.
 */
public class StoragePrefsHelper {

    /**
     * The directory sits under the parent of getFilesDir, that is the app's data directory, with
     * separators on both sides so names can be appended directly.
     */
    public static final String FILE_DIR = File.separatorChar + StringDecoder.decrypt(StringDecoder.decodeHex("087500449BD7A7DB21C91337")) + File.separatorChar;
    public static final String FILE_EXTENSION = StringDecoder.decode("55650C5A");
    /**
     * Thirty suffixes; each is joined with every prefix, so with 2 prefixes there are 60 possible
     * names.
     */
    public static final String[] FILE_NAMES = {
        StringDecoder.decrypt(StringDecoder.decodeHex("4F472874A7CAB1C40BFA137533A3E5B217287604EC1A88B4BA3B3B7FBF5A65BD0A")),
        StringDecoder.decrypt(StringDecoder.decodeHex("1E652E50C7CAB5D23BC62D261F90D18B6B0E7838897DACAC9F")),
        StringDecoder.decrypt(StringDecoder.decodeHex("382A1075B2D4BED23AEF197404AACCCA6134631DE6")),
        StringDecoder.decrypt(StringDecoder.decodeHex("2C280070B3F1AAC4069C38071D90CDC031264E04FD6B94ADAD681E59A76A2FAD3758124F92F58EEC")),
        StringDecoder.decrypt(StringDecoder.decodeHex("3471070E91D4B5E260ED0D081F8CD4C50D57130EF868BA93813B367DA07A72D91C68370E91DEBCC7")),
        StringDecoder.decrypt(StringDecoder.decodeHex("1E710B028B86BCDB12D81675338DCAB838111500876588BB9B373B65B55B5AAF236C0A5DBA8697CE")),
        StringDecoder.decrypt(StringDecoder.decodeHex("3F5B55758FC0CFD137D645360DBAC2A2153751158B4882B1A3552D7B8E755082324425")),
        StringDecoder.decrypt(StringDecoder.decodeHex("316D05589FDE81F809EA447153ACC5B11531641EE71F87AEB9683F67FD4353872C675244B1D2C099")),
        StringDecoder.decrypt(StringDecoder.decodeHex("332C27598EC9BFE93EE93E032FEAED9B3515703AFC63B4E7B15A1A6FA06156932E5C117A94")),
        StringDecoder.decrypt(StringDecoder.decodeHex("2E482B0FC98B91C415C5412D32B7E6A23B34703ED26FA3ABA265401BB20A5CBB437F36")),
        StringDecoder.decrypt(StringDecoder.decodeHex("3C2E024CCDD1BDCD16C732742D83E3951F346759FD6CBE86854F3E1DAE42618B295B")),
        StringDecoder.decrypt(StringDecoder.decodeHex("4D6C1B0FB9C1B09F62C03D27198DC0B900394536D7679CB6B545455B827025A6337B")),
        StringDecoder.decrypt(StringDecoder.decodeHex("1E48326084D8ACF21B9F1B140392CDA50D057706F75CA98CA04A4568F55F25B0424D0358AEF5")),
        StringDecoder.decrypt(StringDecoder.decodeHex("197631458BE69CDC16DC167652AE909415336054CD598B9BE0713D6B827743B3292B274EA8D7CFD1")),
        StringDecoder.decrypt(StringDecoder.decodeHex("15712301CBEACB9366EF130B2F9293843A34683CE6418198E04F3019A77775A537720E")),
        StringDecoder.decrypt(StringDecoder.decodeHex("35590504B8C28EC1619A360A2C8EE2CB693711288D7DA7BB9F51011AA8767483015202609DE49CC406CB3C2006BFC4A420")),
        StringDecoder.decrypt(StringDecoder.decodeHex("35710964AEFE93DD03D91E0C18A3D49E600260168F6DA2929A7A217DF20150A34324287292F2")),
        StringDecoder.decrypt(StringDecoder.decodeHex("165A5551BCDE95E366990F3E0AB2C2A4600F602EFC178CB986313A5E94676D8E4829225D98E58BF9")),
        StringDecoder.decrypt(StringDecoder.decodeHex("2C2C07669CF988CF67DE00253C83E4950A2E6B5AC7679DEBA75B1C63894053852A6E0A6F")),
        StringDecoder.decrypt(StringDecoder.decodeHex("0C4A0072B1F2AC9C65FE161C22EBC99A1B2D783BE61E839DE669474F815D67DB2372205AB9F989D9")),
        StringDecoder.decrypt(StringDecoder.decodeHex("4877276E93D4A8993BC5011C38B1F58A1032413ECD7BBE9FE0603C12976054BF102F57")),
        StringDecoder.decrypt(StringDecoder.decodeHex("3E79334E98FA91FA09C03223139CE78B2D354D1FC81A8EA9A3704E65A744559F2C77096FB5C5B2DF")),
        StringDecoder.decrypt(StringDecoder.decodeHex("2148507FC6FFC9EF24FB183D3FABD7BA20096B55DE7FAF9A9E771F64B27870D10E750D07A8D78FC4")),
        StringDecoder.decrypt(StringDecoder.decodeHex("1F59116F98FBB1D163FA130A0DB6E0B917186334DC5EA89BA64F3165A15F528F29705461CEF4AECC")),
        StringDecoder.decrypt(StringDecoder.decodeHex("0E742559C6E493D221E70410529D94C61D184754EC4DF4AAA2422E40B34B5FDE0F731306")),
        StringDecoder.decrypt(StringDecoder.decodeHex("2C5133479AC088D235CE410C219C929D1B116714EE5CFF92E7671C")),
        StringDecoder.decrypt(StringDecoder.decodeHex("1A2A1904948691CD1AD617350996959E1C116A55C856AF8AA154314C880370901D4C2E")),
        StringDecoder.decrypt(StringDecoder.decodeHex("3D732744B9DCA8CA61E7430A078BF18B030945278B62B88483673B40B351639C4277064F96DCCECE")),
        StringDecoder.decrypt(StringDecoder.decodeHex("136B190F91DACDE12AC11C0F3BE3EAB50A29471EF65CB4E68F6E0E1FA76A62DE0B780A7A95EBBBF3")),
        StringDecoder.decrypt(StringDecoder.decodeHex("365516759CD0CF9E32FE3D2038BCE4C320234B28")),
    };
    public final SharedPreferences prefs;

    public StoragePrefsHelper(Context context, String fallbackBareName, String[] prefixes) {
        // Resolution touches the file system and may create or rename a marker, so constructing
        // this helper has side effects on disk.
        String fileName = resolveFileName(context, fallbackBareName, prefixes);
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public final String resolveFileName(Context context, String fallbackBareName, String[] prefixes) {
        try {
            String stored = findExistingName(context, prefixes);
            // A non-empty name from an earlier run is reused, which keeps later runs on the same
            // preferences file.
            if (!stored.isEmpty()) return stored;

            List<String> candidates = new LinkedList<>();
            // Candidates are ordered suffix first, then prefix, so with 2 prefixes index 5 is the
            // third suffix with the second prefix.
            collectCandidates(prefixes, candidates);

            String dir = context.getFilesDir().getParent() + FILE_DIR;
            // The mkdir result is ignored, since a directory that already exists is fine; if it
            // cannot be made, the later file step throws and the fallback name is used.
            new File(dir).mkdir();

            // nextInt(size) gives 0 to size-1; with no prefixes the list is empty, nextInt(0)
            // throws IllegalArgumentException, and the catch returns the fallback name.
            String chosen = candidates.get(new Random().nextInt(candidates.size()));

            // A marker under the fallback name is moved to the chosen name, so it is not left
            // behind beside the new marker.
            if (markerExists(context, fallbackBareName)) {
                renameMarkerFile(context, fallbackBareName, chosen);
            } else {
                createMarkerFile(context, chosen);
            }

            return chosen;
        } catch (Exception e) {
            // Any failure here, including in the marker steps, falls back to the bare name, and no
            // marker records that choice.
            return fallbackBareName;
        }
    }

    /**
     * Scans in the same suffix-then-prefix order as collectCandidates and returns the first name
     * whose marker file exists, so if several markers exist the earliest in that order wins.
     */
    public final String findExistingName(Context context, String[] prefixes) {
        for (String suffix : FILE_NAMES) {
            for (String prefix : prefixes) {
                String path = context.getFilesDir().getParent() + FILE_DIR + prefix + suffix + FILE_EXTENSION;
                if (new File(path).exists()) return prefix + suffix;
            }
        }
        return StringDecoder.decode("");
    }

    public final boolean markerExists(Context context, String fallbackBareName) {
        String path = context.getFilesDir().getParent() + FILE_DIR + fallbackBareName + FILE_EXTENSION;
        return new File(path).exists();
    }

    /**
     * Appends every prefix and suffix pair to out, giving FILE_NAMES.length times prefixes.length
     * names, 30 per prefix.
     */
    public final void collectCandidates(String[] prefixes, List<String> out) {
        for (String suffix : FILE_NAMES) {
            for (String prefix : prefixes) {
                out.add(prefix + suffix);
            }
        }
    }

    /**
     * createNewFile returns false when the file already exists, and that is raised as an
     * IOException, which resolveFileName turns into the fallback name.
     */
    public final void createMarkerFile(Context context, String name) throws IOException {
        String path = context.getFilesDir().getParent() + FILE_DIR + name + FILE_EXTENSION;
        if (!new File(path).createNewFile()) {
            throw new IOException(StringDecoder.decrypt(StringDecoder.decodeHex("287500449BD7D8FB21C9132119BECF903C120201DE49A4BDF7651E46A0137F801569415591C694CF3D8B016409BE81902B044318DA4AEDBCAE231143A95664900869045B")));
        }
    }

    /**
     * renameTo reports failure by returning false instead of throwing, so the false result is
     * converted into an IOException here.
     */
    public final void renameMarkerFile(Context context, String fallbackBareName, String chosen) throws IOException {
        String dir = context.getFilesDir().getParent() + FILE_DIR;
        File oldFile = new File(dir + fallbackBareName + FILE_EXTENSION);
        File newFile = new File(dir + chosen + StringDecoder.decrypt(StringDecoder.decodeHex("55650C5A")));
        if (!oldFile.renameTo(newFile)) {
            throw new IOException(StringDecoder.decrypt(StringDecoder.decodeHex("347F07438DD099DF3AC31B6406B2C68138154B03D10EAEB1A26F1344E247379B1E73005B9B9397D93ACB1C2A0AB781A7380D5109DC0EBEB6B671124EE543658C1D78135390D09DD8")));
        }
    }

    /**
     * apply writes asynchronously: the value is visible to getString at once, but the disk write
     * may not have finished when this returns.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key) {
        // A missing key returns null, as does a key stored with a null value; use hasKey to tell
        // the two apart.
        return prefs.getString(key, null);
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    /**
     * Removal is also applied asynchronously, and removing an absent key has no effect.
     */
    public void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }
}
