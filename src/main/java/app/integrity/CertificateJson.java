/*
 * Turns an X509Certificate into a nested JSON object and stores it in a target JSONObject under a
 * name the caller chooses. The constructor only captures the name and certificate, and all reading
 * happens in writeTo. writeTo collects the issuer, serial number, subject, both alternative-name
 * lists and both unique IDs. Each value goes under a key held in the static fields, which
 * StringDecoder produces when the class loads. Alternative names pass through namesToJson and
 * unique-ID bit arrays through bitsToString. When the certificate is null, writeTo adds nothing to
 * the target.
 */
package app.integrity;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateJson implements JsonWritable {
    public static final String issuerKey = StringDecoder.decodeString("126E12439BC1");
    public static final String issuerAltNamesKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("126E12439BC1B9C727C9072A0AAFC8853C2F4301DA5D"));
    public static final String issuerUniqueIdKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("126E12439BC1B1CF"));
    public static final String serialNumberKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("0878135F9FDF"));
    public static final String subjectKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("0868035C9BD08C"));
    public static final String subjectAltNamesKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("0868035C9BD08CEA3FD8103605BAD59A2F046C0DD24BBE"));
    public static final String subjectUniqueIdKey = StringDecoder.xorDecode(StringDecoder.hexToBytes("0868035C9BD08CE237"));
    public final X509Certificate certificate;
    public final String name;

    /**
     * Appends one decoded string per bit, picked by the bit's value, so a 3-bit array yields three
     * appended pieces in bit order. A null array (certificate without that unique ID) returns null
     * rather than an empty string.
     */
    public final String bitsToString(boolean[] bits) {
        if (bits == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (boolean bit : bits) {
            sb.append(StringDecoder.decodeString(bit ? "4A" : "4B"));
        }
        return sb.toString();
    }

    /**
     * Any exception from getIssuerAlternativeNames, such as a certificate parsing failure, becomes
     * an empty array, so writeTo can still emit the remaining fields.
     */
    public final JSONArray issuerAltNames(X509Certificate cert) {
        try {
            return namesToJson(cert.getIssuerAlternativeNames());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Each element is a List whose toString becomes one JSON string, so a collection of two name
     * entries gives a two-element array. A null collection, which a certificate without that
     * extension gives, yields an empty array, never null.
     */
    public final JSONArray namesToJson(Collection<List<?>> lists) {
        JSONArray result = new JSONArray();
        if (lists == null) {
            return result;
        }
        for (List<?> list : lists) {
            result.put(list.toString());
        }
        return result;
    }

    /**
     * Same fallback as issuerAltNames: a failure while reading subject alternative names gives an
     * empty array instead of propagating.
     */
    public final JSONArray subjectAltNames(X509Certificate cert) {
        try {
            return namesToJson(cert.getSubjectAlternativeNames());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public CertificateJson(String name, X509Certificate cert) {
        this.name = name;
        this.certificate = cert;
    }

    @Override
    public void writeTo(JSONObject object) throws JSONException {
        X509Certificate x509Certificate = this.certificate;
        if (x509Certificate != null) {
            JSONObject json = new JSONObject();
            json.put(issuerKey, x509Certificate.getIssuerDN().getName());
            json.put(issuerAltNamesKey, issuerAltNames(x509Certificate));
            // With org.json, putting a null value removes the key, so certificates without an
            // issuer unique ID leave this key out entirely.
            json.put(issuerUniqueIdKey, bitsToString(x509Certificate.getIssuerUniqueID()));
            // The serial number is stored as the BigInteger object itself, not converted to a
            // string here.
            json.put(serialNumberKey, x509Certificate.getSerialNumber());
            json.put(subjectKey, x509Certificate.getSubjectDN().getName());
            json.put(subjectAltNamesKey, subjectAltNames(x509Certificate));
            json.put(subjectUniqueIdKey, bitsToString(x509Certificate.getSubjectUniqueID()));
            // JSONObject.put replaces any value already under this name in the target object.
            object.put(this.name, json);
        }
    }
}
