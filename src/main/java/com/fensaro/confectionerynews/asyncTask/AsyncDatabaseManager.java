/*
 * Refreshes stored categories off the main thread in a fixed order. First it clears bad-edition
 * news for the current edition preference value. Then it stamps each category with its type name,
 * the current date string and the edition, and saves them. Finally it deletes old news. The
 * listener is called from doInBackground, so it runs on the worker thread, not the UI thread.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesType;
import com.fensaro.confectionerynews.model.CategoriesWrapper;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.utils.Utils;

import java.util.List;

public class AsyncDatabaseManager extends AsyncTask<String, Void, Void> {

	private CategoriesWrapper mCategorie;
	private AsyncTasckDataManagerListner mCallback;
	
	/**
	 * 
	 * @param categorie
	 * @param mostPopNewsList
	 * @param callback
	 */
	public AsyncDatabaseManager(CategoriesWrapper categorie,List<News> mostPopNewsList, AsyncTasckDataManagerListner callback) {
		this.mCategorie = categorie;
		this.mCallback = callback;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		DatabaseManager.getInstance().removeBadEditionNews(DataManager.getInstance().getPrefValue());
		putCategoriesInBase(mCategorie);
		DatabaseManager.getInstance().deleteOldNews();

		mCallback.onTaskEnded();
		return null;
	}
	
	/**
	 * Categories are changed in place inside the wrapper, so the tab that gets saved is the one
	 * just stamped. An empty tab still leads to a saveCategories call.
	 */
	private void putCategoriesInBase(CategoriesWrapper cw) {
		int currentEdition = DataManager.getInstance().getPrefValue();
		int iCat;
		CategoriesType[] typeTab = cw.getCategoriesTab();

		for(CategoriesType element : typeTab) {

			List<Categories> categoriesList = element.getCategoriesList();
			for(iCat = 0; iCat < categoriesList.size(); iCat++) {
				Categories categoriesToSave = categoriesList.get(iCat);
				categoriesToSave.setType(element.getName());
				categoriesToSave.setLastUpdate(Utils.getCurrentDateInString());
				categoriesToSave.setEdition(currentEdition);
			}
		}
		DatabaseManager.getInstance().saveCategories(cw.getCategoriesTab());
	}
	

	public interface AsyncTasckDataManagerListner {
		public void onTaskEnded();
	}
}
