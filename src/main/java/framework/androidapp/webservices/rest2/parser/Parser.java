package framework.androidapp.webservices.rest2.parser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;

/**
 * Turns a response body into an object. Implementations may ignore parsingClass, and Task passes
 * an empty string for a response with no body.
 */
public interface Parser {

    public Object parse(String stringToParse, Class<?> parsingClass) throws JsonParseException, JsonMappingException, IOException, JSONException;
}
