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
    public abstract void write(JsonModelWriter json, JsonModel model) throws JsonWriteException, IOException;

    /** Reads the value of the field, or returns false when the model has no such field. */
    public abstract boolean readField(String key, JsonModelReader json) throws JsonReadException, IOException, InvalidDataException;

    public abstract void validate() throws MissingFieldException;

    public abstract JsonModelCodec newCodec();

    public abstract JsonModel buildModel() throws InvalidDataException;

    /** The model as a JSON object. */
    public final String toJson(JsonModel model) throws JsonWriteException, IOException
    {
        StringWriter out = new StringWriter();
        JsonModelWriter json = new JsonModelWriter(out);
        json.beginObject();
        write(json, model);
        json.endObject();
        json.flush();
        return out.toString();
    }

    /** The model of the JSON object. */
    public final JsonModel fromJson(String text) throws JsonReadException, IOException, InvalidDataException
    {
        JsonModelCodec codec = newCodec();
        JsonModelReader json = new JsonModelReader(new StringReader(text));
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
