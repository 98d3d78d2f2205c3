/*
 * Related-news row: shows the headline in bold Arial at the user's text-size setting plus 14, with
 * a divider shown on every row but the first.
 */
package com.fensaro.confectionerynews.viewHolders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.WRBMApplication;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.News;

import framework.androidapp.adapter.AbstractViewHolder;

public class RelatedNewsViewHolder extends AbstractViewHolder<News>
{

	/** TAG */
	private static final String	TAG	= "RelatedNewsViewHolder";

	@Override
	public void setContent(Context context, int position, News content, int listSize, Object optionalParameter)
	{
		int textSize = DataManager.getInstance().getTextSize();
		
		get(R.id.related_news_title).setText(content.getHeadline());
		// The first row hides its divider so dividers fall only between rows; both branches set
		// visibility so a row never keeps an earlier state.
		if(position == 0)
		{
			get(R.id.dividerRelated).getView().setVisibility(View.GONE);
		}
		else
		{
			get(R.id.dividerRelated).getView().setVisibility(View.VISIBLE);
		}
		
		((TextView) get(R.id.related_news_title).getView()).setTextSize(textSize + 14);
		((TextView) get(R.id.related_news_title).getView()).setTypeface(WRBMApplication.ARIAL_BOLD);
	}
}
