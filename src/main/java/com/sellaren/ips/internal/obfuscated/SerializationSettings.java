package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The configuration of writing values as JSON.
 */
public final class SerializationSettings extends ConfigBase<SerializationSettings>
{
    /** Every value written unless a class or field says otherwise; types under "type". */
    public static final SerializationSettings DEFAULT =
            new SerializationSettings(JsonInclude.Value.construct(JsonInclude.Include.ALWAYS), "type");

    public SerializationSettings(JsonInclude.Value defaultInclusion, String typePropertyName)
    {
        super(defaultInclusion, typePropertyName);
    }
}
