package com.sellaren.ips.internal.obfuscated;

/**
 * What a property writer holds: its JSON name, member and types, its serializer (or, without a
 * fixed one, those found for the classes of its values), the null serializer (none when nulls are
 * left out), its type serializer and the value it suppresses.
 */
public abstract class PropertyWriterBase extends BaseSerializer
{
    /** The suppressed value that stands for "every empty value". */
    public static final Object EMPTY_MARKER = new Object();

    protected final String fieldName;
    protected final MemberInfo member;
    protected final TypeDescriptor declaredType;
    protected final TypeDescriptor serializationType;
    protected final ValueSerializer<Object> serializer;
    protected final ValueSerializer<Object> nullSerializer;
    protected final TypeInfoSerializer typeSerializer;
    protected final Object suppressedValue;
    protected final Class<?>[] includeInViews;
    protected DynamicSerializerMap dynamicSerializers = DynamicSerializerMap.empty();

    /** A writer of nothing yet: no name, member or serializers. */
    protected PropertyWriterBase()
    {
        super(PropertyMetadata.OPTIONAL);
        fieldName = null;
        member = null;
        declaredType = null;
        serializationType = null;
        serializer = null;
        nullSerializer = null;
        typeSerializer = null;
        suppressedValue = null;
        includeInViews = null;
    }

    @SuppressWarnings("unchecked")
    protected PropertyWriterBase(PropertyDefinition definition, String wrapperName, MemberInfo member, TypeDescriptor declaredType,
                                 ValueSerializer<?> serializer, TypeInfoSerializer typeSerializer, TypeDescriptor serializationType,
                                 boolean suppressNulls, Object suppressedValue, Class<?>[] includeInViews)
    {
        super(definition);
        this.fieldName = wrapperName;
        this.member = member;
        this.declaredType = declaredType;
        this.serializer = (ValueSerializer<Object>) serializer;
        this.typeSerializer = typeSerializer;
        this.serializationType = serializationType;
        this.nullSerializer = suppressNulls ? null : PlainValueSerializer.NULL;
        this.suppressedValue = suppressedValue;
        this.includeInViews = includeInViews;
    }

    /** Writes the value alone, as an element of an array. */
    public abstract void writeAsElement(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception;

    protected abstract Object extractValue(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception;

    /** The serializer of values of the class, remembered for the next value of it. */
    protected ValueSerializer<Object> findDynamicSerializer(DynamicSerializerMap map, Class<?> type, SerializationProvider provider) throws MappingException
    {
        ValueSerializer<Object> found = provider.findValueSerializer(type);
        dynamicSerializers = map.newWith(type, found);
        return found;
    }

    /** A property whose value is its bean itself would be written without end. */
    protected boolean handleSelfReference(Object bean, OutputGenerator generator, SerializationProvider provider, ValueSerializer<?> serializer) throws MappingException
    {
        throw new MappingException("property '" + fieldName + "' of " + bean.getClass().getName() + " refers to its bean");
    }

    /** Stands in for a suppressed element: null. */
    protected void writePlaceholder(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        if (nullSerializer != null) nullSerializer.serialize(null, generator, provider);
        else generator.writeNull();
    }

    @Override
    public void visitFormat(FormatVisitor visitor, SerializationProvider provider)
    {
        visitor.property(fieldName, declaredType, getMetadata().isRequired());
    }

    @Override
    @Deprecated
    public void writeLegacy(SchemaNode node, SerializationProvider provider)
    {
        node.putProperty(fieldName, declaredType.getRawClass().getSimpleName());
    }

    /**
     * Writes the property with its value's type id, under the configured type property when the
     * writer has no type serializer; a null value is written as by write.
     */
    @Override
    public void writeWithType(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        Object value = extractValue(bean, generator, provider);
        if (value == null)
        {
            write(bean, generator, provider);
            return;
        }
        ValueSerializer<Object> found = serializer != null ? serializer : provider.findValueSerializer(value.getClass());
        generator.writeFieldName(fieldName);
        found.serializeWithType(value, generator, provider,
                typeSerializer != null ? typeSerializer : new TypeInfoSerializer(provider.getConfig().getTypePropertyName()));
    }
}
