/*
 * Stores a downloaded set of categories off the main thread. First it clears bad-edition news for
 * the current edition preference value. Then it stamps every category with its parent type's name,
 * the current date string and that edition, and saves both the categories and their types. Finally
 * it deletes old news before notifying an optional listener.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesType;
import com.fensaro.confectionerynews.model.CategoriesWrapper;
import com.fensaro.confectionerynews.utils.Utils;

import java.util.List;

public class AsyncPutCategoriesInBase extends AsyncTask<String, Void, Void> {

	private CategoriesWrapper mCategorie;
	private AsyncTasckPutCategListner mCallback;
	private static final String TAG = "AsyncPutCategoriesInBase";
	
	/**
	 * 
	 * @param categorie
	 * @param callback
	 */
	public AsyncPutCategoriesInBase(CategoriesWrapper categorie, AsyncTasckPutCategListner callback) {
		this.mCategorie = categorie;
		this.mCallback = callback;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		DatabaseManager.getInstance().removeBadEditionNews(DataManager.getInstance().getPrefValue());
		putCategoriesInBase(mCategorie);
		// Old news are purged here too, as in AsyncDatabaseManager, which nothing runs.
		DatabaseManager.getInstance().deleteOldNews();

		// The callback may be null, in which case it is skipped. When it is present it runs on the
		// worker thread, because it is called from doInBackground.
		if(mCallback != null)
			mCallback.onTaskEnded();
		return null;
	}
	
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
		// Category types are saved after the categories, from the same stamped tab.
		// AsyncDatabaseManager saves only the categories.
		DatabaseManager.getInstance().saveCategoriesType(cw.getCategoriesTab());
	}
	
	
	

	public interface AsyncTasckPutCategListner {
		public void onTaskEnded();
	}
}
