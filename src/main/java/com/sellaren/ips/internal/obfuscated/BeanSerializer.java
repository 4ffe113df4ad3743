/*
 * Serializes a bean as a JSON object whose fields come from property writers built in
 * createContextual, one per field that ClassInfo lists, each paired with the factory's type
 * serializer for its declared type. Until createContextual runs the list is empty, so a bean comes
 * out as an empty object. serialize and serializeWithType share writeProperties and differ only by
 * the leading type id field.
 */
package com.sellaren.ips.internal.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes a bean as a JSON object of its properties; the property writers are made once the
 * serializer is registered (createContextual).
 */
public final class BeanSerializer extends ValueSerializer<Object> implements ContextualSerializer
{
    private final Class<?> type;
    private volatile List<BaseSerializer> writers = Collections.emptyList();

    public BeanSerializer(Class<?> type)
    {
        this.type = type;
    }

    @Override
    public void createContextual(SerializationProvider provider) throws MappingException
    {
        List<BaseSerializer> made = new ArrayList<>();
        for (PropertyDefinition definition : ClassInfo.of(type).getProperties(provider.getConfig()))
        {
            made.add(new MemberPropertyWriter(definition,
                    provider.getSerializerFactory().createTypeSerializer(provider.getConfig(), definition.getType())));
        }
        // Assigned only once fully built, so a thread serializing concurrently sees either the old
        // list or the complete new one, never a partial list.
        writers = made;
    }

    @Override
    public void serialize(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        generator.writeStartObject();
        writeProperties(bean, generator, provider);
        generator.writeEndObject();
    }

    /** The type id goes first into the object, under the type serializer's property name. */
    @Override
    public void serializeWithType(Object bean, OutputGenerator generator, SerializationProvider provider, TypeInfoSerializer typeSerializer) throws Exception
    {
        generator.writeStartObject();
        generator.writeFieldName(typeSerializer.getPropertyName());
        generator.writeString(typeSerializer.idFromValue(bean));
        writeProperties(bean, generator, provider);
        generator.writeEndObject();
    }

    private void writeProperties(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        // Writers run in ClassInfo's order, superclass fields first.
        for (BaseSerializer writer : writers) DefaultObjectWriter.INSTANCE.writeWithContext(bean, generator, provider, writer);
    }
}
