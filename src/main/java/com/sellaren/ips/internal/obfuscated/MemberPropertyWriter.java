package com.sellaren.ips.internal.obfuscated;

/**
 * Writes a property read from its bean's field.
 */
public final class MemberPropertyWriter extends BeanPropertyWriter
{
    public MemberPropertyWriter(PropertyDefinition definition, TypeInfoSerializer typeSerializer)
    {
        super(definition, definition.getMember(), definition.getType(), null, typeSerializer, null, definition.getInclusion(), null);
    }

    /** A writer of the given property, with this writer's type serializer. */
    @Override
    public BeanPropertyWriter withConfig(ConfigBase<?> configBase, ClassInfo classInfo, PropertyDefinition definition, TypeDescriptor type)
    {
        return new MemberPropertyWriter(definition, typeSerializer);
    }

    @Override
    protected Object extractValue(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        return member.getValue(bean);
    }
}
