/*
 * Rebuilds an Intent from the object written by IntentSerializer. The object is read into a tree,
 * and its uri field is parsed with the intent URI scheme. The extras field is then converted to a
 * Bundle and merged into the parsed intent. A URI that cannot be parsed becomes a
 * JsonMappingException tied to the parser.
 */
package com.ad4screen.sdk.common.json;

import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Custom JSON deserializer for {@link Intent} objects
 */
public class IntentDeserializer extends JsonDeserializer<Intent>
{
    @Override
    public Intent deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
        return readIntent(jp, ctxt);
    }

    public Intent readIntent(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
        ObjectCodec codec = jp.getCodec();
        JsonNode node = codec.readTree(jp);

        try
        {
            // The uri field is required. If it is absent, node.get returns null and this line
            // fails with NullPointerException instead of a mapping error.
            Intent intent = Intent.parseUri(node.get("uri").textValue(), Intent.URI_INTENT_SCHEME);
            // Extras become a Bundle through the codec, so the registered Bundle deserializer
            // applies. JSON null, written for an Intent without extras, adds none.
            Bundle extras = codec.treeToValue(node.get("extras"), Bundle.class);
            if (extras != null)
            {
                intent.putExtras(extras);
            }
            return intent;
        }
        catch (URISyntaxException e)
        {
            // Wrapping keeps failures within Jackson's exception types, and the URISyntaxException
            // stays attached as the cause.
            throw JsonMappingException.from(jp, "Could not parse LaunchActivity intent URI", e);
        }
    }
}
