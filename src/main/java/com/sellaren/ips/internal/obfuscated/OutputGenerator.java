/*
 * Turns each call into one JSON token on the Writer given at construction, through Gson's
 * JsonWriter. Callers must pair every start call with its end call and, inside an object, write a
 * field name before each value, in the order JsonWriter checks.
 */
package com.sellaren.ips.internal.obfuscated;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON tokens to a Writer.
 */
public final class OutputGenerator
{
    private final JsonWriter json;

    public OutputGenerator(Writer out)
    {
        json = new JsonWriter(out);
        // With nulls serialized, a field name followed by writeNull writes the pair with a null
        // value instead of dropping the field.
        json.setSerializeNulls(true);
    }

    public void writeFieldName(String name) throws IOException
    {
        json.name(name);
    }

    public void writeNull() throws IOException
    {
        json.nullValue();
    }

    public void writeString(String value) throws IOException
    {
        json.value(value);
    }

    /**
     * The writer is not lenient, so NaN or an infinite value is rejected with an
     * IllegalArgumentException.
     */
    public void writeNumber(Number value) throws IOException
    {
        json.value(value);
    }

    public void writeBoolean(boolean value) throws IOException
    {
        json.value(value);
    }

    public void writeStartObject() throws IOException
    {
        json.beginObject();
    }

    public void writeEndObject() throws IOException
    {
        json.endObject();
    }

    public void writeStartArray() throws IOException
    {
        json.beginArray();
    }

    public void writeEndArray() throws IOException
    {
        json.endArray();
    }

    public void flush() throws IOException
    {
        // Call after the last token, so that buffered output reaches the Writer.
        json.flush();
    }
}
