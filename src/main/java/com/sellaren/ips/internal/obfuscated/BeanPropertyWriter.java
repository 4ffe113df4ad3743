/*
 * Writes one bean property to an output generator. A subclass supplies the value through
 * extractValue; write emits it as a named field and writeAsElement emits it by position. Both pick
 * the fixed serializer or one looked up by class, drop or replace values matched by the inclusion
 * settings, and pass self-references to handleSelfReference before serializing with or without
 * type information.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public abstract class BeanPropertyWriter extends PropertyWriterBase implements Serializable {
   protected BeanPropertyWriter() {
   }

   protected BeanPropertyWriter(PropertyDefinition config, MemberInfo member, TypeDescriptor type, ValueSerializer<?> ser, TypeInfoSerializer typeSer, TypeDescriptor serType, JsonInclude.Value inclSettings, Class<?>[] includeInViews) {
      // Inclusion settings are reduced here to a flag and a suppressed value; null settings give
      // no suppression at all.
      super(config, config.getWrapperName(), member, type, ser, typeSer, serType, hasSuppressableValue(inclSettings), getSuppressedValue(inclSettings), includeInViews);
   }

   public abstract BeanPropertyWriter withConfig(ConfigBase<?> configBase, ClassInfo classInfo, PropertyDefinition definition, TypeDescriptor type);

   /**
    * True for every inclusion rule except ALWAYS and USE_DEFAULTS, so NON_NULL gives true even
    * though getSuppressedValue returns null for it.
    */
   protected static boolean hasSuppressableValue(JsonInclude.Value settings) {
      if (settings == null) {
         return false;
      }

      JsonInclude.Include incl = settings.getValueInclusion();
      return incl != JsonInclude.Include.ALWAYS && incl != JsonInclude.Include.USE_DEFAULTS;
   }

   protected static Object getSuppressedValue(JsonInclude.Value settings) {
      if (settings == null) {
         return null;
      }

      JsonInclude.Include incl = settings.getValueInclusion();
      // Rules other than ALWAYS, NON_NULL and USE_DEFAULTS, for example NON_EMPTY, map to
      // EMPTY_MARKER. NON_NULL returns null because write checks for null values before this value
      // is consulted.
      return incl != JsonInclude.Include.ALWAYS && incl != JsonInclude.Include.NON_NULL && incl != JsonInclude.Include.USE_DEFAULTS ? BeanPropertyWriter.EMPTY_MARKER : null;
   }

   @Override
   public void write(Object bean, OutputGenerator jgen, SerializationProvider prov) throws Exception {
      Object value = this.extractValue(bean, jgen, prov);
      // A null is written only when a null serializer is set; otherwise the field name is skipped
      // too, so the property is absent from the output.
      if (value == null) {
         if (nullSerializer != null) {
            jgen.writeFieldName(fieldName);
            nullSerializer.serialize(null, jgen, prov);
         }

      } else {
         ValueSerializer<Object> ser = this.serializer;
         // With no fixed serializer, one is looked up by the value's runtime class, first in the
         // dynamic map and then through findDynamicSerializer.
         if (ser == null) {
            Class<?> cls = value.getClass();
            DynamicSerializerMap map = this.dynamicSerializers;
            ser = map.serializerFor(cls);
            if (ser == null) {
               ser = this.findDynamicSerializer(map, cls, prov);
            }
         }

         if (suppressedValue != null) {
            // EMPTY_MARKER is compared by identity and means the serializer decides whether the
            // value is empty; any other suppressed value is matched with equals.
            if (BeanPropertyWriter.EMPTY_MARKER == suppressedValue) {
               if (ser.isEmpty(prov, value)) {
                  return;
               }
            } else if (suppressedValue.equals(value)) {
               return;
            }
         }

         // A value that is the bean itself goes to handleSelfReference first; the field is written
         // only when that returns false.
         if (value != bean || !this.handleSelfReference(bean, jgen, prov, ser)) {
            jgen.writeFieldName(fieldName);
            if (this.typeSerializer == null) {
               ser.serialize(value, jgen, prov);
            } else {
               ser.serializeWithType(value, jgen, prov, this.typeSerializer);
            }

         }
      }
   }

   @Override
   public void writeAsElement(Object bean, OutputGenerator jgen, SerializationProvider prov) throws Exception {
      Object value = this.extractValue(bean, jgen, prov);
      // Unlike write, a null becomes an explicit null token, so element positions are kept.
      if (value == null) {
         if (nullSerializer != null) {
            nullSerializer.serialize(null, jgen, prov);
         } else {
            jgen.writeNull();
         }

      } else {
         ValueSerializer<Object> ser = this.serializer;
         if (ser == null) {
            Class<?> cls = value.getClass();
            DynamicSerializerMap map = this.dynamicSerializers;
            ser = map.serializerFor(cls);
            if (ser == null) {
               ser = this.findDynamicSerializer(map, cls, prov);
            }
         }

         if (suppressedValue != null) {
            if (BeanPropertyWriter.EMPTY_MARKER == suppressedValue) {
               if (ser.isEmpty(prov, value)) {
                  // Suppressed values write a placeholder instead of being dropped, keeping the
                  // element's slot.
                  this.writePlaceholder(bean, jgen, prov);
                  return;
               }
            } else if (suppressedValue.equals(value)) {
               this.writePlaceholder(bean, jgen, prov);
               return;
            }
         }

         if (value != bean || !this.handleSelfReference(bean, jgen, prov, ser)) {
            if (this.typeSerializer == null) {
               ser.serialize(value, jgen, prov);
            } else {
               ser.serializeWithType(value, jgen, prov, this.typeSerializer);
            }

         }
      }
   }

   protected abstract Object extractValue(Object bean, OutputGenerator jgen, SerializationProvider prov) throws Exception;
}
