/*
 * Abstract base for property serializers that carry property metadata. The three constructors seed
 * the parent from raw metadata, from a definition's metadata, or from an existing instance.
 * Subclasses supply format visiting, legacy schema output, plain writing and writing with type
 * information.
 */
package com.sellaren.ips.internal.obfuscated;

import java.io.Serializable;

public abstract class BaseSerializer extends PropertyBase implements Serializable {
   protected BaseSerializer(PropertyMetadata metadata) {
      super(metadata);
   }

   protected BaseSerializer(PropertyDefinition definition) {
      super(definition.getMetadata());
   }

   protected BaseSerializer(BaseSerializer base) {
      super(base);
   }

   @Override
   public abstract void visitFormat(FormatVisitor visitor, SerializationProvider provider) throws MappingException;

   @Deprecated
   public abstract void writeLegacy(SchemaNode node, SerializationProvider provider) throws MappingException;

   public abstract void write(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception;

   public abstract void writeWithType(Object bean, OutputGenerator generator, SerializationProvider provider) throws Exception;
}
