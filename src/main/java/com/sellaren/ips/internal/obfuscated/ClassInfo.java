package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A bean class: its properties are its instance fields, those of its superclasses first, each in
 * declaration order.
 */
public final class ClassInfo
{
    private final Class<?> type;

    private ClassInfo(Class<?> type)
    {
        this.type = type;
    }

    public static ClassInfo of(Class<?> type)
    {
        return new ClassInfo(type);
    }

    /**
     * The inclusion rule of a property is that of its field, else of its class, else the
     * configuration's; USE_DEFAULTS passes to the next.
     */
    public List<PropertyDefinition> getProperties(ConfigBase<?> config)
    {
        List<PropertyDefinition> properties = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            JsonInclude.Value classInclusion = JsonInclude.Value.from(c.getAnnotation(JsonInclude.class));
            List<PropertyDefinition> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields())
            {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                MemberInfo member = new MemberInfo(field);
                JsonInclude.Value inclusion = firstRule(JsonInclude.Value.from(member.getAnnotation(JsonInclude.class)),
                        firstRule(classInclusion, config.getDefaultInclusion()));
                own.add(new PropertyDefinition(member, member.isPrimitive() ? PropertyMetadata.REQUIRED : PropertyMetadata.OPTIONAL, inclusion));
            }
            properties.addAll(0, own);
        }
        return properties;
    }

    private static JsonInclude.Value firstRule(JsonInclude.Value rule, JsonInclude.Value next)
    {
        return rule == null || rule.getValueInclusion() == JsonInclude.Include.USE_DEFAULTS ? next : rule;
    }
}
