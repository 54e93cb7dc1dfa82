/*
 * Wraps four native bridge calls as static methods. Each returns the native result directly, with
 * no caching, so every call reaches native code again.
 */
package app.integrity

import com.aheaditec.talsec_security.security.Natives

object NativeEnvironmentChecks {
    @JvmStatic
    fun verifySignatures(signatureHashes: Array<String>): Boolean {
        return Natives.a.b(signatureHashes)
    }

    @JvmStatic
    fun getRootPaths(): Array<String>? {
        return Natives.a.i()
    }

    @JvmStatic
    fun isDebuggable(): Boolean {
        return Natives.a.j()
    }

    @JvmStatic
    fun getSecurityFlags(): Int {
        return Natives.a.l()
    }
}
