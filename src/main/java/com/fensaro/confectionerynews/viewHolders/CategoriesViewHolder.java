/*
 * Category row that draws its own section header: the header text, its container and the bottom
 * line are shown only where the type differs from the previous item, and hidden otherwise. Both
 * texts use the app's Arial typeface.
 */
package com.fensaro.confectionerynews.viewHolders;

import android.content.Context;
import android.view.View;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.WRBMApplication;
import com.fensaro.confectionerynews.model.Categories;

import framework.androidapp.adapter.AbstractViewHolder;

import java.util.List;
import java.util.Locale;

public class CategoriesViewHolder extends AbstractViewHolder<Categories>
{

	/** TAG */
	private static final String	TAG	= "CategoriesViewHolder";

	@Override
	public void setContent(Context context, int position, Categories content, int listSize, Object optionalParameter)
	{
		// optionalParameter must be the adapter's full list in display order; for types A, A, B
		// the header shows at positions 0 and 2 only.
		@SuppressWarnings("unchecked")
		List<Categories> list = (List<Categories>) optionalParameter;

		// We check if it is the first element or if the header is the same for the two in a row
		if(position == 0 || !content.getType().equals(list.get(position - 1).getType()))
		{
			get(R.id.item_categories_header).setVisibility(View.VISIBLE);
			get(R.id.container_header).setVisibility(View.VISIBLE);
			get(R.id.item_categories_header).setText(content.getType().toUpperCase(Locale.getDefault()));
			get(R.id.item_categories_header).setTypeface(WRBMApplication.ARIAL);
			get(R.id.imageViewLineBottom).setVisibility(View.VISIBLE);
		}

		else
		{
			get(R.id.item_categories_header).setVisibility(View.GONE);
			get(R.id.imageViewLineBottom).setVisibility(View.GONE);
			get(R.id.container_header).setVisibility(View.GONE);

		}
		get(R.id.item_categories).setText(content.getName());
		get(R.id.item_categories).setTypeface(WRBMApplication.ARIAL);
	}

}
