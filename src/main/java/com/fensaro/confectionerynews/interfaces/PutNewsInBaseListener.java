/*
 * Single-method callback interface: its implementer receives a List of News objects through
 * newsPutedInBase.
 */
package com.fensaro.confectionerynews.interfaces;

import com.fensaro.confectionerynews.model.News;

import java.util.List;

public interface PutNewsInBaseListener
{
    void newsPutedInBase(List<News> news);
}
