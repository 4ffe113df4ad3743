/*
 * Wraps Gson's JsonWriter for JsonModelCodec.toJson, so that misordered writes surface as the
 * checked JsonWriteException, and writeRaw lets a codec splice in preformatted text. The
 * JsonWriter and writeRaw both write to the same Writer, so writeRaw must flush the JsonWriter
 * before writing.
 */
package com.sellaren.ips.internal.obfuscated;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the JSON of JSON models to a Writer.
 */
public final class JsonModelWriter
{
    private final Writer out;
    private final JsonWriter json;

    public JsonModelWriter(Writer out)
    {
        this.out = out;
        json = new JsonWriter(out);
        // A null field value is written as JSON null instead of the field being left out.
        json.setSerializeNulls(true);
    }

    /** Opens the model's own object. */
    public void beginObject() throws JsonWriteException, IOException
    {
        try
        {
            json.beginObject();
        }
        catch (IllegalStateException e)
        {
            throw new JsonWriteException("no object can begin here", e);
        }
    }

    /** Opens a nested object under the name. */
    public void beginObjectField(String name) throws JsonWriteException, IOException
    {
        try
        {
            json.name(name).beginObject();
        }
        catch (IllegalStateException e)
        {
            throw new JsonWriteException("no object '" + name + "' can begin here", e);
        }
    }

    /** Closes the innermost object. */
    public void endObject() throws JsonWriteException, IOException
    {
        try
        {
            json.endObject();
        }
        catch (IllegalStateException e)
        {
            throw new JsonWriteException("no object is open", e);
        }
    }

    /** Writes text as it is, between values. */
    public void writeRaw(String raw) throws IOException
    {
        // Flushing the JsonWriter before writing straight to out keeps the raw text after
        // everything written so far. The JsonWriter never sees the raw text, so it is not checked
        // as JSON and no separator is put around it.
        json.flush();
        out.write(raw);
    }

    /** Writes the string field. */
    public void writeStringField(String name, String value) throws JsonWriteException, IOException
    {
        try
        {
            json.name(name).value(value);
        }
        catch (IllegalStateException e)
        {
            throw new JsonWriteException("no field '" + name + "' can be written here", e);
        }
    }

    public void flush() throws IOException
    {
        json.flush();
    }
}
