/*
 * Groups categories under a named type as read from JSON: "name" fills mName and "list" fills the
 * nested Categories list. mId and mName carry ORMLite column annotations. The list carries none,
 * so it is not one of the persisted fields.
 */
package com.fensaro.confectionerynews.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CategoriesType
{
    public static final String ID = "mId";
    public static final String NAME = "mName";
    private static final String TAG = CategoriesType.class.getSimpleName();
    @DatabaseField(columnName = ID, id = true)
    private int mId;
    @DatabaseField(columnName = NAME)
    private String mName;
    private List<Categories> mCategoriesList;

    public String getName()
    {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String name)
    {
        mName = name;
    }

    public List<Categories> getCategoriesList()
    {
        return mCategoriesList;
    }

    @JsonProperty("list")
    public void setCategoriesList(List<Categories> categoriesList)
    {
        mCategoriesList = categoriesList;
    }
}
