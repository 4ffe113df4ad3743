/*
 * Converts a string through ValueConverter, requesting java.lang.Integer, the boxed form of Int.
 */
package com.sellaren.ips.internal.obfuscated

object StringToIntegerMapper : (String) -> Any? {
    override fun invoke(it: String): Any? {
        return ValueConverter.convert(it, Int::class.javaObjectType)
    }
}
