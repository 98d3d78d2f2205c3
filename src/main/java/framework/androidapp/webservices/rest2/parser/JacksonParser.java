/*
 * Deserializes a JSON string into the given class with Jackson, building a fresh ObjectMapper on
 * every call.
 */
package framework.androidapp.webservices.rest2.parser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JacksonParser implements Parser {

    private static final String TAG = JacksonParser.class.getSimpleName();
    /**
     * Defaults to false, so unknown JSON properties are skipped unless a caller passes true to the
     * second constructor.
     */
    private boolean mFailOnUnknownProperties = false;
    public JacksonParser(){

    }

    public JacksonParser(boolean failOnUnknownProperties) {
        mFailOnUnknownProperties = failOnUnknownProperties;
    }

    @Override
    public Object parse(String stringToParse, Class<?> parsingClass) throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Jackson's default is kept only when the flag is true, and then an unknown property
        // raises JsonMappingException.
        if (!mFailOnUnknownProperties)
            mapper.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(stringToParse, parsingClass);
    }
}
