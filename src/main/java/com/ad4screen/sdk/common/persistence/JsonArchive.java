package com.ad4screen.sdk.common.persistence;

import android.content.Context;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.common.compat.CompatSelector;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * An archive implementation, basically a Json implementation of a map, storing itself in a file using JsonMapper
 */
public class JsonArchive implements Archive
{
	/** True if the file is in batch mode (= will not be written on each modification) */
	private boolean batchMode;

	/** Map containing all values of the current archive */
	public HashMap<String, Object> values = new HashMap<String, Object>();

	/** Name of the file to open */
	private final String fileName;

	/** Application context */
	private final Context appContext;

	/**
	 * Build a archive object, loading/opening the file if needed
	 */
	public JsonArchive(Context context, String fileName)
	{
		this.fileName = fileName;
		this.appContext = context;
		values = loadMap(appContext, this.fileName);
	}

	/**
	 * Insert the given data in the archive and writes it on the disk
	 * @param key key linked to the object
	 * @param data value of the object for the given key
	 * @return this archive
	 */
	@Override
	public Archive put(String key, Object data)
	{
		values.put(key, data);
		if(!batchMode)
			save();
		return this;
	}
	public boolean getBoolean(String key, boolean defaultValue)
	{
		Object value = values.get(key);
		return value instanceof Boolean ? ((Boolean)value) : defaultValue;
	}

	public int getInt(String key, int defaultValue)
	{
		Object value = values.get(key);
		return value instanceof Integer ? ((Integer) value) : defaultValue;
	}

	public long getLong(String key, long defaultValue)
	{
		Object value = values.get(key);
		return value instanceof Long ? ((Long) value) : defaultValue;
	}

	public String getString(String key, String defaultValue)
	{
		Object value = values.get(key);
		return value instanceof String ? ((String) value) : defaultValue;
	}
	@Override
	public <T> T get(Class<T> expectedClass, String key, T defaultValue)
	{
		Object value = values.get(key);
		return expectedClass.isInstance(value) ? expectedClass.cast(value) : defaultValue;
	}

	/**
	 * Remove an object with the given key from the archive
	 * @param key key linked to the object to delete
	 */
	public void remove(String key)
	{
		values.remove(key);
		if(!batchMode)
			save();
	}

	/**
	 * Remove all object from the archive
	 */
	public void clear()
	{
		values.clear();
		if(!batchMode)
			save();
	}

	/**
	 * Makes the archive writes its content on the disk.
	 * <p>This method is called once after every edition if the archive is not in batchMode.
	 * This method can be used in batch mode to write pending changes.
	 */
	public void save()
	{
		batchMode = false;
		saveMap(appContext, fileName, values);
	}
	/**
	 * Utility for loading a java json object from a file
	 * @param context application context
	 * @param fileName name of the json file to read
	 * @return map instance of a json file or an empty map if impossible to read it
	 */
	private static HashMap<String, Object> loadMap(Context context, String fileName)
	{
		FileInputStream in = null;

		try
		{
			// Read from where saveMap writes
			if(SdkConfig.getInstance(context).useExternalStorage)
			{
				in = new FileInputStream(new File(CompatSelector.ExternalFilesCompat.getFilesDirectory(context), fileName));
			}
			else
			{
				in = context.openFileInput(fileName);
			}
			HashMap<String, Object> result = JsonMapper.getInstance().readValueFromStream(new TypeReference<HashMap<String, Object>>()
			{
			}, in, true);
			in.close();

			if(result != null)
				return result;
		}
		catch(FileNotFoundException e)
		{
			Log.internal("JSONArchive|Unable to open file (reading) : " + fileName);
		}
		catch(IOException e)
		{
			Log.internal("JSONArchive|Error while closing file (reading) : " + fileName);
		}
		return new HashMap<String, Object>();
	}

	/**
	 * Utility for writing a java json object to disk
	 * @param context application context
	 * @param fileName name of the json file to saved
	 * @param values data to write in the json file
	 */
	private static void saveMap(Context context, String fileName, HashMap<String, Object> values)
	{
		FileOutputStream out = null;
		try
		{
			if(SdkConfig.getInstance(context).useExternalStorage)
			{
				File exFile = new File(CompatSelector.ExternalFilesCompat.getFilesDirectory(context), fileName);
				out = new FileOutputStream(exFile);
			}
			else
			{
				out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			JsonMapper.getInstance().writeValue(out, values, true);
		}
		catch(FileNotFoundException e)
		{
			Log.internal("JSONArchive|Unable to open file (writing) :" + fileName);
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					Log.internal("JSONArchive|Error while closing file (writing) : " + fileName);
				}
			}
		}
	}
}
