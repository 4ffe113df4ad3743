package com.sellaren.ips.internal.obfuscated;

/**
 * A property of a JSON format, with its metadata.
 */
public abstract class PropertyBase
{
    private final PropertyMetadata metadata;

    protected PropertyBase(PropertyMetadata metadata)
    {
        this.metadata = metadata != null ? metadata : PropertyMetadata.OPTIONAL;
    }

    protected PropertyBase(PropertyBase base)
    {
        this.metadata = base.metadata;
    }

    public PropertyMetadata getMetadata()
    {
        return metadata;
    }

    /** Tells the visitor of this property. */
    public abstract void visitFormat(FormatVisitor visitor, SerializationProvider provider) throws MappingException;
}
