/*
 * Wraps one reflected field as a bean property. The field is made accessible once, at
 * construction, so that getValue can read it on any bean; the property's name, type, primitiveness
 * and annotations all come from the field's declaration.
 */
package com.sellaren.ips.internal.obfuscated;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * The field a property of a bean is read from.
 */
public final class MemberInfo
{
    private final Field field;

    MemberInfo(Field field)
    {
        // Done before storing the field, so that later field.get calls can also read non-public
        // fields.
        field.setAccessible(true);
        this.field = field;
    }

    public String getName()
    {
        return field.getName();
    }

    public TypeDescriptor getType()
    {
        return TypeDescriptor.of(field.getType());
    }

    public boolean isPrimitive()
    {
        return field.getType().isPrimitive();
    }

    public <A extends Annotation> A getAnnotation(Class<A> annotationType)
    {
        return field.getAnnotation(annotationType);
    }

    public Object getValue(Object bean) throws IllegalAccessException
    {
        return field.get(bean);
    }
}
