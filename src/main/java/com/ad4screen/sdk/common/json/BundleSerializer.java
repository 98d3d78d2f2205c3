/*
 * Writes an Android Bundle as a flat JSON object whose field names are the Bundle keys, handing
 * each value to the generator's codec. Nested Bundles therefore go through whatever serializer is
 * registered for Bundle, and BundleDeserializer reads such objects back.
 */
package com.ad4screen.sdk.common.json;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Custom JSON serializer for {@link Bundle} objects
 */
public class BundleSerializer extends JsonSerializer<Bundle>
{
    @Override
    public void serialize(Bundle value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        writeBundle(value, gen, serializers);
    }

    public void writeBundle(Bundle value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        gen.writeStartObject();

        for(String key : value.keySet())
        {
            // Values are written whatever their type, but on reading, arrays and other kinds not
            // mapped by BundleDeserializer are dropped.
            gen.writeObjectField(key, value.get(key));
        }

        gen.writeEndObject();
    }
}
