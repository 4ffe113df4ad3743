package com.sellaren.ips.internal.obfuscated

/**
 * A key that a setting was stored under before, in a group of older settings, with the parser of
 * its stored text.
 */
class LegacyKey<T>(val key: String, val group: LegacyGroups, val parser: (String) -> T)

/**
 * The groups that older settings were kept in.
 */
class LegacyGroups private constructor(val name: String) {
    object Registry {
        private val MOTION = LegacyGroups("motion")
        private val REINIT = LegacyGroups("reinit")
        private val RADIO = LegacyGroups("radio")
        private val NON_DETECTED_RADIOS = LegacyGroups("nonDetectedRadios")
        private val SCAN_BUFFER = LegacyGroups("scanBuffer")

        fun motion() = MOTION
        fun reinit() = REINIT
        fun radio() = RADIO
        fun nonDetectedRadios() = NON_DETECTED_RADIOS
        fun scanBuffer() = SCAN_BUFFER
    }
}
