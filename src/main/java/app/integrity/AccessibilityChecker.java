/*
 * Collects the packages behind the enabled accessibility services and adds them as a JSON array to
 * the payload built by the base class. The static getEnabledServicePackages produces the set, the
 * caller hands it to the constructor, and toJson later writes it out under ACCESSIBILITY_KEY next
 * to the base fields.
 */
package app.integrity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  AccessibilityChecker extends BaseRequestJson {

  public static final String ACCESSIBILITY_KEY = StringDecoder.decodeString("1A7E02538DC091C93AC01C30129AD1832A");
  
  public final Set<String> enabledServices;
  
  public AccessibilityChecker(DeviceInfoSource deviceInfoSource, DeviceStateCollector deviceStateCollector, ResultMap resultMap, Set<String> enabledServices, String label) {
    super(deviceInfoSource, deviceStateCollector, resultMap, label);
    this.enabledServices = enabledServices;
  }
  
  /**
   * Returns an empty set when the system service is unavailable or no service is enabled. Because
   * the result is a set, two services from the same package give a single entry.
   */
  public static Set<String> getEnabledServicePackages(Context context) {
    AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(StringDecoder.decodeString("1A7E02538DC091C93AC01C3012"));
    if (accessibilityManager == null)
      return new HashSet<>(); 
    // Services of every feedback type.
    List<AccessibilityServiceInfo> list = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
    if (list == null || list.isEmpty())
      return new HashSet<>(); 
    HashSet<String> packages = new HashSet<>(list.size());
    for (AccessibilityServiceInfo serviceInfo : list) {
      packages.add(serviceInfo.getResolveInfo().serviceInfo.applicationInfo.packageName);
    } 
    return packages;
  }
  
  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject json = super.toJson();
    // A null set leaves the key out of the JSON entirely, while an empty set writes an empty
    // array.
    if (this.enabledServices != null) {
      JSONArray services = new JSONArray();
      for (String packageName : this.enabledServices)
        services.put(packageName); 
      // The decoded key is the same string as ACCESSIBILITY_KEY.
      json.put(StringDecoder.decodeString("1A7E02538DC091C93AC01C30129AD1832A"), services);
    } 
    return json;
  }
}
