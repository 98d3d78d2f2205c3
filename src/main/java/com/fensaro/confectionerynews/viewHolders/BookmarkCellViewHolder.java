/*
 * Bookmark row: binds a news item like the home list, then wires a delete button that reports the
 * item and its position to the listener passed as optionalParameter.
 */
package com.fensaro.confectionerynews.viewHolders;

import android.content.Context;
import android.view.View;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.model.News;

public class BookmarkCellViewHolder extends HomeListViewHolder
{
	/** TAG */
	private static final String	TAG	= "BookmarkCellViewHolder";

	private OnClickDeleteListner mListner;
	private News mNews;
	private int mPosition;

	@Override
	public void setContent(Context context, int position, News content, int listSize, Object optionalParameter)
	{
		super.setContent(context, position, content, listSize, optionalParameter);
		mListner = (OnClickDeleteListner) optionalParameter;
		mNews = content;
		// The click handler reads these fields at click time, so it reports whatever item the row
		// was last bound to.
		mPosition = position;
		get(R.id.image_view_suppr_fav).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mListner.onClickDelete(mNews, mPosition);
			}
		});
		
	}
	
	public interface OnClickDeleteListner
	{
		public void onClickDelete(News newsToDelete, int position);
	}
}
