/*
 * Builds the JSON body of a report: value, label, a fixed static field, device info, source info
 * built from the IdProvider, an optional extra, and a timestamp. Device info, source info and
 * timestamp are rebuilt on each toJson call, so two calls can differ, and subclasses can extend
 * the object the method returns.
 */
package app.integrity;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportPayload {
  
  public static final String VALUE_KEY = StringDecoder.decodeString("127312429FDD9BCE1AC8");
  
  public static final String LABEL_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("08790A609BC18BC23CC2"));
  
  public static final String DEVICE_INFO_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("1F78175F9DD6B1C535C3"));
  
  public static final String SOURCE_INFO_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("1F78175F9DD6B1CF"));
  
  public static final String STATIC_VALUE_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("0B71004298DC8AC6"));
  
  public static final String TIMESTAMP_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("147E02438CD696C836"));
  
  public static final String EXTRA_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("1E6515538CDD99C71AC8"));
  
  public static final String TIMESTAMP_PATTERN = StringDecoder.xorDecode(StringDecoder.hexToBytes("0264184FD3FEB58637C852104C93E9C9340C181FCC009E8D845024799F"));
  
  public final String value;
  
  public final String extra;
  
  public final String label;
  
  public final IdProvider source;
  
  public ReportPayload( String label,  String value,  String extra,  IdProvider source) {
    this.value = value;
    this.extra = extra;
    this.label = label;
    this.source = source;
  }
  
  /**
   * Formats the current instant in the system default time zone, so the same moment reads
   * differently on devices set to different zones.
   */
  public final String currentTimestamp() {
    return DateTimeFormatter.ofPattern(StringDecoder.decodeString("0264184FD3FEB58637C852104C93E9C9340C181FCC009E8D845024799F"))
      .withZone(ZoneId.systemDefault())
      .format(Instant.now());
  }
  
  public JSONObject toJson() throws JSONException {
    JSONObject object = new JSONObject();
    // A null value or label leaves that key out, because JSONObject.put with a null value removes
    // the mapping.
    object.put(StringDecoder.decodeString("127312429FDD9BCE1AC8"), this.value);
    object.put(StringDecoder.xorDecode(StringDecoder.hexToBytes("08790A609BC18BC23CC2")), this.label);
    // This field always holds the same decoded constant.
    object.put(StringDecoder.xorDecode(StringDecoder.hexToBytes("0B71004298DC8AC6")), StringDecoder.xorDecode(StringDecoder.hexToBytes("3A73054491DA9C")));
    object.put(StringDecoder.xorDecode(StringDecoder.hexToBytes("1F78175F9DD6B1C535C3")), new DeviceInfoBuilder().toJson());
    object.put(StringDecoder.xorDecode(StringDecoder.hexToBytes("1F78175F9DD6B1CF")), new JsonPayload(this.source).toJson());
    // A null extra is skipped so that the key is absent rather than present and empty.
    if (this.extra != null)
      object.put(StringDecoder.xorDecode(StringDecoder.hexToBytes("1E6515538CDD99C71AC8")), this.extra); 
    // The timestamp is taken when the JSON is built, not when the payload was constructed.
    object.put(StringDecoder.xorDecode(StringDecoder.hexToBytes("147E02438CD696C836")), currentTimestamp());
    return object;
  }
}
