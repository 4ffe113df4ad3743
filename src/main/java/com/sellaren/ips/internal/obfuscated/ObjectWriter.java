/*
 * Callback contract for writing a bean through a given BaseSerializer, covering format visiting,
 * legacy schema output and writing with context. Each method receives the serializer it acts for.
 */
package com.sellaren.ips.internal.obfuscated;

public interface ObjectWriter {
   void visitFormat(BaseSerializer writer, FormatVisitor visitor, SerializationProvider provider) throws MappingException;

   @Deprecated
   void writeLegacy(BaseSerializer writer, SchemaNode node, SerializationProvider provider) throws MappingException;

   void writeWithContext(Object bean, OutputGenerator generator, SerializationProvider provider, BaseSerializer writer) throws Exception;
}
