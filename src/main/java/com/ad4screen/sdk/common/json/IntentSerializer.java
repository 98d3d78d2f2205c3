/*
 * Writes an Intent as a two-field JSON object. The uri field holds toUri output in the intent URI
 * scheme. The extras field holds the extras Bundle, written through the codec so the registered
 * Bundle serializer applies.
 */
package com.ad4screen.sdk.common.json;

import android.content.Intent;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Custom JSON serializer for {@link Intent} objects
 */
public class IntentSerializer extends JsonSerializer<Intent>
{
    @Override
    public void serialize(Intent value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        writeIntent(value, gen, serializers);
    }

    public void writeIntent(Intent value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        gen.writeStartObject();

        gen.writeStringField("uri", value.toUri(Intent.URI_INTENT_SCHEME));
        // getExtras returns null for an Intent without extras, and the field is then written as
        // JSON null.
        gen.writeObjectField("extras", value.getExtras());

        gen.writeEndObject();
    }
}
