/*
 * Writes a compiled Pattern as a bare JSON string that holds only its source expression, which
 * PatternDeserializer compiles again.
 */
package com.ad4screen.sdk.common.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Custom JSON serializer for {@link java.util.regex.Pattern} objects
 */
public class PatternSerializer extends JsonSerializer<Pattern>
{
    @Override
    public void serialize(Pattern value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        writePattern(value, gen, serializers);
    }

    public void writePattern(Pattern value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
    {
        // Only the expression text is written, so flags given at compile time, such as
        // CASE_INSENSITIVE, are not part of the output.
        gen.writeString(value.pattern());
    }
}
