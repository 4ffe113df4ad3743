/*
 * Converts a string through ValueConverter, requesting java.lang.Boolean rather than primitive
 * boolean.
 */
package com.sellaren.ips.internal.obfuscated

object StringToBooleanMapper : (String) -> Any? {

    override fun invoke(it: String): Any? {
        return ValueConverter.convert(it, Boolean::class.javaObjectType)
    }
}
