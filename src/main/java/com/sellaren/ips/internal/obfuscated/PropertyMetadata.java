package com.sellaren.ips.internal.obfuscated;

/**
 * What is known of a property beyond its value: whether it always has one.
 */
public final class PropertyMetadata
{
    public static final PropertyMetadata REQUIRED = new PropertyMetadata(true);
    public static final PropertyMetadata OPTIONAL = new PropertyMetadata(false);

    private final boolean required;

    private PropertyMetadata(boolean required)
    {
        this.required = required;
    }

    public boolean isRequired()
    {
        return required;
    }
}
