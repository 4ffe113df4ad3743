package com.sellaren.ips.internal.obfuscated

/**
 * One setting: its key, default value and type, the platforms it applies to, its text form both
 * ways, an optional constraint that rejects values, and the older keys it was stored under.
 * [value] is the default until a value given for it is accepted.
 */
class Setting<T>(
    val key: String,
    val defaultValue: T,
    val valueType: Class<T>,
    val validPlatforms: List<Platform>,
    val converter: (T) -> String,
    val parser: (String) -> T,
    val constraint: Rejections.Constraint<T>?,
    val legacyKeys: List<LegacyKey<T>>
) {
    var value: T = defaultValue
        private set

    /** Whether a given value was accepted for this setting. */
    var isAccepted: Boolean = false
        private set

    /**
     * Takes the value given for [key], or else for the first legacy key given, when this setting
     * applies to [platform], the text parses and the constraint does not reject it.
     *
     * @param typeMapper the strict text parser for [valueType], if there is one; it gives null for
     * text of another type
     */
    internal fun apply(values: Map<String, String>, platform: Platform, typeMapper: ((String) -> Any?)?) {
        if (platform !in validPlatforms) return
        val parsed: T? = try {
            val text = values[key]
            @Suppress("UNCHECKED_CAST")
            when {
                text != null -> if (typeMapper != null) typeMapper(text) as T? else parser(text)
                else -> legacyKeys.firstOrNull { it.key in values }?.let { it.parser(values.getValue(it.key)) }
            }
        } catch (e: IllegalArgumentException) {
            null // NumberFormatException included: text that does not parse is not accepted
        }
        if (parsed != null && constraint?.rejects(parsed) != true) {
            value = parsed
            isAccepted = true
        }
    }

    /** The key and the text of the current value. */
    fun pair(): Pair<String, String?> = key to converter(value)
}
