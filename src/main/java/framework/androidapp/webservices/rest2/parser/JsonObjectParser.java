/*
 * Parses the body into an org.json JSONObject and ignores parsingClass, so it fits responses whose
 * top level is a JSON object.
 */
package framework.androidapp.webservices.rest2.parser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser implements Parser {

    private static final String TAG = JsonObjectParser.class.getSimpleName();

    @Override
    public Object parse(String stringToParse, Class<?> parsingClass) throws JsonParseException, JsonMappingException, IOException, JSONException {
        // A JSON array or an empty body throws JSONException here.
        return new JSONObject(stringToParse);
    }
}
