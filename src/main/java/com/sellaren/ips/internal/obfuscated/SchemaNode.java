package com.sellaren.ips.internal.obfuscated;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON schema object: its properties with the simple names of their types.
 */
public final class SchemaNode
{
    private final Map<String, String> properties = new LinkedHashMap<>();

    public void putProperty(String name, String typeName)
    {
        properties.put(name, typeName);
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }
}
