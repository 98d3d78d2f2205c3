/*
 * Binds one news item to a list row: headline, introduction with HTML reduced to plain text, an
 * optional picture, a faded overlay for items already seen, and a picto for the media format.
 * Subclasses such as the bookmark row call this first and then add to the row.
 */
package com.fensaro.confectionerynews.viewHolders;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.WRBMApplication;
import com.fensaro.confectionerynews.model.News;

import framework.androidapp.adapter.AbstractViewHolder;

public class HomeListViewHolder extends AbstractViewHolder<News>
{

	/** TAG */
	private static final String	TAG	= "HomeListView";

	@Override
	public void setContent(Context context, int position, News content, int listSize, Object optionalParameter)
	{
		// A null item leaves the row as it was; likewise a format other than text, or a media
		// format with a null image, leaves the media picto from the previous binding in place.
		if(content != null)
		{
			get(R.id.text_view_home_title).setText(content.getHeadline());
			get(R.id.text_view_home_title).setTypeface(WRBMApplication.ARIAL_BOLD);
			get(R.id.text_view_home_content).setText(Html.fromHtml(content.getIntroduction()).toString());
			get(R.id.text_view_home_content).setTypeface(WRBMApplication.ARIAL);
			// A null or empty image URL hides the whole picture layout; otherwise the static
			// placeholder shows at once while the image loads.
			if(content.getImage() != null && !content.getImage().equals(""))
			{
				get(R.id.news_picture).setImageResource(R.drawable.place_holder_liste_news);

				SharedPreferences pref = context.getSharedPreferences("edition", Context.MODE_PRIVATE);
				// The placeholder comes from the "edition" preferences, or -1 when none was
				// stored.
				int placeholder = pref.getInt("CATEGORIE_PLACEHOLDER", -1);
				get(R.id.news_picture).load(content.getImage(), placeholder);
				get(R.id.layout_news_picture).setVisibility(View.VISIBLE);
			}
			else
			{
				get(R.id.layout_news_picture).setVisibility(View.GONE);
			}
			if(content.isAlreadySeen())
			{
				get(R.id.alpha_relativelayout).setVisibility(View.VISIBLE);
			}
			else
			{
				get(R.id.alpha_relativelayout).setVisibility(View.GONE);
			}
			// Set the media picto
			if(content.getFormat().equals("text"))
			{
				get(R.id.image_view_media).setVisibility(View.INVISIBLE);
			}
			else if(content.getFormat().equals("gallery") && content.getImage() != null)
			{
				get(R.id.image_view_media).setImageDrawable(context.getResources().getDrawable(R.drawable.picto_photo));
				get(R.id.image_view_media).setVisibility(View.VISIBLE);
			}
			else if(content.getFormat().equals("video") && content.getImage() != null)
			{
				get(R.id.image_view_media).setImageDrawable(context.getResources().getDrawable(R.drawable.picto_video));
				get(R.id.image_view_media).setVisibility(View.VISIBLE);
			}
			else if(content.getFormat().equals("audio") && content.getImage() != null)
			{
				get(R.id.image_view_media).setImageDrawable(context.getResources().getDrawable(R.drawable.picto_sons));
				get(R.id.image_view_media).setVisibility(View.VISIBLE);
			}
		}

	}
}
