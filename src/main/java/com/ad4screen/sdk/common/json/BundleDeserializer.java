/*
 * Rebuilds an Android Bundle from a JSON object. The parser's codec first reads the whole object
 * into a HashMap of plain Java values. A recursive conversion then copies each entry into a Bundle
 * with the typed put call that matches the value's runtime class. Nested JSON objects become
 * nested Bundles through the same conversion. Values of any other kind, such as JSON arrays or
 * nulls, match no branch and are left out of the result.
 */
package com.ad4screen.sdk.common.json;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Custom JSON deserializer for {@link Bundle} objects
 */
public class BundleDeserializer extends JsonDeserializer<Bundle>
{
    @Override
    public Bundle deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
        return readBundle(jp, ctxt);
    }

    public Bundle readBundle(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
        // The empty anonymous TypeReference subclass keeps the generic map type at runtime, so the
        // codec builds a String-keyed map instead of guessing the target type.
        return toBundle(jp.getCodec().readValue(jp, new TypeReference<HashMap<String, Object>>()
        {
        }));
    }

    /**
     * Recursively converts a map to a Bundle object. Used to convert JSON values back to native Java types
     * @param map the JSON pulled Map to be converted
     * @return the Bundle generated from the given map
     */
    public Bundle toBundle(HashMap<String, Object> map)
    {
        Bundle bundle = new Bundle();
        // With Jackson's default settings, whole numbers arrive as Integer when they fit in 32
        // bits and as Long otherwise, and decimals arrive as Double. So JSON 5 becomes putInt,
        // 5000000000 becomes putLong and 5.0 becomes putDouble.
        for(String key : map.keySet())
        {
            Object object = map.get(key);
            if (object instanceof String)
            {
                bundle.putString(key, (String) object);
            }
            else if (object instanceof Boolean)
            {
                bundle.putBoolean(key, (boolean) object);
            }
            else if (object instanceof Integer)
            {
                bundle.putInt(key, (int) object);
            }
            else if (object instanceof Long)
            {
                bundle.putLong(key, (long) object);
            }
            else if (object instanceof Float)
            {
                bundle.putFloat(key, (float) object);
            }
            else if (object instanceof Double)
            {
                bundle.putDouble(key, (double) object);
            }
            else if (object instanceof HashMap)
            {
                // The cast relies on the codec's untyped read producing map instances for nested
                // objects, and Jackson's LinkedHashMap passes the instanceof check. Recursion
                // depth follows the nesting depth of the JSON.
                bundle.putBundle(key, toBundle((HashMap<String, Object>) object));
            }
        }
        return bundle;
    }
}
