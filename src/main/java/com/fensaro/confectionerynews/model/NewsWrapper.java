/*
 * JSON envelope whose "news" array Jackson turns into a List of News; the list is null if the key
 * is missing.
 */
package com.fensaro.confectionerynews.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NewsWrapper
{
    private static final String TAG = NewsWrapper.class.getSimpleName();
    private List<News> mNewsList;

    public List<News> getNewsList()
    {
        return mNewsList;
    }

    @JsonProperty("news")
    public void setNewsList(List<News> newsList)
    {
        mNewsList = newsList;
    }

}
