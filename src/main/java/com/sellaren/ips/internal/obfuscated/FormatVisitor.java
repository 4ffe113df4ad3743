package com.sellaren.ips.internal.obfuscated;

/**
 * Is told the properties of a JSON format.
 */
public interface FormatVisitor
{
    void property(String name, TypeDescriptor type, boolean required);
}
