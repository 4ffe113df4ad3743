/*
 * Wraps Gson's JsonReader so that meeting the wrong token fails with the checked JsonReadException
 * instead of Gson's unchecked IllegalStateException. JsonModelCodec.fromJson drives it through
 * beginObject, then nextName with a field read or skipValue, then endObject.
 */
package com.sellaren.ips.internal.obfuscated;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the JSON of JSON models from a Reader.
 */
public final class JsonModelReader
{
    private final JsonReader json;

    public JsonModelReader(Reader in)
    {
        json = new JsonReader(in);
    }

    public void beginObject() throws JsonReadException, IOException
    {
        try
        {
            json.beginObject();
        }
        catch (IllegalStateException e)
        {
            // Gson throws IllegalStateException when the next token is not the one asked for.
            // Wrapping it keeps that cause and makes the failure a checked error that callers must
            // handle.
            throw new JsonReadException("no object begins here", e);
        }
    }

    /** Whether the current object has another field. */
    public boolean hasNext() throws IOException
    {
        return json.hasNext();
    }

    public String nextName() throws JsonReadException, IOException
    {
        try
        {
            return json.nextName();
        }
        catch (IllegalStateException e)
        {
            throw new JsonReadException("no field name here", e);
        }
    }

    public void endObject() throws JsonReadException, IOException
    {
        try
        {
            json.endObject();
        }
        catch (IllegalStateException e)
        {
            throw new JsonReadException("the object does not end here", e);
        }
    }

    public void skipValue() throws IOException
    {
        // Skips the next value whole, nested objects and arrays included; fromJson uses it for
        // fields the codec does not know.
        json.skipValue();
    }

    /** The next string value. */
    public String nextString() throws JsonReadException, IOException
    {
        try
        {
            return json.nextString();
        }
        catch (IllegalStateException e)
        {
            throw new JsonReadException("no string here", e);
        }
    }
}
