/*
 * Stateless singleton ObjectWriter that forwards each call unchanged to the property writer it is
 * given; BeanSerializer.writeProperties sends every one of its writers through INSTANCE.
 */
package com.sellaren.ips.internal.obfuscated;

/**
 * Writes every property of a bean through its own writer.
 */
public final class DefaultObjectWriter implements ObjectWriter
{
    public static final DefaultObjectWriter INSTANCE = new DefaultObjectWriter();

    private DefaultObjectWriter()
    {
    }

    @Override
    public void visitFormat(BaseSerializer writer, FormatVisitor visitor, SerializationProvider provider) throws MappingException
    {
        writer.visitFormat(visitor, provider);
    }

    @Override
    @Deprecated
    public void writeLegacy(BaseSerializer writer, SchemaNode node, SerializationProvider provider) throws MappingException
    {
        writer.writeLegacy(node, provider);
    }

    @Override
    public void writeWithContext(Object bean, OutputGenerator generator, SerializationProvider provider, BaseSerializer writer) throws Exception
    {
        // Reorders the arguments to the writer's own signature; any exception from the writer
        // propagates to the bean serializer.
        writer.write(bean, generator, provider);
    }
}
