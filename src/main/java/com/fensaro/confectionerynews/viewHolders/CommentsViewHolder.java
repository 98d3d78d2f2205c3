/*
 * Comment row: title, an author-and-date line, and the body with its HTML markup reduced to plain
 * text, all sized from the user's text-size setting.
 */
package com.fensaro.confectionerynews.viewHolders;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.Comments;

import framework.androidapp.adapter.AbstractViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommentsViewHolder extends AbstractViewHolder<Comments>
{

	/** TAG */
	private static final String	TAG	= "CommentsViewHolder";

	@Override
	public void setContent(Context context, int position, Comments content, int listSize, Object optionalParameter)
	{
		// The stored setting is an offset: each text view gets setting + 14, so a setting of 2
		// gives 16 sp.
		int textSize = DataManager.getInstance().getTextSize();

		get(R.id.comments_title).setText(content.getTitle());
		((TextView) get(R.id.comments_title).getView()).setTextSize(textSize + 14);

		Calendar cal = Calendar.getInstance();
		// The date is held in seconds; multiplying by the long 1000L gives milliseconds without
		// int overflow.
		long time = content.getModificationDate() * 1000L;
		cal.setTimeInMillis(time);
		String format = null;

		// HH is the 24-hour clock, so an afternoon comment reads 14h30.
		format = "d MMMM yyyy | HH'h'mm";
		// No Locale is given, so month names follow the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String userName = content.getUserName();
		String date = sdf.format(cal.getTime());
		get(R.id.comments_information).setText("By " + userName + " " + date);
		get(R.id.comments_body).setText(Html.fromHtml(content.getBody()).toString());

		((TextView) get(R.id.comments_information).getView()).setTextSize(textSize + 14);
		((TextView) get(R.id.comments_body).getView()).setTextSize(textSize + 14);
	}
}
