/*
 * Holds a fixed list of device rules and returns those that fit the running device. Each rule sets
 * some of eight attributes, and a rule matches only when every attribute it sets matches. Build
 * fields are checked by substring, array membership or exact equality, depending on the attribute.
 * The property attribute is checked against key/value lines re-read from a file on every check.
 * Rules carry a description that plays no part in matching, and toJson serializes only the
 * attributes a rule sets.
 */
package app.integrity

import android.os.Build

import java.io.File
import java.util.Scanner

import org.json.JSONException
import org.json.JSONObject

/**
 * Device-specific rule system for identifying device profiles
 */
class DeviceRuleSet {

    /**
     * Built once per DeviceRuleSet instance, so every rule string is decoded at construction.
     * Several rules share the same description value, which groups them, and the list order
     * carries through to getMatchingRules.
     */
    private val rules = listOf(
        DeviceRule(
            device = EncodedStrings.decode("1E70145A9FC797D9"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            product = EncodedStrings.decode("1C720E5192D6D8FB3AD410284BE9"),
            release = EncodedStrings.decode("4C335018CC"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            device = EncodedStrings.decode("08690044CCDF8CCE"),
            release = EncodedStrings.decode("4C335018CC"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C785CDE5"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            product = EncodedStrings.decode("375A2C1BA880C89B18"),
            release = EncodedStrings.decode("4C335018CC"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            product = EncodedStrings.decode("2C4A3E7FCE83C9EF"),
            release = EncodedStrings.decode("4C335018CC"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            model = EncodedStrings.decode("28504C71C78BC99B"),
            release = EncodedStrings.decode("4C335018CC"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            model = EncodedStrings.decode("28504C71C784CBE5"),
            release = EncodedStrings.decode("4C335018CC"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C786CDE5"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C784CEE5"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C784CFE5"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C78BC0E5"),
            description = EncodedStrings.decode("35721916AEDF99D236DE")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C77C683CDE5"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28524C06CFF9"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C786CDED"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C78AC0E9"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("285E2606CC"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C784CFE9"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("28504C71C784CBED"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("305F5306CE82"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("34532466B2E6AB8B129945745B"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("34532466B2E6AB8B129F45755B"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("375A4C7EC780C8"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("2B543973B293CA8B0BE0"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            abi = EncodedStrings.decode("032557"),
            model = EncodedStrings.decode("3A4E3465A1E9C89A02E8"),
            description = EncodedStrings.decode("39711453ADC799C838DF")
        ),

        DeviceRule(
            hardware = EncodedStrings.decode("0A7E0E5B"),
            propertyName = EncodedStrings.decode("3C780F4397DD9DE23DD81028"),
            description = EncodedStrings.decode("0E73055398DA96CE37")
        ),

        DeviceRule(
            hardware = EncodedStrings.decode("0A7E0E5B"),
            propertyName = EncodedStrings.decode("3A68155E9BDD8CC230ED3800"),
            description = EncodedStrings.decode("0E73055398DA96CE37")
        ),

        DeviceRule(
            hardware = EncodedStrings.decode("1E65185891C0"),
            propertyName = EncodedStrings.decode("3C780F4397DD9DE23DD81028"),
            description = EncodedStrings.decode("0E73055398DA96CE37")
        ),

        DeviceRule(
            hardware = EncodedStrings.decode("1E65185891C0"),
            propertyName = EncodedStrings.decode("3A68155E9BDD8CC230ED3800"),
            description = EncodedStrings.decode("0E73055398DA96CE37")
        ),

        DeviceRule(
            board = EncodedStrings.decode("1E65185891C0"),
            propertyName = EncodedStrings.decode("3C780F4397DD9DE23DD81028"),
            description = EncodedStrings.decode("0E73055398DA96CE37")
        ),

        DeviceRule(
            board = EncodedStrings.decode("1E65185891C0"),
            propertyName = EncodedStrings.decode("3A68155E9BDD8CC230ED3800"),
            description = EncodedStrings.decode("0E73055398DA96CE37")
        )
    )

    /**
     * Re-evaluates every rule on each call, and filter keeps the list order. Each rule with a
     * propertyName re-reads the property file, so one call can read it several times. Returns an
     * empty list when no rule matches.
     */
    fun getMatchingRules(): List<DeviceRule> {
        return rules.filter { it.matchesAllFields() }
    }

    /**
     * All eight attributes are optional. The description is a mutable Java-visible field and is
     * not counted or compared by matchesAllFields.
     */
    class DeviceRule(
        val product: String? = null,
        val hardware: String? = null,
        val board: String? = null,
        val abi: String? = null,
        val device: String? = null,
        val model: String? = null,
        val release: String? = null,
        val propertyName: String? = null,
        @JvmField var description: String? = null
    ) {
        /**
         * Fixed at construction as the number of non-null attributes, with description excluded. A
         * rule that set none of the eight would have fieldCount 0 and would match on any device.
         */
        private val fieldCount: Int = listOf(product, hardware, board, abi, device, model, release, propertyName)
            .count { it != null }

        /**
         * Reset to zero at the start of every matchesAllFields call, so it never carries a result
         * from one evaluation into the next.
         */
        private var matchCount = 0

        /**
         * Checks each set attribute with its own matcher and counts the hits, then requires the
         * count to equal fieldCount. For example, a rule with abi and model set has fieldCount 2.
         * If the abi matches but the model differs, matchCount ends at 1 and the result is false.
         * Unset attributes are skipped, so they neither help nor hurt.
         */
        fun matchesAllFields(): Boolean {
            matchCount = 0
            if (product != null && matchesProduct(product)) matchCount++
            if (hardware != null && matchesHardware(hardware)) matchCount++
            if (board != null && matchesBoard(board)) matchCount++
            if (abi != null && matchesAbi(abi)) matchCount++
            if (device != null && matchesDevice(device)) matchCount++
            if (model != null && matchesModel(model)) matchCount++
            if (release != null && matchesRelease(release)) matchCount++
            if (propertyName != null && matchesPropertyName(propertyName)) matchCount++
            return matchCount == fieldCount
        }

        /**
         * This is a substring test, so a rule value that is part of a longer product name still
         * matches. The `== true` turns a null field into false, and a platform lacking the field
         * also yields false through the catch.
         */
        fun matchesProduct(value: String): Boolean {
            return try {
                Build.PRODUCT?.contains(value) == true
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F1304956158AD2E5E351698DA9DC737"))
                false
            }
        }

        /**
         * Substring test on the hardware name, like matchesProduct. A null field or a
         * missing-field error gives false.
         */
        fun matchesHardware(value: String): Boolean {
            return try {
                Build.HARDWARE?.contains(value) == true
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F13048D7245AD2C5C3373DED591CE3FC8"))
                false
            }
        }

        /**
         * Substring test on the board name. A null field or a missing-field error gives false.
         */
        fun matchesBoard(value: String): Boolean {
            return try {
                Build.BOARD?.contains(value) == true
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F1304877C56BB3F3D075F9BDF9C"))
                false
            }
        }

        /**
         * SUPPORTED_ABIS is an array, so contains here tests whether any listed ABI equals the
         * value exactly. It is not a substring test, so a partial ABI name does not match.
         */
        fun matchesAbi(value: String): Boolean {
            return try {
                Build.SUPPORTED_ABIS?.contains(value) == true
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F1304966647B9344F3573BAECB9E91AFF552202BECD97"))
                false
            }
        }

        /**
         * Exact, case-sensitive equality with the device name. A value differing only in letter
         * case does not match.
         */
        fun matchesDevice(value: String): Boolean {
            return try {
                value == Build.DEVICE
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F1304817641A03858415097D694CF"))
                false
            }
        }

        /**
         * Exact, case-sensitive equality with the model name. A model that only contains the rule
         * value as part of a longer name does not match.
         */
        fun matchesModel(value: String): Boolean {
            return try {
                value == Build.MODEL
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F1304887C53AC373D075F9BDF9C"))
                false
            }
        }

        /**
         * Exact string comparison with the release string. A rule value of "12" does not match a
         * device reporting "12.1".
         */
        fun matchesRelease(value: String): Boolean {
            return try {
                Build.VERSION.RELEASE == value
            } catch (e: NoSuchFieldError) {
                EncodedStrings.decode("357232439DDBBEC236C0110119A9CE81")
                EncodedStrings.reveal(EncodedStrings.unpack("3E6F13598C938FC33AC010640AB8C2962A124B02D80E8FABBE6F1304937645BA32522F18ACF6B4EE12FF30640DB2C49F3D"))
                false
            }
        }

        /**
         * Reads the properties afresh and looks up three keys in order, stopping at the first one
         * whose value contains the rule value as a substring. A missing key yields null and counts
         * as no match. If the file could not be read, the map is empty and the result is false.
         */
        fun matchesPropertyName(value: String): Boolean {
            val props = readBuildProps()
            return props[EncodedStrings.decode("337C135289D28ACE")]?.contains(value) == true ||
                   props[KEY_PROP_ONE]?.contains(value) == true ||
                   props[KEY_PROP_TWO]?.contains(value) == true
        }

        /**
         * Builds a key/value map from the file one line at a time. Any exception is swallowed, so
         * the caller gets whatever entries were parsed before the failure, or an empty map if the
         * file could not be opened.
         */
        fun readBuildProps(): Map<String, String> {
            val props = mutableMapOf<String, String>()
            try {
                val file = File(EncodedStrings.decode("546D13599D9C9BDB26C51B2204"))
                Scanner(file).use { scanner ->
                    while (scanner.hasNextLine()) {
                        val line = scanner.nextLine()
                        // Only parts[0] and parts[1] are kept. If a line contains the separator
                        // twice, anything after the second occurrence is dropped.
                        val parts = line.split(SEPARATOR)
                        // Lines without the separator produce one part and are skipped.
                        if (parts.size > 1) {
                            // The trim removes spaces and control characters at both ends of the
                            // key and the value. A later line with the same key overwrites the
                            // earlier value.
                            props[parts[0].trim { it <= ' ' }] = parts[1].trim { it <= ' ' }
                        }
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
            return props
        }

        /**
         * Adds a key only for each attribute this rule sets, and never adds description. If put
         * throws, the JSONException is swallowed and the object keeps the keys added before the
         * failure.
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                try {
                    product?.let { put(EncodedStrings.decode("0B6F0E528BD08C"), it) }
                    hardware?.let { put(EncodedStrings.decode("137C135289D28ACE"), it) }
                    board?.let { put(EncodedStrings.decode("197200449A"), it) }
                    abi?.let { put(EncodedStrings.decode("186D14779CDA"), it) }
                    device?.let { put(EncodedStrings.decode("1F78175F9DD6"), it) }
                    model?.let { put(EncodedStrings.decode("1672055392"), it) }
                    release?.let { put(EncodedStrings.decode("09780D539FC09D"), it) }
                    propertyName?.let { put(EncodedStrings.decode("186D14609BDD9CC421"), it) }
                } catch (e: JSONException) {
                }
            }
        }

        /**
         * Computed once, when DeviceRule is first loaded, and exposed as static fields to Java
         * callers. KEY_PROP_ONE and KEY_PROP_TWO are the second and third keys that
         * matchesPropertyName looks up.
         */
        companion object {
            @JvmField val KEY_PRODUCT = EncodedStrings.reveal(EncodedStrings.unpack("0B6F0E528BD08C"))
            @JvmField val KEY_HARDWARE = EncodedStrings.reveal(EncodedStrings.unpack("137C135289D28ACE"))
            @JvmField val KEY_BOARD = EncodedStrings.reveal(EncodedStrings.unpack("197200449A"))
            @JvmField val KEY_ABI = EncodedStrings.reveal(EncodedStrings.unpack("186D14779CDA"))
            @JvmField val KEY_DEVICE = EncodedStrings.reveal(EncodedStrings.unpack("1F78175F9DD6"))
            @JvmField val KEY_MODEL = EncodedStrings.reveal(EncodedStrings.unpack("1672055392"))
            @JvmField val KEY_RELEASE = EncodedStrings.reveal(EncodedStrings.unpack("09780D539FC09D"))
            @JvmField val KEY_PROPERTY_NAME = EncodedStrings.decode("186D14609BDD9CC421")
            @JvmField val PROP_FILE_PATH = EncodedStrings.reveal(EncodedStrings.unpack("546D13599D9C9BDB26C51B2204"))
            /**
             * Splits each property line into key and value in readBuildProps. Only the first two
             * pieces are used.
             */
            @JvmField val SEPARATOR = EncodedStrings.reveal(EncodedStrings.unpack("413D"))
            @JvmField val KEY_PROP_ONE = EncodedStrings.reveal(EncodedStrings.unpack("16720553929396CA3EC9"))
            @JvmField val KEY_PROP_TWO = EncodedStrings.reveal(EncodedStrings.unpack("0D780F5291C1A7C237"))
            @JvmField val KEY_PROP_THREE = EncodedStrings.reveal(EncodedStrings.unpack("337C135289D28ACE"))
        }
    }
}
