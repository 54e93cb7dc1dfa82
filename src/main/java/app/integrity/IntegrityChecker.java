/*
 * Checks the running app's signing certificates, package name and install source against the
 * configured allowlist and turns the outcome into a DeviceVerdict. execute calls runChecks, which
 * times buildVerdict and passes the verdict to applyResult. In every check method, true means the
 * check failed, and each failure records its evidence through addEvent or addCertificate before
 * returning. environmentOk is always true in the verdict built here.
 */
package app.integrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import r1.ByteArrays;

public final class IntegrityChecker  extends BaseToggleTask {

  public final ProbeConfig allowedSignatures;
  
  public final ConfigProvider installerProvider;
  
  public IntegrityChecker(SecurityReporter reporter, BitFlags flags, ResultCallback callback, ProbeConfig allowedSignatures, ConfigProvider installerProvider) {
    super(reporter, flags, callback);
    this.allowedSignatures = allowedSignatures;
    this.installerProvider = installerProvider;
  }
  
  private DeviceVerdict buildVerdict(Context context) {
    // checkDebugFlag always returns false, so false is always passed to setFlaggedFlag.
    setFlaggedFlag(checkDebugFlag(context));
    boolean signaturesFailed = checkSignatures(getSignatures(context));
    // Only the signature-list result sets this flag. A package-name mismatch does not affect it.
    setGrantedFlag(signaturesFailed);
    // Non-short-circuit | makes every check run and log its events even after an earlier check has
    // failed.
    boolean signatureFailed = signaturesFailed | checkPackageName(context, context.getPackageName());
    boolean storeInstallerFailed = checkStoreInstaller(context);
    boolean sourceFailed = checkInstallerSource(context) | storeInstallerFailed | checkInstaller();
    return new DeviceVerdict(!signatureFailed, !sourceFailed, true);
  }
  
  /**
   * A missing digest algorithm is rethrown as a ServiceException with code -8884.
   */
  public static byte[] sha256(byte[] data) throws ServiceException {
    try {
      return MessageDigest.getInstance(StringDecoder.decodeString("2855201BCC86CE")).digest(data);
    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
      throw new ServiceException(-8884, StringDecoder.decodeString("3E6F13598C938FC33AC0106403BAD29B300F454CDB4FB9BFF9"), noSuchAlgorithmException);
    } 
  }
  
  public static X509Certificate toCertificate(Signature signature) throws CertificateException {
    return (X509Certificate)CertificateFactory
      .getInstance(StringDecoder.decodeString("2328510F"))
      .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
  }
  
  /**
   * Any ServiceException counts as a mismatch rather than propagating.
   */
  public final boolean matchesAllowed(Signature signature) {
    try {
      return isAllowedSignature(signature);
    } catch (ServiceException serviceException) {
      return false;
    } 
  }
  
  public final boolean checkInstaller() {
    // Any non-null installer name is logged and treated as a failure; null passes.
    String installer = this.installerProvider.getInstaller();
    if (installer != null) {
      addEvent(StringDecoder.decodeString("08790A7F90C79DCC21C5013D28B4CC832B0E4F05CC4BA9"), installer);
      return true;
    } 
    return false;
  }
  
  public final boolean isAllowedSignature(Signature signature) throws ServiceException {
    String hash = computeSignatureHash(signature);
    // The Base64 hash is compared, ignoring case, against each entry of getFirstArgs.
    for (String allowed : this.allowedSignatures.getFirstArgs()) {
      if (allowed.equalsIgnoreCase(hash))
        return true; 
    } 
    return false;
  }
  
  public final Signature[] getSignatures(Context context) {
    try {
      return loadPackageInfo(context).signatures;
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      // When the package is not found, an empty array results. checkSignatures treats that as a
      // failure: the length is not 1, the loop logs nothing, and it returns true.
      return new Signature[0];
    } 
  }
  
  public final boolean checkInstallerSource(Context context) {
    // A non-null pair counts as a failure; its first element is logged only when present.
    Pair<String, X509Certificate> pair = NativeCertificateHelper.getCertificatePair(context, this.allowedSignatures.getFirstArgs());
    if (pair != null) {
      if (pair.first != null)
        addEvent(StringDecoder.decodeString("137C127F90C599C73AC8262D0CB5C0872C134728D649A8ADA34D165EAC4572"), pair.first); 
      return true;
    } 
    return false;
  }
  
  public final boolean checkStoreInstaller(Context context) {
    // Uses getAllArgs, whereas the signature checks use getFirstArgs.
    String hashValue = NativeCertificateHelper.getHashValue(context, this.allowedSignatures.getAllArgs());
    if (hashValue != null) {
      addEvent(StringDecoder.decodeString("127302598CC19DC827FC142700BAC69617004F09F14FB9B7A166"), hashValue);
      return true;
    } 
    return false;
  }
  
  public final boolean checkDebugFlag(Context context) {
    return false;
  }
  
  public void runChecks(Context context) {
    applyResult(timedRun(() -> buildVerdict(context)));
  }
  
  @Override
  public void execute(Context context) {
    runChecks(context);
  }
  
  public final String computeSignatureHash(Signature signature) throws ServiceException {
    byte[] digest = sha256(signature.toByteArray());
    // One line with no trailing newline.
    String hash = Base64.encodeToString(digest, Base64.NO_WRAP);
    // The digest bytes are wiped once they have been encoded.
    ByteArrays.wipe(digest);
    return hash;
  }
  
  public final boolean checkPackageName(Context context, String packageName) {
    // The package name passes only when some entry of getAllArgs equals it exactly, case included.
    for (String allowed : this.allowedSignatures.getAllArgs()) {
      if (allowed.equals(packageName))
        return false; 
    } 
    addEvent(StringDecoder.decodeString("127302598CC19DC827FC142700BAC69617004F09"), context.getPackageName());
    return true;
  }
  
  public final boolean checkSignatures(Signature[] signatures) {
    // The check passes only when there is exactly one signature and it matches. Zero or several
    // signatures fail even if one of them is allowed.
    if (signatures.length == 1 && matchesAllowed(signatures[0]))
      return false;
    for (Signature signature : signatures) {
      try {
        addEvent(StringDecoder.decodeString("137C127F90C599C73AC8262D0CB5C0872C134728D649A8ADA3"), 
            computeSignatureHash(signature));
        X509Certificate x509Certificate = toCertificate(signature);
        addCertificate(StringDecoder.decodeString("1878134297D591C832D8100D05BDCE"), x509Certificate);
      } catch (Exception exception) {}
    }  
    return true;
  }
  
  public final PackageInfo loadPackageInfo(Context context) throws PackageManager.NameNotFoundException {
    // Without GET_SIGNATURES the signatures field is null.
    return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
  }
}
