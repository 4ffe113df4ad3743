/*
 * Lets a serializer finish its setup against a provider; SerializerCache calls it after
 * registering the serializer.
 */
package com.sellaren.ips.internal.obfuscated;

public interface ContextualSerializer {
   void createContextual(SerializationProvider provider) throws MappingException;
}
