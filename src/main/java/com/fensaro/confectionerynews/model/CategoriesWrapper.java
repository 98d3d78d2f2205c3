/*
 * Outer JSON object for category data. Its "categories" array is parsed into CategoriesType
 * elements, each holding a named group of Categories.
 */
package com.fensaro.confectionerynews.model;

import org.codehaus.jackson.annotate.JsonProperty;

// class used to get categories informations from Json parser
public class CategoriesWrapper
{
    private static final String TAG = CategoriesWrapper.class.getSimpleName();
    private CategoriesType[] mCategoriesTab;

    public CategoriesType[] getCategoriesTab()
    {
        return mCategoriesTab;
    }

    @JsonProperty("categories")
    public void setCategoriesTab(CategoriesType[] categoriesTab)
    {
        mCategoriesTab = categoriesTab;
    }
}
