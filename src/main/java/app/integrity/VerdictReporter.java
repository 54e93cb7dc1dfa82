/*
 * Records each DeviceVerdict as a result, schedules a flush for compromised verdicts, and notifies
 * the callback when the verdict asks for it. It is enabled only once exceedsThreshold accepts the
 * report's timestamp.
 */
package app.integrity;

public abstract class VerdictReporter extends EventCollector {
  
  public static final String EVENT_NAME = StringDecoder.decodeString("0E7315448BC08CCE37E51B371FBACD9F38154B03D17DA2ABA56012");
  
  public static final String CHECK_KEY = StringDecoder.xorDecode(StringDecoder.hexToBytes("0E730E5098DA9BC232C0263004A9C4"));
  
  public final BitFlags preferenceStore;
  
  public final ResultCallback tokenStore;
  
  public VerdictReporter(SecurityReporter reporter, BitFlags preferenceStore, ResultCallback tokenStore) {
    super(reporter);
    this.preferenceStore = preferenceStore;
    this.tokenStore = tokenStore;
  }
  
  @Override
  public boolean isEnabled() {
    Integer timestamp = this.tokenStore.getReport().getTimestamp();
    return exceedsThreshold(timestamp);
  }
  
  public void reportVerdict(DeviceVerdict verdict) {
    // The verdict is recorded first, whatever its flags.
    addResult(StringDecoder.decodeString("0E730E5098DA9BC232C0263004A9C4"), verdict);
    if (verdict.isCompromised())
      scheduleFlush(StringDecoder.xorDecode(StringDecoder.hexToBytes("0E730E5098DA9BC232C0263004A9C4")), this.tokenStore.getReport().getTimestamp()); 
    // shouldNotify and isCompromised are checked independently, so both branches can run for one
    // verdict.
    if (verdict.shouldNotify()) {
      ResultCallback resultCallback = this.tokenStore;
      // The report timestamp is read again at notification time and passed to onReport along with
      // the event name.
      Integer timestamp = resultCallback.getReport().getTimestamp();
      resultCallback.onReport(timestamp, StringDecoder.xorDecode(StringDecoder.hexToBytes("0E7315448BC08CCE37E51B371FBACD9F38154B03D17DA2ABA56012")));
    } 
  }
  
  public void storeFlag(boolean flag) {
    // The flag is written under key type E.
    this.preferenceStore.updateBit(DetectionFlags.KeyType.E, flag);
  }
}
