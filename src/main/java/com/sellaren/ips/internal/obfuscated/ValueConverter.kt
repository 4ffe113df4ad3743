package com.sellaren.ips.internal.obfuscated

/**
 * Converts setting texts to values of a given type; null when the text is not of that type.
 */
object ValueConverter {
    fun convert(text: String, type: Class<*>): Any? = when (type) {
        Boolean::class.javaObjectType -> when (text.trim().lowercase()) {
            "true" -> true
            "false" -> false
            else -> null
        }
        Int::class.javaObjectType -> text.trim().toIntOrNull()
        Double::class.javaObjectType -> text.trim().toDoubleOrNull()
        String::class.java -> text
        else -> null
    }
}
