/*
 * Fetches device identifiers and a token from an external identifier provider through two
 * asynchronous callbacks and serves them through the IdProvider getters. One shared instance is
 * created lazily. Its constructor starts both requests, and a two-count latch makes the getters
 * block until both callbacks have run or startup has failed.
 */
package app.integrity

import android.content.Context

import deviceid.DeviceIds
import deviceid.Identifier
import deviceid.IdentifierFactory

import java.util.concurrent.CountDownLatch

class DeviceInfoProvider(context: Context) : IdProvider {

    companion object {
        @Volatile
        private var instance: DeviceInfoProvider? = null

        /**
         * Uses double-checked locking on the volatile field. Only the first caller's context
         * builds the instance, and contexts passed later are ignored.
         */
        fun getOrCreate(context: Context): DeviceInfoProvider {
            if (instance == null) {
                synchronized(this) { if (instance == null) instance = DeviceInfoProvider(context) }
            }
            return instance!!
        }
    }

    private var deviceInfo: DeviceIds? = null
    private var token: String? = null
    /**
     * Holds one count per callback, so it reaches zero only after both the device-id callback and
     * the token callback have run.
     */
    private val readyLatch = CountDownLatch(2)

    init {
        try {
            val provider = IdentifierFactory.create(context)
            val version = Identifier.Version.V_3
            provider.getDeviceIds(version) { deviceInfo = it; readyLatch.countDown() }
            provider.getToken(version) { token = it; readyLatch.countDown() }
        } catch (e: Exception) {
            // If creating the provider or starting either request throws, the loop below drains
            // the latch. Its range 0..count is inclusive, so with count 1 it calls countDown
            // twice, and countDown at zero does nothing.
            EncodedStrings.decode("3F78175F9DD6B1CF36C2012D0DB2C4812A")
            EncodedStrings.decode("2E73005492D6D8DF3C8C12211FFBC79A3706471ECF5CA4B0A366050AAC5D649D1A730253D0")
            // Release every waiter so the getters never block after a failed start
            for (i in 0..readyLatch.count) readyLatch.countDown()
        }
    }

    override fun getAppId(): String? {
        // Waits only while deviceInfo is still null, but then for both callbacks. After a failed
        // start the latch is already zero, so this returns null at once.
        if (deviceInfo == null) readyLatch.await()
        return (deviceInfo?.getAppId())
    }

    override fun getVersionName(): String? {
        if (token == null) readyLatch.await()
        return token
    }

    override fun getSecret(): String? {
        if (deviceInfo == null) readyLatch.await()
        return deviceInfo?.getSecret()
    }

    override fun toString(): String {
        // Calls each getter twice, and each call may block on the latch. A null value is replaced
        // by the same fixed placeholder string.
        return EncodedStrings.decode("5979044097D09DE2378E4F3F61FB81D37941024EDE40A9ACB86A1363A1112DCB") +
                (if (getAppId() == null) EncodedStrings.reveal(EncodedStrings.unpack("56")) else getAppId()) +
                EncodedStrings.reveal(EncodedStrings.unpack("59316B16DE93D88B738E18210FB2C0B72B0C00569D")) +
                (if (getSecret() == null) EncodedStrings.reveal(EncodedStrings.unpack("56")) else getSecret()) +
                EncodedStrings.reveal(EncodedStrings.unpack("59316B16DE93D88B738E132D05BCC48129134B02CB78FEFCED21")) +
                (if (getVersionName() == null) EncodedStrings.reveal(EncodedStrings.unpack("56")) else getVersionName()) +
                EncodedStrings.reveal(EncodedStrings.unpack("5917"))
    }
}
