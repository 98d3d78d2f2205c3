/*
 * JSON envelope mapping the "most_popular_news" array to full News objects, unlike
 * MostPopularNews, which reads that key as strings.
 */
package com.fensaro.confectionerynews.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PopularNewsWrapper
{
    private List<News> mNewsList;

    public List<News> getNewsList()
    {
        return mNewsList;
    }

    @JsonProperty("most_popular_news")
    public void setNewsList(List<News> newsList)
    {
        mNewsList = newsList;
    }
}
