package com.sellaren.ips.internal.obfuscated;

import java.lang.reflect.Modifier;

/**
 * Makes the serializers of classes: plain values have theirs, every other class is written as a
 * bean. Properties declared with an abstract class of the app (a sealed family such as
 * PositioningDTO) carry their value's type.
 */
public final class BeanSerializerFactory extends SerializerFactory
{
    public static final BeanSerializerFactory INSTANCE = new BeanSerializerFactory();

    private BeanSerializerFactory()
    {
    }

    @Override
    @Deprecated
    public ValueSerializer<Object> createSerializerLegacy(SerializationSettings config, TypeDescriptor type, ValueSerializer<Object> defaultImpl)
    {
        ValueSerializer<Object> plain = PlainValueSerializer.forClass(type.getRawClass());
        return plain != null ? plain : defaultImpl;
    }

    @Override
    public ValueSerializer<Object> createSerializer(SerializationProvider provider, TypeDescriptor type) throws MappingException
    {
        return createSerializerWithDefault(provider, type, new BeanSerializer(type.getRawClass()));
    }

    @Override
    public TypeInfoSerializer createTypeSerializer(SerializationSettings config, TypeDescriptor type)
    {
        Class<?> raw = type.getRawClass();
        boolean polymorphic = Modifier.isAbstract(raw.getModifiers()) && !raw.isInterface() && !raw.isPrimitive()
                && !raw.isArray() && !raw.isEnum() && !raw.getName().startsWith("java.");
        return polymorphic ? new TypeInfoSerializer(config.getTypePropertyName()) : null;
    }
}
