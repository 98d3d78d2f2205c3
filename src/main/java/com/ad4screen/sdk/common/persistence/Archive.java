package com.ad4screen.sdk.common.persistence;

/**
 * Basic interface for map like archive.
 */
public interface Archive
{
	/**
	 * Insert the given value for the specified key in the archive.
	 * 
	 * @param key key linked to the given value
	 * @param value value inserted in the archive
	 * @return this archive
	 */
	public Archive put(String key, Object value);

	/**
	 * Returns the value associated with the key, and casted into the specified class.
	 * If the value is not of the correct class, the {@code <code>defaultValue</code>} is returned.
	 * 
	 * @param <T> type of the expected value to return
	 * @param expectedClass Class of the expected value to return
	 * @param key key linked to the value
	 * @param defaultValue default value to return if the value (with the correct type) is not found
	 * @return the value stored with the key {@code <code>key</code>} or {@code <code>defaultValue</code>} if either not found or of incorrect type
	 */
	public <T> T get(Class<T> expectedClass, String key, T defaultValue);
}
