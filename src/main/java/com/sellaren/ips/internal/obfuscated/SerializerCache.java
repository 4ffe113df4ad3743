/*
 * Synchronized store of serializers keyed by type or raw class, with separate typed and untyped
 * entries. Inserts and lookups lock the cache. getResolver hands out a read-only snapshot that is
 * built lazily. An insert that adds a new key clears it, so the next getResolver rebuilds the
 * snapshot from the current map.
 */
package com.sellaren.ips.internal.obfuscated;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class SerializerCache {
   private final HashMap<SerializerKey, ValueSerializer<Object>> serializers = new HashMap(64);
   /**
    * Holds the current snapshot, or null after a new key has cleared it.
    */
   private final AtomicReference<ReadOnlySerializerMap> resolverCache = new AtomicReference();

   /**
    * Only one thread builds the snapshot at a time; the reference is checked again because another
    * thread may have built it while this one waited.
    */
   private final synchronized ReadOnlySerializerMap getOrCreateResolver() {
      ReadOnlySerializerMap resolver = resolverCache.get();
      if (resolver == null) {
         resolver = ReadOnlySerializerMap.from(serializers);
         resolverCache.set(resolver);
      }

      return resolver;
   }

   public final synchronized ValueSerializer<Object> findSerializer(TypeDescriptor type) {
      return serializers.get(new SerializerKey(type, false));
   }

   public final synchronized ValueSerializer<Object> findSerializer(Class<?> rawType) {
      return serializers.get(new SerializerKey(rawType, false));
   }

   public final ReadOnlySerializerMap getResolver() {
      ReadOnlySerializerMap r = resolverCache.get();
      // The fast path reads the snapshot without locking and falls back to the synchronized
      // builder only when no snapshot is present.
      return r != null ? r : getOrCreateResolver();
   }

   public final synchronized void addSerializer(TypeDescriptor type, ValueSerializer<Object> ser) {
      Object prev = serializers.put(new SerializerKey(type, true), ser);
      // An insert clears the snapshot only when the key had no previous entry.
      if (prev == null) {
         resolverCache.set(null);
      } 

   }

   public final synchronized void addSerializerWithContext(TypeDescriptor type, ValueSerializer<Object> ser, SerializationProvider prov) throws MappingException {
      Object prevNonTyped = serializers.put(new SerializerKey(type, false), ser);
      if (prevNonTyped == null) {
         resolverCache.set(null);
      } 

      // Contextual setup runs after the serializer is stored, still under the cache lock.
      if (ser instanceof ContextualSerializer) {
         ((ContextualSerializer) ser).createContextual(prov);
      }
   }

   public final synchronized void addSerializerPair(Class<?> rawType, TypeDescriptor type, ValueSerializer<Object> ser, SerializationProvider prov) throws MappingException {
      Object prevRawType = serializers.put(new SerializerKey(rawType, false), ser);
      Object prevType = serializers.put(new SerializerKey(type, false), ser);
            // The snapshot is cleared when either key is new.
            if (prevRawType == null || prevType == null) {
                  resolverCache.set(null);
            }

      if (ser instanceof ContextualSerializer) {
         ((ContextualSerializer) ser).createContextual(prov);
      }

   }

   public final synchronized void addClassSerializer(Class<?> type, ValueSerializer<Object> ser) {
      Object prev = serializers.put(new SerializerKey(type, true), ser);
      if (prev == null) {
         resolverCache.set(null);
      } 

   }

   public final synchronized ValueSerializer<Object> findTypedSerializer(TypeDescriptor type) {
      return serializers.get(new SerializerKey(type, true));
   }

   public final synchronized ValueSerializer<Object> findTypedSerializer(Class<?> rawType) {
      return serializers.get(new SerializerKey(rawType, true));
   }
}
