/*
 * Offers three static entry points. Each passes a context and an array of signature hashes
 * straight to a native bridge method and returns that result unchanged.
 */
package app.integrity

import android.content.Context
import android.util.Pair

import com.aheaditec.talsec_security.security.Natives

import java.security.cert.X509Certificate

object NativeCertificateHelper {
    @JvmStatic
    fun getNativeToken(context: Context, signatureHashes: Array<String>): String? {
        return Natives.a.e(context, signatureHashes)
    }

    @JvmStatic
    fun getHashValue(context: Context, signatureHashes: Array<String>): String? {
        return Natives.a.d(context, signatureHashes)
    }

    @JvmStatic
    fun getCertificatePair(context: Context, signatureHashes: Array<String>): Pair<String, X509Certificate>? {
        return Natives.a.a(context, signatureHashes)
    }
}
