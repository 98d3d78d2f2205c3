/*
 * Header row for a category list: shows the category's type in upper case, with the default
 * locale's case rules since no Locale is passed.
 */
package com.fensaro.confectionerynews.viewHolders;

import android.content.Context;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.model.Categories;

import framework.androidapp.adapter.AbstractViewHolder;

public class CategoriesHeaderViewHolder extends AbstractViewHolder<Categories>
{
	/** TAG */
	private static final String	TAG	= "CategoriesHeaderViewHolder";

	@Override
	public void setContent(Context context, int position, Categories content, int listSize, Object optionalParameter)
	{
		get(R.id.item_categories_header).setText(content.getType().toUpperCase());
	}

}
