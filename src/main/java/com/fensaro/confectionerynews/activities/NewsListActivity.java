/*
 * Shows the current news list from DataManager in a ListView, each row built by HomeListViewHolder
 * from the home cell layout. Before binding, it picks two placeholder drawables for the saved
 * edition and stores them in the "edition" preferences.
 */
package com.fensaro.confectionerynews.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.viewHolders.HomeListViewHolder;

import framework.androidapp.adapter.AdvancedListAdapter;

import java.util.List;

public class NewsListActivity extends AbstractActivity {

	private static final String TAG = "NewsListActivity";

	/**
	 * The list is handed to the adapter directly; it is not read again here.
	 */
	private List<News> mListNews;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_newslist_fragment);

		mListNews = DataManager.getInstance().getCurrentNewsList();

		ListView lv = (ListView) findViewById(R.id.list_news_categ);

		SharedPreferences mPreference = getSharedPreferences("edition", MODE_PRIVATE);

		int place_cat = -1;
		int place_cat_small = -1;

		// "curEdition" is the value SelectedEditionActivity commits. If it is missing (-1) or
		// matches no case, both ids stay -1 and -1 is stored.
		switch (mPreference.getInt("curEdition", -1)) {
			case Constants.AMERICAS:
				place_cat = R.drawable.place_holder_liste_news_usa;
				place_cat_small = R.drawable.place_holder_grande_photo_usa;
				break;
			case Constants.EUROPE:
				place_cat = R.drawable.place_holder_liste_news;
				place_cat_small = R.drawable.place_holder_grande_photo;
				break;
			case Constants.ASIAPACIFIC:
				place_cat = R.drawable.place_holder_liste_news_asia;
				place_cat_small = R.drawable.place_holder_grande_photo_asia;
				break;
		}

		// Each key is committed in its own edit, so the two writes reach storage one after the
		// other.
		mPreference.edit().putInt("CATEGORIE_PLACEHOLDER", place_cat).commit();
		mPreference.edit().putInt("CATEGORIE_SMALL_PLACEHOLDER", place_cat_small).commit();

		AdvancedListAdapter<News> advancedListAdapter = new AdvancedListAdapter<News>(this, R.layout.home_cell_listview,
				HomeListViewHolder.class, mListNews);
		lv.setAdapter(advancedListAdapter);
	}

}
