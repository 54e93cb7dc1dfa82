/*
 * Passes one string and three optional strings to a native bridge call and returns the byte array
 * it produces.
 */
package app.integrity

import com.aheaditec.talsec_security.security.Natives

object NativeCryptoHelper {
    @JvmStatic
    fun encryptData(
        data: String,
        key: String?,
        vendorInfo: String?,
        signingCertChain: String?
    ): ByteArray {
        return Natives.a.c(data, key, vendorInfo, signingCertChain)
    }
}
