/*
 * Property writer whose value comes from the provider attribute named by propertyName, not from
 * the bean. It reuses BeanPropertyWriter's handling of nulls, suppression and serializer lookup.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude;

public class NamedPropertyWriter extends BeanPropertyWriter {
   protected final String propertyName;

   protected NamedPropertyWriter(String propertyName, PropertyDefinition config, MemberInfo member, TypeDescriptor type) {
      // Inclusion settings default to those of the property definition.
      this(propertyName, config, member, type, config.getInclusion());
   }

   protected NamedPropertyWriter(String propertyName, PropertyDefinition config, MemberInfo member, TypeDescriptor type, JsonInclude.Value inclSettings) {
      // No serializer, type serializer or views are passed, so unless the base supplies one,
      // values are serialized after a lookup by runtime class.
      super(config, member, type, (ValueSerializer) null, (TypeInfoSerializer) null, (TypeDescriptor) null, inclSettings, (Class[]) null);
      this.propertyName = propertyName;
   }

   public static NamedPropertyWriter construct(String propertyName, PropertyDefinition config, MemberInfo member, TypeDescriptor type) {
      return new NamedPropertyWriter(propertyName, config, member, type);
   }

   @Override
   public BeanPropertyWriter withConfig(ConfigBase<?> nameTransformer, ClassInfo propName, PropertyDefinition config, TypeDescriptor baseType) {
      // Reconfiguring is not supported; every call throws IllegalStateException.
      throw new IllegalStateException("Should not be called on this type");
   }

   @Override
   protected Object extractValue(Object bean, OutputGenerator jgen, SerializationProvider prov) throws Exception {
      return prov.getAttribute(this.propertyName);
   }
}
