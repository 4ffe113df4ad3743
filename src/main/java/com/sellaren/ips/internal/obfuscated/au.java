package com.sellaren.ips.internal.obfuscated;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the JSON of JSON models from a Reader.
 */
public final class au
{
    private final JsonReader json;

    public au(Reader in)
    {
        json = new JsonReader(in);
    }

    public void beginObject() throws at, IOException
    {
        try
        {
            json.beginObject();
        }
        catch (IllegalStateException e)
        {
            throw new at("no object begins here", e);
        }
    }

    /** Whether the current object has another field. */
    public boolean hasNext() throws IOException
    {
        return json.hasNext();
    }

    public String nextName() throws at, IOException
    {
        try
        {
            return json.nextName();
        }
        catch (IllegalStateException e)
        {
            throw new at("no field name here", e);
        }
    }

    public void endObject() throws at, IOException
    {
        try
        {
            json.endObject();
        }
        catch (IllegalStateException e)
        {
            throw new at("the object does not end here", e);
        }
    }

    public void skipValue() throws IOException
    {
        json.skipValue();
    }

    /** The next string value. */
    public String x() throws at, IOException
    {
        try
        {
            return json.nextString();
        }
        catch (IllegalStateException e)
        {
            throw new at("no string here", e);
        }
    }
}
