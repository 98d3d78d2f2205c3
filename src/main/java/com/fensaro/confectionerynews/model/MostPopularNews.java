/*
 * Parses a JSON object whose "most_popular_news" array is read as strings into mMostPopularIdNews.
 * The array stays null when the key is absent.
 */
package com.fensaro.confectionerynews.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class MostPopularNews
{

    private static final String TAG = MostPopularNews.class.getSimpleName();
    private String[] mMostPopularIdNews;

    public MostPopularNews() {}

    public String[] getMostPopularIdNews()
    {
        return mMostPopularIdNews;
    }

    @JsonProperty("most_popular_news")
    public void setMostPopularIdNews(String[] mostPopularIdNews)
    {
        mMostPopularIdNews = mostPopularIdNews;
    }

}
