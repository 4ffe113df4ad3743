package com.sellaren.ips.internal.obfuscated

/**
 * Base of a group of [Setting] fields: applies key/value texts to them and exports them as pairs.
 */
abstract class SettingsBase {
    private val settings: List<Setting<*>> by lazy {
        javaClass.declaredFields.filter { Setting::class.java.isAssignableFrom(it.type) }.map {
            it.isAccessible = true
            it.get(this) as Setting<*>
        }
    }

    /**
     * Applies the values given by key (or legacy key) to the settings of [platform]; Boolean and
     * Integer settings take only text of their type.
     */
    fun applySettings(values: Map<String, String>, platform: Platform = Platform.ANDROID) {
        for (setting in settings) setting.apply(values, platform, TYPE_MAPPERS[setting.valueType])
    }

    /**
     * The key/value pairs of every setting (only the accepted ones when [acceptedOnly]), followed
     * by [getSettingPairs].
     */
    fun exportSettingPairs(acceptedOnly: Boolean): List<Pair<String, String?>> =
        settings.filter { !acceptedOnly || it.isAccepted }.map { it.pair() } + getSettingPairs(acceptedOnly)

    /**
     * Further pairs that a group reports, such as values under their old keys; none by default.
     */
    open fun getSettingPairs(acceptedOnly: Boolean): List<Pair<String, String?>> = emptyList()

    private companion object {
        val TYPE_MAPPERS: Map<Class<*>, (String) -> Any?> = mapOf(
            Boolean::class.javaObjectType to StringToBooleanMapper,
            Int::class.javaObjectType to StringToIntegerMapper
        )
    }
}
