/*
 * Picks a writer by the value's class and writes the value according to one of six fixed kinds.
 * forClass runs its checks in order (enum, number, Boolean, iterable or array, then text) and
 * returns null for any other class, so the caller can treat it as a bean. Array and collection
 * elements each go back through the provider with their own class, so nested lists, beans and
 * mixed element types are written recursively. isEmpty gives the kind's notion of empty value.
 */
package com.sellaren.ips.internal.obfuscated;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.UUID;

/**
 * Writes the values that are no beans: null, text (strings, characters, UUIDs and other JDK
 * values by their toString), enums by name, numbers, booleans, and collections and arrays as JSON
 * arrays of their elements.
 */
public final class PlainValueSerializer extends ValueSerializer<Object>
{
    private enum Kind
    {
        NULL, TEXT, ENUM, NUMBER, BOOLEAN, ARRAY
    }

    /**
     * NULL is package-visible so property writers can use it for null values; the other five are
     * reached only through forClass.
     */
    static final PlainValueSerializer NULL = new PlainValueSerializer(Kind.NULL);
    private static final PlainValueSerializer TEXT = new PlainValueSerializer(Kind.TEXT);
    private static final PlainValueSerializer ENUM = new PlainValueSerializer(Kind.ENUM);
    private static final PlainValueSerializer NUMBER = new PlainValueSerializer(Kind.NUMBER);
    private static final PlainValueSerializer BOOLEAN = new PlainValueSerializer(Kind.BOOLEAN);
    private static final PlainValueSerializer ARRAY = new PlainValueSerializer(Kind.ARRAY);

    private final Kind kind;

    private PlainValueSerializer(Kind kind)
    {
        this.kind = kind;
    }

    /** The serializer of values of the class, or null for a bean. */
    public static ValueSerializer<Object> forClass(Class<?> type)
    {
        // Order matters: an enum under a java package, such as java.time.DayOfWeek, is written by
        // name before the "java." text check is reached, and a java.util.ArrayList becomes a JSON
        // array rather than its toString.
        if (Enum.class.isAssignableFrom(type)) return ENUM;
        if (Number.class.isAssignableFrom(type)) return NUMBER;
        if (type == Boolean.class) return BOOLEAN;
        if (Iterable.class.isAssignableFrom(type) || type.isArray()) return ARRAY;
        if (CharSequence.class.isAssignableFrom(type) || type == Character.class || type == UUID.class
                || type.getName().startsWith("java.")) return TEXT;
        return null;
    }

    @Override
    public void serialize(Object value, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        // TEXT is the only kind without a case and is handled by default; the casts rely on the
        // kind having been chosen by forClass for this value's class.
        switch (kind)
        {
            case NULL:
                generator.writeNull();
                break;
            case ENUM:
                generator.writeString(((Enum<?>) value).name());
                break;
            case NUMBER:
                generator.writeNumber((Number) value);
                break;
            case BOOLEAN:
                generator.writeBoolean((Boolean) value);
                break;
            case ARRAY:
                generator.writeStartArray();
                // Arrays are read by reflection so primitive arrays work as well: an int[] of 1
                // and 2 yields boxed Integers, each written as a number, giving [1,2].
                if (value.getClass().isArray())
                {
                    for (int i = 0; i < Array.getLength(value); i++) writeElement(Array.get(value, i), generator, provider);
                }
                else
                {
                    for (Object element : (Iterable<?>) value) writeElement(element, generator, provider);
                }
                generator.writeEndArray();
                break;
            default:
                generator.writeString(value.toString());
        }
    }

    private static void writeElement(Object element, OutputGenerator generator, SerializationProvider provider) throws Exception
    {
        // A null element is written directly because there is no class to look up a serializer by;
        // a list holding "a" and 3 writes ["a",3].
        if (element == null) generator.writeNull();
        else provider.findValueSerializer(element.getClass()).serialize(element, generator, provider);
    }

    /** Null, an empty text, collection or array. */
    @Override
    public boolean isEmpty(SerializationProvider provider, Object value)
    {
        // Null counts as empty for every kind, and TEXT is judged by toString, so a UUID is never
        // empty; numbers, booleans and enums, zero and false included, are never empty.
        if (value == null) return true;
        switch (kind)
        {
            case TEXT:
                return value.toString().isEmpty();
            case ARRAY:
                return value.getClass().isArray() ? Array.getLength(value) == 0 : !((Iterable<?>) value).iterator().hasNext();
            default:
                return false;
        }
    }
}
