package com.sellaren.ips.internal.obfuscated;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Writes a JSON model's fields and reads them back: a read takes a fresh codec (newCodec), gives
 * it each field (readField; fields it does not know are skipped), checks it (validate) and builds
 * the model.
 */
public abstract class JsonModelCodec
{
    public abstract void write(ar json, JsonModel model) throws aq, IOException;

    /** Reads the value of the field, or returns false when the model has no such field. */
    public abstract boolean readField(String key, au json) throws at, IOException, InvalidDataException;

    public abstract void validate() throws MissingFieldException;

    public abstract JsonModelCodec newCodec();

    public abstract JsonModel buildModel() throws InvalidDataException;

    /** The model as a JSON object. */
    public final String toJson(JsonModel model) throws aq, IOException
    {
        StringWriter out = new StringWriter();
        ar json = new ar(out);
        json.beginObject();
        write(json, model);
        json.k();
        json.flush();
        return out.toString();
    }

    /** The model of the JSON object. */
    public final JsonModel fromJson(String text) throws at, IOException, InvalidDataException
    {
        JsonModelCodec codec = newCodec();
        au json = new au(new StringReader(text));
        json.beginObject();
        while (json.hasNext())
        {
            if (!codec.readField(json.nextName(), json)) json.skipValue();
        }
        json.endObject();
        codec.validate();
        return codec.buildModel();
    }
}
