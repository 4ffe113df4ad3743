/*
 * Same delegation as StringToBooleanMapper: ValueConverter.convert with the boxed Boolean class.
 */
package com.sellaren.ips.internal.obfuscated

object StringToBooleanMapperAlt : (String) -> Any? {
    override fun invoke(it: String): Any? {
        return ValueConverter.convert(it, Boolean::class.javaObjectType)
    }
}
