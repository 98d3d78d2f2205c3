package com.ad4screen.sdk.common.persistence;

import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.common.json.BundleDeserializer;
import com.ad4screen.sdk.common.json.BundleSerializer;
import com.ad4screen.sdk.common.json.CartSerializer;
import com.ad4screen.sdk.common.json.IntentDeserializer;
import com.ad4screen.sdk.common.json.IntentSerializer;
import com.ad4screen.sdk.common.json.PatternDeserializer;
import com.ad4screen.sdk.common.json.PatternSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Utility Singleton for reading/writing objects with (de)serializers for Intent, Bundle,
 * Pattern and Cart
 */
public class JsonMapper
{
	/** Singleton instance */
	private static JsonMapper instance;

	/** Basic object mapper configured to ignore field without access methods */
	private ObjectMapper mapper;

	/** Object mapper with type creation */
	private ObjectMapper typedMapper;

	/**
	 * Create mappers and configure (de)serializers for Intent, Bundle, Pattern and Cart
	 */
	private JsonMapper()
	{
		mapper = new ObjectMapper();
		typedMapper = new ObjectMapper();
		registerModules(mapper, typedMapper);

		typedMapper.enableDefaultTypingAsProperty(ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE, "@type");
	}

	/**
	 * Configure given object mappers to not auto detect getters and setters and add support for Intent, Bundle, Pattern
	 * and Cart
	 * @param mappers list of mappers to configure
	 */
	private void registerModules(ObjectMapper ... mappers)
	{
		for(ObjectMapper mapper : mappers)
		{
			mapper.disable(MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS, MapperFeature.AUTO_DETECT_SETTERS);
			SimpleModule module = new SimpleModule();

			module.addSerializer(Intent.class, new IntentSerializer());
			module.addSerializer(Bundle.class, new BundleSerializer());
			module.addSerializer(Pattern.class, new PatternSerializer());
			module.addSerializer(Cart.class, new CartSerializer());

			module.addDeserializer(Intent.class, new IntentDeserializer());
			module.addDeserializer(Bundle.class, new BundleDeserializer());
			module.addDeserializer(Pattern.class, new PatternDeserializer());

			mapper.registerModule(module);
		}
	}

	/**
	 * Get the singleton instance
	 */
	public static JsonMapper getInstance()
	{
		if(instance == null)
			instance = new JsonMapper();
		return instance;
	}

	/**
	 * Create an instance of the given class from a json String
	 * @param objectClass Class of the object to instantiate
	 * @param json string of the JSON
	 * @return an instance of type {@code objectClass} with values from the JSON String or null if an error occured
	 */
	public <T> T readValue(Class<T> objectClass, String json)
	{
		T result = null;
		if(objectClass != null && json != null)
		{
			try
			{
				result = mapper.readValue(json, objectClass);
			}
			catch(JsonParseException e)
			{
				Log.error("JSON|Could not read object", e);
			}
			catch(JsonMappingException e)
			{
				Log.error("JSON|Could not read object", e);
			}
			catch(IOException e)
			{
				Log.error("JSON|Could not read object", e);
			}
		}
		return result;
	}

	/**
	 * Create an object from a json stream, according to the structure describe by the given type reference
	 * @param <T> Type of the object to return
	 * @param typeReference type reference fitting the JSON structure
	 * @return null if the {@code in} is null or if an error occurs while decoding the stream
	 */
	public <T> T readValueFromStream(TypeReference<T> typeReference, InputStream in, boolean type)
	{
		T result = null;
		if(typeReference != null && in != null)
		{
			try
			{
				result = type ? typedMapper.readValue(in, typeReference) : mapper.readValue(in, typeReference);
			}
			catch(JsonParseException e)
			{
				Log.error("JSON|Could not read object", e);
			}
			catch(JsonMappingException e)
			{
				Log.error("JSON|Could not read object", e);
			}
			catch(IOException e)
			{
				Log.error("JSON|Could not read object from stream " + in, e);
			}
		}
		return result;
	}

	/**
	 * Create a JSON String from object
	 * @param object object to write in JSON
	 * @return JSON string from object, or null if an error occurs
	 */
	public String toJson(Object object)
	{
		String json = null;
		try
		{
			json = mapper.writeValueAsString(object);
		}
		catch(JsonProcessingException e)
		{
			Log.error("JSON|Could not write value " + object, e);
		}
		return json;
	}

	/**
	 * Write the object's json string to the given stream.
	 * 
	 * @param out output stream
	 * @param object object to write into the output stream
	 */
	public void writeValue(OutputStream out, Object object, boolean type)
	{
		try
		{
			if(type)
				typedMapper.writeValue(out, object);
			else
				mapper.writeValue(out, object);
		}
		catch(JsonGenerationException e)
		{
			Log.error("JSON|Could not write value " + object, e);
		}
		catch(JsonMappingException e)
		{
			Log.error("JSON|Could not write value " + object, e);
		}
		catch(IOException e)
		{
			Log.error("JSON|Could not write value to stream " + out, e);
		}
	}
}
