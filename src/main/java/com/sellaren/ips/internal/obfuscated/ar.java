package com.sellaren.ips.internal.obfuscated;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the JSON of JSON models to a Writer.
 */
public final class ar
{
    private final Writer out;
    private final JsonWriter json;

    public ar(Writer out)
    {
        this.out = out;
        json = new JsonWriter(out);
        json.setSerializeNulls(true);
    }

    /** Opens the model's own object. */
    public void beginObject() throws aq, IOException
    {
        try
        {
            json.beginObject();
        }
        catch (IllegalStateException e)
        {
            throw new aq("no object can begin here", e);
        }
    }

    /** Opens a nested object under the name. */
    public void h(String name) throws aq, IOException
    {
        try
        {
            json.name(name).beginObject();
        }
        catch (IllegalStateException e)
        {
            throw new aq("no object '" + name + "' can begin here", e);
        }
    }

    /** Closes the innermost object. */
    public void k() throws aq, IOException
    {
        try
        {
            json.endObject();
        }
        catch (IllegalStateException e)
        {
            throw new aq("no object is open", e);
        }
    }

    /** Writes text as it is, between values. */
    public void c(String raw) throws IOException
    {
        json.flush();
        out.write(raw);
    }

    /** Writes the string field. */
    public void a(String name, String value) throws aq, IOException
    {
        try
        {
            json.name(name).value(value);
        }
        catch (IllegalStateException e)
        {
            throw new aq("no field '" + name + "' can be written here", e);
        }
    }

    public void flush() throws IOException
    {
        json.flush();
    }
}
