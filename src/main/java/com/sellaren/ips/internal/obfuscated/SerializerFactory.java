/*
 * Abstract factory for value and type serializers. createSerializerWithDefault passes the
 * provider's configuration to the deprecated createSerializerLegacy, so a subclass that implements
 * only the legacy method still serves calls made with a provider.
 */
package com.sellaren.ips.internal.obfuscated;

public abstract class SerializerFactory {
   @Deprecated
   public abstract ValueSerializer<Object> createSerializerLegacy(SerializationSettings config, TypeDescriptor type, ValueSerializer<Object> defaultImpl) throws MappingException;

   public ValueSerializer<Object> createSerializerWithDefault(SerializationProvider provider, TypeDescriptor type, ValueSerializer<Object> defaultImpl) throws MappingException {
      return this.createSerializerLegacy(provider.getConfig(), type, defaultImpl);
   }

   public abstract ValueSerializer<Object> createSerializer(SerializationProvider provider, TypeDescriptor type) throws MappingException;

   public abstract TypeInfoSerializer createTypeSerializer(SerializationSettings config, TypeDescriptor type) throws MappingException;
}
