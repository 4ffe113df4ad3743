package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude;

/**
 * What a JSON writer is configured with: the inclusion rule of properties that name none, and the
 * name of the property that carries a value's type.
 */
public abstract class ConfigBase<T extends ConfigBase<T>>
{
    private final JsonInclude.Value defaultInclusion;
    private final String typePropertyName;

    protected ConfigBase(JsonInclude.Value defaultInclusion, String typePropertyName)
    {
        this.defaultInclusion = defaultInclusion;
        this.typePropertyName = typePropertyName;
    }

    public JsonInclude.Value getDefaultInclusion()
    {
        return defaultInclusion;
    }

    public String getTypePropertyName()
    {
        return typePropertyName;
    }
}
