/*
 * Holds one category both as an ORMLite table row and as a Jackson JSON target. mId is the primary
 * key, so ids must be unique within the table. Only setId and setName are bound to JSON keys ("id"
 * and "name") by annotation. Last update, edition, type and the web-service number are plain
 * persisted fields with unannotated setters.
 */
package com.fensaro.confectionerynews.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable
public class Categories
{

    public static final String LAST_UPDATE = "mLastUpdate";
    public static final String EDITION = "mEdition";
    public static final String TYPE = "mType";
    public static final String ID = "mId";
    public static final String NAME = "mName";
    public static final String NUMBER_IN_WEBS = "mNumberInWebService";
    private static final String TAG = Categories.class.getSimpleName();
    /**
     * Last update is kept as a String column, so any parsing or ordering of it is done outside
     * this class.
     */
    @DatabaseField(columnName = LAST_UPDATE)
    private String mLastUpdate;
    @DatabaseField(columnName = EDITION)
    private int mEdition;
    @DatabaseField(columnName = TYPE)
    private String mType;
    /**
     * Primary key of the table, filled from the JSON "id" key through setId.
     */
    @DatabaseField(columnName = ID, id = true)
    private int mId;
    @DatabaseField(columnName = NAME)
    private String mName;
    /**
     * Persisted with no JSON annotation; its value arrives only through setNumberInWebService or
     * from the stored row.
     */
    @DatabaseField(columnName = NUMBER_IN_WEBS)
    private int mNumberInWebService;

    public String getLastUpdate()
    {
        return mLastUpdate;
    }

    public void setLastUpdate(String lastUpdate)
    {
        mLastUpdate = lastUpdate;
    }

    public int getEdition()
    {
        return mEdition;
    }

    public void setEdition(int edition)
    {
        mEdition = edition;
    }

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public int getId()
    {
        return mId;
    }

    @JsonProperty("id")
    public void setId(int id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String name)
    {
        mName = name;
    }

    public int getNumberInWebService()
    {
        return mNumberInWebService;
    }

    public void setNumberInWebService(int numberInWebService)
    {
        mNumberInWebService = numberInWebService;
    }
}
