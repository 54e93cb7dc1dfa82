package app.integrity;

/**
 * Result of one integrity pass; each flag is true when its check passed.
 */
public class DeviceVerdict {

  public final boolean signatureOk;

  public final boolean sourceOk;

  public final boolean environmentOk;

  /**
   * Stays null until setTimestamp is called.
   */
  public Long timestamp = null;

  public DeviceVerdict(boolean signatureOk, boolean sourceOk, boolean environmentOk) {
    this.signatureOk = signatureOk;
    this.sourceOk = sourceOk;
    this.environmentOk = environmentOk;
  }

  
  public Long getTimestamp() {
    return this.timestamp;
  }
  
  public void setTimestamp(long timestamp) {
    this.timestamp = Long.valueOf(timestamp);
  }
  
  /**
   * True when the app is to be told: the signature check failed, or in one branch either the
   * signature or the source check.
   */
  public boolean shouldNotify() {
    // Which flags are tested depends on a fixed string comparison, so for a given build only one
    // branch is ever taken.
    if (StringDecoder.decodeString("197C125F9D").contains(StringDecoder.xorDecode(StringDecoder.hexToBytes("1D680D5A"))))
      return !(this.signatureOk && this.sourceOk); 
    return !this.signatureOk;
  }
  
  public boolean isCompromised() {
    // True if any of the three checks failed.
    return (!this.signatureOk || !this.sourceOk || !this.environmentOk);
  }
}
