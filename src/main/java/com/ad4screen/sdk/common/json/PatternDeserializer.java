/*
 * Turns a JSON value back into a compiled regular expression. The text is compiled with
 * Pattern.compile using default flags, and invalid regex syntax is reported as a
 * JsonMappingException.
 */
package com.ad4screen.sdk.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Custom JSON deserializer for {@link java.util.regex.Pattern} objects
 */
public class PatternDeserializer extends JsonDeserializer<Pattern>
{
    @Override
    public Pattern deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
        return readPattern(jp, ctxt);
    }

    public Pattern readPattern(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
        // getText returns the current token's text. The JSON string "^a+$" yields the expression
        // ^a+$, and a number token 42 yields "42", which compiles as a literal regex.
        String text = jp.getText();

        try
        {
            return Pattern.compile(text);
        }
        catch(PatternSyntaxException e)
        {
            throw JsonMappingException.from(jp, "Could not parse Pattern regex", e);
        }
    }
}
