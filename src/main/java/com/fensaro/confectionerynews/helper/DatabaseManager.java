package com.fensaro.confectionerynews.helper;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesType;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.utils.Utils;

import framework.androidapp.Log.JLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over DatabaseHelper. init must run before getInstance, which returns null until then.
 * Most methods catch SQLException, log it, and return null, an empty list or false instead of
 * throwing.
 */
public class DatabaseManager {
	private static DatabaseManager mInstance = null;
	private static final String TAG = "DatabaseManager";
	private DatabaseHelper mHelper = null;

	/**
	 * Only the first call creates the instance. Later calls, even with another Context, are
	 * ignored.
	 */
	public static void init(Context ctx) {
		if (null == mInstance) {
			mInstance = new DatabaseManager(ctx);
		}
	}

	public static DatabaseManager getInstance() {
		return mInstance;
	}

	private DatabaseManager(Context ctx) {
		mHelper = new DatabaseHelper(ctx);
	}

	private DatabaseHelper getHelper() {
		return mHelper;
	}

	/**
	 * createOrUpdate inserts or updates by id. Objects of any other type are silently ignored.
	 */
	public void save(Object object) {
		try {
			if (object instanceof News) {
				getHelper().getNewsDao().createOrUpdate((News) object);
			} else if (object instanceof Comments) {
				getHelper().getCommentsDao().createOrUpdate((Comments) object);
			} else if (object instanceof Categories) {
				getHelper().getCategoriesDao().createOrUpdate((Categories) object);
			} else if (object instanceof Gallery) {
				getHelper().getGalleryDao().createOrUpdate((Gallery) object);
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	/**
	 * Each comment goes through save, so a failing comment is logged and the loop goes on to the
	 * next one.
	 */
	private void saveComments(Comments[] comments) {
		for (int i = 0; i < comments.length; i++) {
			DatabaseManager.getInstance().save(comments[i]);
		}
	}

	/**
	 * A single SQLException ends the loop, and the remaining gallery items are not written.
	 */
	private void saveGallery(Gallery[] gallery) {
		try {
			for (int i = 0; i < gallery.length; i++) {
				getHelper().getGalleryDao().createOrUpdate(gallery[i]);
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	/**
	 * Per news the order is comments, then delete the stored gallery for this id, then the new
	 * gallery, then the news row. Deleting first keeps images the server dropped from staying
	 * linked. getComments and getRelatedGallery must be non-null; empty arrays are fine. An
	 * SQLException on one news stops the rest of the list.
	 */
	public void saveNews(List<News> listNews) {
		try {
			for (News n : listNews) {
				saveComments(n.getComments());
				eraseGalleryFromNewsId(n.getId());
				saveGallery(n.getRelatedGallery());
				getHelper().getNewsDao().createOrUpdate(n);
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	public void eraseGalleryFromNewsId(int idNews) {
		try {
			DeleteBuilder<Gallery, Integer> deleteBuilder = getHelper().getGalleryDao().deleteBuilder();
			Where<Gallery, Integer> where = deleteBuilder.where();
			where.eq("mRelatedNews", idNews);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * The counter is not reset per type, so numbers are global. Two types with 3 and 2 categories
	 * get 0,1,2 and then 3,4. getCategoriesOrderByNumberInWebServices depends on this order.
	 */
	public void saveCategories(CategoriesType[] categoriesTypes) {

		/* Each category keeps its position in the web-service response */
		int id = 0;
		try {
			for (CategoriesType n : categoriesTypes) {
				List<Categories> catList = n.getCategoriesList();
				for (Categories categ : catList) {
					categ.setNumberInWebService(id++);
					getHelper().getCategoriesDao().createOrUpdate(categ);
				}
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	public void saveCategoriesType(CategoriesType[] ct) {
		try {
			for (CategoriesType n : ct) {
				getHelper().getCategoriesTypeDao().createOrUpdate(n);
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	public void delete(Object object) {
		try {
			if (object instanceof News) {
				getHelper().getNewsDao().delete((News) object);
			} else if (object instanceof Comments) {
				getHelper().getCommentsDao().delete((Comments) object);
			} else if (object instanceof Categories) {
				getHelper().getCategoriesDao().delete((Categories) object);
			} else if (object instanceof Gallery) {
				getHelper().getGalleryDao().delete((Gallery) object);
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	/**
	 * Returns null when the query fails. The inner catch handles the checked SQLException, the
	 * outer one the unchecked android.database.SQLException.
	 */
	public List<News> getAllNews() {
		List<News> listNews = null;
		try {
			try {
				listNews = getHelper().getNewsDao().queryForAll();
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNews;
	}

	/**
	 * Query all the news sorted by publication date
	 * 
	 * @return
	 */
	public List<News> getAllNewsSortedByPublicationDate() {

		List<News> listNews = null;

		try {
			try {

				QueryBuilder<News, String> statementBuilder = getHelper().getNewsStringDao().queryBuilder();
				// Raw SQL: the column name is not checked by ORMLite. datetime(x,'unixepoch')
				// reads mPublicationDate as seconds since the epoch, so newest rows come first.
				statementBuilder.orderByRaw("datetime(" + "mPublicationDate" + ", 'unixepoch') DESC");
				PreparedQuery<News> preparedQuery = statementBuilder.prepare();
				listNews = getHelper().getNewsDao().query(preparedQuery);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNews;
	}

	/**
	 * Allows to get all news of the current edition from the database
	 * 
	 * @return
	 */
	public List<News> getAllNewsSortedByPublicationDate(int limit) {

		// Starts as an empty list, so callers get an empty list rather than null on failure. Only
		// news of the current edition are returned.
		List<News> listNews = new ArrayList<News>();

		try {
			try {

				JLogger.d(TAG, "Je rentre dans mon getAllNewsSortedByPublicationDate");

				QueryBuilder<News, String> statementBuilder = getHelper().getNewsStringDao().queryBuilder();
				statementBuilder.orderByRaw("datetime(" + "mPublicationDate" + ", 'unixepoch') DESC");
				statementBuilder.where().eq("mEdition", DataManager.getInstance().getPrefValue());
				statementBuilder.limit(Long.valueOf(limit));

				PreparedQuery<News> preparedQuery = statementBuilder.prepare();
				listNews = getHelper().getNewsDao().query(preparedQuery);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNews;
	}
	
	/**
	 * Allows to get all news of the current edition from the database with offset implied
	 * 
	 * @return
	 */
	public List<News> getAllNewsSortedByPublicationDateWithOffset(int offset) {

		List<News> listNews = new ArrayList<News>();

		try {
			try {

				QueryBuilder<News, String> statementBuilder = getHelper().getNewsStringDao().queryBuilder();
				statementBuilder.orderByRaw("datetime(" + "mPublicationDate" + ", 'unixepoch') DESC");
				statementBuilder.where().eq("mEdition", DataManager.getInstance().getPrefValue());
				// Fixed page size of 20. An offset of 40 returns the 41st to 60th news.
				statementBuilder.limit(Long.valueOf(Constants.NB_NEWS_ON_PAGE)).offset(Long.valueOf(offset));

				PreparedQuery<News> preparedQuery = statementBuilder.prepare();
				listNews = getHelper().getNewsDao().query(preparedQuery);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNews;
	}

	/**
	 * Get only the text news from the database
	 * 
	 * @return a list of News object
	 */
	public List<News> getTextNews() {
		/* List of text news */
		List<News> listNews = null;

		try {
			try {
				// No edition filter here, so text news of every edition are returned. The result
				// is null on failure.
				QueryBuilder<News, String> statementBuilderNews = getHelper().getNewsStringDao().queryBuilder();
				statementBuilderNews.where().eq("mFormat", "text");
				statementBuilderNews.orderByRaw("datetime(" + "mPublicationDate" + ", 'unixepoch') DESC");

				PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();
				listNews = getHelper().getNewsDao().query(preparedQueryNews);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNews;
	}

	public News getNewsWithId(int id) {
		try {
			QueryBuilder<News, Integer> statementBuilderNews = getHelper().getNewsDao().queryBuilder();
			Where<News, Integer> where = statementBuilderNews.where();
			where.eq("mId", id);

			PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();

			List<News> listNewsBase = getHelper().getNewsDao().query(preparedQueryNews);
			// Returns null when no row matches, when the query fails, and also when more than one
			// row matches.
			if (listNewsBase.size() == 1) {
				return listNewsBase.get(0);
			} else {
				return null;
			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.getMessage());
		}
		return null;

	}

	/**
	 * Bookmarks of every edition, sorted by id rather than by date.
	 */
	public List<News> getBookmarkNews() {
		List<News> resultNews = null;

		try {
			try {
				/* We query the different news who are bookmark */
				QueryBuilder<News, Integer> statementBuilderNews = getHelper().getNewsDao().queryBuilder();
				/* We create a where clause */
				Where<News, Integer> where = statementBuilderNews.where();
				where.eq("mBookmark", true);
				/* We order the result by the id */
				statementBuilderNews.orderBy("mId", true);
				/* We make the query */
				PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();
				resultNews = getHelper().getNewsDao().query(preparedQueryNews);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return resultNews;
	}

	/**
	 * mPopularValue 0 means not ranked. Rank 1 is the top entry, so ascending order lists the most
	 * popular first. The ranks come from updateAllPopularNews.
	 */
	public List<News> getMostPopularNews() {
		/* List of news */
		List<News> listNews = null;
		
		try {
			try {
				/* We query the different news who are popular */
				QueryBuilder<News, Integer> statementBuilderNews = getHelper().getNewsDao().queryBuilder();
				/* We create a where clause */
				Where<News, Integer> where = statementBuilderNews.where();
				where.gt("mPopularValue", 0);
				/* We order the result by the popular rank */
				statementBuilderNews.orderBy("mPopularValue", true);
				/* We make the query */
				PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();
				listNews = getHelper().getNewsDao().query(preparedQueryNews);
				JLogger.d("DBTest", preparedQueryNews.toString());
				JLogger.d("DBTest", "NB most popular" + Integer.toString(listNews.size()));
				
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNews;
	}

	/**
	 * Get the comments related to a news.
	 * 
	 * @param idNews
	 * @return
	 */
	public List<Comments> getCommentsFromNews(int idNews) {
		// Stays null if the query fails.
		List<Comments> listComments = null;
		try {
			QueryBuilder<Comments, Integer> statementBuilder = getHelper().getCommentsDao().queryBuilder();

			Where<Comments, Integer> where = statementBuilder.where();
			where.eq("mRelatedNews", idNews);

			PreparedQuery<Comments> preparedQuery = statementBuilder.prepare();
			listComments = getHelper().getCommentsDao().query(preparedQuery);

		} catch (SQLException e) {
			Log.w(TAG, e);
		}
		return listComments;
	}

	/**
	 * Return if news is in db or not
	 * 
	 * @param id
	 * @return
	 */
	public boolean isNewsInDb(int id) {
		// Stays false on a query error, and also when more than one row matches.
		boolean inDb = false;
		try {
			QueryBuilder<News, Integer> statementBuilderNews = getHelper().getNewsDao().queryBuilder();
			Where<News, Integer> where = statementBuilderNews.where();

			where.eq("mId", id);

			PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();

			List<News> listNewsBase = getHelper().getNewsDao().query(preparedQueryNews);
			if (listNewsBase.size() == 1) {
				inDb = true;
			}
		} catch (SQLException e) {
			Log.w(TAG, e);
		}
		return inDb;
	}

	/**
	 * Return news which are in database and in the news array
	 * 
	 * @param idTab
	 *            id coming from JSON
	 * @return list of News
	 */
	public List<News> getRelatedNewsFromArray(String[] idTab) {
		List<News> listNewsBase = null;
		try {
			// A null or empty array returns null without running any query.
			if (idTab == null || idTab.length == 0)
				return null;
			QueryBuilder<News, Integer> statementBuilderNews = getHelper().getNewsDao().queryBuilder();
			Where<News, Integer> where = statementBuilderNews.where();
			/*
			 * We build a query matching any of the given news ids
			 */

			if (idTab.length > 0) {
				where.eq("mId", idTab[0]);
				// Builds one OR chain. For ids {3,7,9} this gives mId=3 OR mId=7 OR mId=9. The
				// rows come back in database order, not in idTab order.
				for (int i = 1; i < idTab.length; i++) {
					where.or().eq("mId", idTab[i]);
				}
			}

			PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();

			listNewsBase = getHelper().getNewsDao().query(preparedQueryNews);

		} catch (SQLException e) {
			Log.w(TAG, e);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listNewsBase;
	}

	/**
	 * Return the categories ordered per type
	 * 
	 * @return
	 */
	public List<Categories> getCategoriesOrderByType() {
		List<Categories> listCategories = null;

		try {
			try {
				QueryBuilder<Categories, Integer> statementBuilderNews = getHelper().getCategoriesDao().queryBuilder();

				// Like the other two category queries, only categories of the current edition are
				// returned.
				statementBuilderNews.where().eq("mEdition", DataManager.getInstance().getPrefValue());
				statementBuilderNews.orderBy("mType", true);

				PreparedQuery<Categories> preparedQueryNews = statementBuilderNews.prepare();
				listCategories = getHelper().getCategoriesDao().query(preparedQueryNews);

			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}

		return listCategories;
	}

	/**
	 * Return the categories ordered per identificator
	 * 
	 * @return
	 */
	public List<Categories> getCategoriesOrderById() {
		List<Categories> listCategories = null;

		try {
			try {
				QueryBuilder<Categories, Integer> statementBuilderNews = getHelper().getCategoriesDao().queryBuilder();

				statementBuilderNews.where().eq("mEdition", DataManager.getInstance().getPrefValue());
				statementBuilderNews.orderBy("mId", true);

				PreparedQuery<Categories> preparedQueryNews = statementBuilderNews.prepare();
				listCategories = getHelper().getCategoriesDao().query(preparedQueryNews);

			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}

		return listCategories;
	}

	/**
	 * Return the categories ordered per number in web-service identificator
	 * 
	 * @return
	 */
	public List<Categories> getCategoriesOrderByNumberInWebServices() {
		List<Categories> listCategories = null;

		try {
			try {
				QueryBuilder<Categories, Integer> statementBuilderNews = getHelper().getCategoriesDao().queryBuilder();

				statementBuilderNews.where().eq("mEdition", DataManager.getInstance().getPrefValue());
				statementBuilderNews.orderBy("mNumberInWebService", true);

				PreparedQuery<Categories> preparedQueryNews = statementBuilderNews.prepare();
				listCategories = getHelper().getCategoriesDao().query(preparedQueryNews);

			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}

		return listCategories;
	}

	/**
	 * Return the category with the given identificator
	 * 
	 * @return
	 */
	public Categories getCategoriesById(int id) {
		List<Categories> listCategories = null;
		try {
			try {
				QueryBuilder<Categories, Integer> statementBuilderNews = getHelper().getCategoriesDao().queryBuilder();
				statementBuilderNews.where().eq("mId", id);

				PreparedQuery<Categories> preparedQueryNews = statementBuilderNews.prepare();
				listCategories = getHelper().getCategoriesDao().query(preparedQueryNews);

				// Returns the first matching category, with no edition filter, or null.
				if (listCategories != null && listCategories.size() > 0)
					return listCategories.get(0);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Return all categoriesType
	 * 
	 * @return
	 */
	public List<CategoriesType> getAllCategoriesType() {
		List<CategoriesType> listCT = null;
		try {
			try {
				QueryBuilder<CategoriesType, Integer> statementBuilderNews = getHelper().getCategoriesTypeDao()
						.queryBuilder();

				PreparedQuery<CategoriesType> preparedQueryNews = statementBuilderNews.prepare();
				listCT = getHelper().getCategoriesTypeDao().query(preparedQueryNews);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return listCT;
	}

	/**
	 * This method gets the news of the current edition belonging to a category
	 * 
	 * @param cat
	 *            the categories
	 * @param limit
	 *            the maximum number of news
	 * @return the matching news
	 */
	public List<News> getNewsByCategories(Categories cat, int limit) {
		/* Return result list */
		List<News> listNews = null;

		try {
			try {

				/* Contain the query for the news */

				QueryBuilder<News, Integer> statementBuilderNews = getHelper().getNewsDao().queryBuilder();

				Where<News, Integer> where = statementBuilderNews.where();
				// mStringCategories holds the ids joined by ';'. With a ';' added at both ends,
				// LIKE matches the whole id only: for id 12 the pattern is %;12;%, which "112;3"
				// does not match.
				String wh = "%;" + cat.getId() + ";%";
				/* Like: allows you to compare: each row for these information */
				where.raw("(';' || mStringCategories || ';') LIKE ?", new SelectArg(SqlType.STRING, wh)).and()
						.eq("mEdition", DataManager.getInstance().getPrefValue());

				// false means descending, so the most recently modified news come first.
				statementBuilderNews.orderBy("mModificationDate", false);
				statementBuilderNews.limit(Long.valueOf(limit));
				PreparedQuery<News> preparedQueryNews = statementBuilderNews.prepare();
				listNews = getHelper().getNewsDao().query(preparedQueryNews);
			} catch (SQLException e) {
				JLogger.w(TAG, e.getMessage());
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}

		return listNews;
	}

	/**
	 * Put news in the dataBase. The categories, gallery and comments are dissociate of the news to be more flexible to save news in the base
	 * 
	 */
	public List<News> putInBaseAndGetFormatList(NewsWrapper nw) {
		/*
		 * We use this structure to keep the news to display.
		 */
		List<News> list = new ArrayList<News>();

		/* Edition currently used */
		int currentEdition = DataManager.getInstance().getPrefValue();

		/*
		 * We replace list of categories, comments, related news and gallery
		 */
		for (int i = 0; i < nw.getNewsList().size(); i++) {

			// The stored copy must be read before saveNews below overwrites the row. Otherwise the
			// local bookmark, seen flag and popular rank would be lost.
			News storedNews = DatabaseManager.getInstance().getNewsWithId(nw.getNewsList().get(i).getId());

			News newsToSave = nw.getNewsList().get(i);
			nw.getNewsList().get(i)
					.setStringRelatedNews(Utils.intArrayToFormatedString(newsToSave.getRelatedNews()));
			nw.getNewsList().get(i)
					.setStringCategories(Utils.intArrayToFormatedString(newsToSave.getCategories()));
			// These are the defaults for news not yet stored. For stored news, the popular rank
			// and seen flag are restored just below.
			nw.getNewsList().get(i).setPopularValue(0);
			nw.getNewsList().get(i).setEdition(currentEdition);
			nw.getNewsList().get(i).setAlreadySeen(false);

			/* If storedNews is null we haven't found any news for the id */
			if (storedNews != null) {
				nw.getNewsList().get(i).setBookmark(storedNews.isBookmark());
			} else {
				nw.getNewsList().get(i).setBookmark(false);
			}

			/* if the news was already in base */
			if (storedNews != null) {
				nw.getNewsList().get(i).setAlreadySeen(storedNews.isAlreadySeen());
				nw.getNewsList().get(i).setPopularValue(storedNews.getPopularValue());
			} else {
				nw.getNewsList().get(i).setAlreadySeen(false);
			}
			Comments[] commentTab = newsToSave.getComments();
			for (Comments commentsToSave : commentTab) {
				commentsToSave.setRelatedNews(newsToSave.getId());
			}

			/*
			 * we link its gallery to the news, stored before or not (saveNews replaces the stored one)
			 */

			Gallery[] galleryTab = newsToSave.getRelatedGallery();
			for (Gallery galleryToSave : galleryTab) {
				galleryToSave.setRelatedNews(newsToSave.getId());
			}

			list.add(nw.getNewsList().get(i));
		}
		// The whole batch is written at once. If saving stops on an error, the full list is still
		// returned.
		DatabaseManager.getInstance().saveNews(list);
		return list;
	}

	/**
	 * Update the popular news
	 * 
	 * @param listPopularNews
	 */
	public void updateAllPopularNews(final List<News> listPopularNews) {

		// First pass: every stored row of every edition is set back to rank 0, so news that left
		// the ranking lose their old rank.
		try {
			/* We seek first all the news of the different news to set the value to zero */
			for (News nLocal : getHelper().getNewsDao().queryForAll()) {
				nLocal.setPopularValue(0);
				getHelper().getNewsDao().createOrUpdate(nLocal);
			}
			/* Then we select all the news local */
			List<News> listLocalNews = getHelper().getNewsDao().queryForAll();

			/* For each element received from the server */
			for (int i = 0; i < listPopularNews.size(); i++) {
				News newsPopular = listPopularNews.get(i);
				newsPopular.setEdition(DataManager.getInstance().getPrefValue());
				boolean find = false;

				/*
				 * and we seek if the news is already present in our database. If not we recreate.
				 */
				for (News nLocal : listLocalNews) {
					if (nLocal.getId() == newsPopular.getId()) {
						// The rank comes from the position in the server list: index 0 becomes
						// rank 1. The stored row keeps its own edition.
						nLocal.setPopularValue(i + 1);
						getHelper().getNewsDao().createOrUpdate(nLocal);
						find = true;
					}
				}
				if (!find) {
					// News missing locally are inserted as received, tagged with the current
					// edition.
					newsPopular.setPopularValue(i + 1);
					getHelper().getNewsDao().createOrUpdate(newsPopular);
				}

			}
		} catch (SQLException e) {
			JLogger.w(TAG, e.toString());
		}
	}

	/**
	 * Permit to reset all headline news flag so when the list of headline is refresh, his old value is not keep the news if maybe the news is not in the new list of headline. It's clean to begin without past
	 */
	private void resetNewsWithHeadlineValue() {

		QueryBuilder<News, String> newsQueryBuilder = getHelper().getNewsStringDao().queryBuilder();
		try {
			newsQueryBuilder.where().eq("mEdition", DataManager.getInstance().getPrefValue()).and().gt("mHeadlineValue", 0);
			newsQueryBuilder.orderBy("mHeadlineValue", true);

			/* We make the query */
			PreparedQuery<News> preparedQueryNews = newsQueryBuilder.prepare();
			List<News> listBase = getHelper().getNewsDao().query(preparedQueryNews);
			for (News n : listBase) {
				n.setHeadlineValue(0);
				save(n);
			}

		} catch (SQLException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * add to database a list of news that will be presented by a view pager on front presentation
	 * 
	 * @param nw
	 *            list headlines news
	 * @return
	 */
	public List<News> putNewsInBaseHeadlineNews(NewsWrapper nw) {
		/*
		 * We use this structure to keep the news to display.
		 */
		List<News> list = new ArrayList<News>();

		/* Edition currently used */
		int currentEdition = DataManager.getInstance().getPrefValue();

		// reset headline value in database
		resetNewsWithHeadlineValue();

		/*
		 * We replace list of categories, comments, related news and gallery
		 */
		for (int i = 0; i < nw.getNewsList().size(); i++) {

			News storedNews = DatabaseManager.getInstance().getNewsWithId(nw.getNewsList().get(i).getId());

			News newsToSave = nw.getNewsList().get(i);
			newsToSave.setStringRelatedNews(Utils.intArrayToFormatedString(newsToSave.getRelatedNews()));
			newsToSave.setStringCategories(Utils.intArrayToFormatedString(newsToSave.getCategories()));
			newsToSave.setPopularValue(0);
			newsToSave.setEdition(currentEdition);
			// save pic headline place
			newsToSave.setHeadlineValue(i + 1);

			/* if the news was already in database */
			if (storedNews != null) {
				// put values
				newsToSave.setPopularValue(storedNews.getPopularValue());

				newsToSave.setBookmark(storedNews.isBookmark());
				newsToSave.setAlreadySeen(storedNews.isAlreadySeen());
			} else {
				newsToSave.setBookmark(false);
				newsToSave.setAlreadySeen(false);
			}

			Comments[] commentTab = newsToSave.getComments();

			for (Comments commentsToSave : commentTab) {
				commentsToSave.setRelatedNews(newsToSave.getId());
			}

			/*
			 * We link the gallery to the news
			 */

			Gallery[] galleryTab = newsToSave.getRelatedGallery();
			// Unlike putInBaseAndGetFormatList, the gallery is linked whether or not the news was
			// already stored.
			for (Gallery galleryToSave : galleryTab) {
				galleryToSave.setRelatedNews(newsToSave.getId());
			}

			list.add(newsToSave);
		}
		DatabaseManager.getInstance().saveNews(list);
		return list;
	}

	public List<News> getMediaNews(int offset) {
		/* List of news */
		List<News> listNews = new ArrayList<News>();
		
		try {
			try {
				QueryBuilder<News, String> statementBuilderNews = getHelper().getNewsStringDao().queryBuilder();
				Where<News, String> wherePhoto = statementBuilderNews.where();
				// Anything whose format is not "text", in the current edition, in pages of 20.
				wherePhoto.not().eq("mFormat", "text").and().eq("mEdition", DataManager
						.getInstance().getPrefValue());
				statementBuilderNews.orderByRaw("datetime(" + "mPublicationDate" + ", 'unixepoch') DESC");
				statementBuilderNews.limit(Long.valueOf(Constants.NB_NEWS_ON_PAGE)).offset(Long.valueOf(offset));
				
				PreparedQuery<News> prepPhoto = statementBuilderNews.prepare();
				listNews = getHelper().getNewsDao().query(prepPhoto);
			} catch (SQLException e) {
				Log.w(TAG, e);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		
		return listNews;
	}

	/**
	 * Delete the gallery of a given news
	 * 
	 * @param idNews
	 */
	private void deleteGalleryFromNews(int idNews) {
		try {
			DeleteBuilder<Gallery, Integer> deleteBuilder = getHelper().getGalleryDao().deleteBuilder();
			/* Where Statement */
			Where<Gallery, Integer> where = deleteBuilder.where();
			where.eq("mRelatedNews", idNews);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.w(TAG, e);

		}

	}

	/**
	 * Delete comments from a given news
	 * 
	 * @param idNews
	 */
	private void deleteCommentsFromNews(int idNews) {
		try {
			DeleteBuilder<Comments, Integer> deleteBuilder = getHelper().getCommentsDao().deleteBuilder();
			/* Where Statement */
			Where<Comments, Integer> where = deleteBuilder.where();
			where.eq("mRelatedNews", idNews);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Allows to delete the non-bookmarked news that are from an other edition
	 */
	public void removeBadEditionNews(int editionCurrent) {
		try {
			QueryBuilder<News, Integer> newsQueryBuilder = getHelper().getNewsDao().queryBuilder();
			Where<News, Integer> where = newsQueryBuilder.where();
			where.not().eq("mEdition", editionCurrent);
			PreparedQuery<News> preparedQuery = newsQueryBuilder.prepare();
			List<News> nList = getHelper().getNewsDao().query(preparedQuery);
			for (News n : nList) {
				if (n.isBookmark()) {
					continue;
				} else {
					/*
					 * We delete the comments and gallery object related to the news
					 */
					deleteCommentsFromNews(n.getId());
					deleteGalleryFromNews(n.getId());

					/*
					 * We delete the news from the database
					 */
					delete(n);
				}
			}
		} catch (SQLException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Only text news that are not bookmarked are aged out; other formats are never removed here.
	 * getAllNews returns null on failure, and each news must have a non-null format.
	 */
	public void deleteOldNews() {

		// Publication dates are in seconds, as the unixepoch sorting assumes. 5259487 s is one
		// sixth of a year, about 60.9 days.
		long twoMonthsInSeconds = Constants.PUBLICATION_DATE_LIMIT;
		for (News n : getAllNews()) {

			long publication = n.getPublicationDate();
			// Milliseconds divided by 1000 gives seconds, matching the publication date.
			long currentTime = System.currentTimeMillis() / 1000L;

			if (n.getFormat().equals("text")) {
				if (!n.isBookmark()) {
					if (currentTime - publication > twoMonthsInSeconds) {

						/*
						 * We delete the comments and gallery object related to the news
						 */
						deleteCommentsFromNews(n.getId());
						deleteGalleryFromNews(n.getId());

						/*
						 * We delete the news from the database
						 */
						delete(n);
					}
				}
			}
		}
	}

	public List<Gallery> getGalleryForNews(News n) {
		// Stays null if the query fails.
		List<Gallery> listG = null;
		try {

			QueryBuilder<Gallery, Integer> statementBuilderGallery = getHelper().getGalleryDao().queryBuilder();
			Where<Gallery, Integer> where = statementBuilderGallery.where();
			where.eq("mRelatedNews", n.getId());

			PreparedQuery<Gallery> preparedQueryGallery = statementBuilderGallery.prepare();
			listG = getHelper().getGalleryDao().query(preparedQueryGallery);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listG;
	}

	/**
	 * Pushed news are stored as already seen. The bookmark and popular rank are kept from a stored
	 * copy.
	 */
	public void saveNewsFromPush(News newsToSave) {
		News storedNews = DatabaseManager.getInstance().getNewsWithId(newsToSave.getId());

		newsToSave.setStringRelatedNews(Utils.intArrayToFormatedString(newsToSave
				.getRelatedNews()));
		newsToSave.setStringCategories(Utils.intArrayToFormatedString(newsToSave
				.getCategories()));
		newsToSave.setPopularValue(0);
		newsToSave.setEdition(DataManager.getInstance().getPrefValue());

		newsToSave.setAlreadySeen(true);

		if (storedNews != null) {
			newsToSave.setBookmark(storedNews.isBookmark());
			newsToSave.setPopularValue(storedNews.getPopularValue());
		} else {
			newsToSave.setBookmark(false);
		}

		/*
		 * We link the comments and gallery to the news
		 */

		Comments[] commentTab = newsToSave.getComments();

		// Comments are only linked here; this method writes the gallery rows and the news row. Old
		// gallery rows of this news are not deleted first.
		for (Comments commentsToSave : commentTab) {
			commentsToSave.setRelatedNews(newsToSave.getId());

		}

		Gallery[] galleryTab = newsToSave.getRelatedGallery();

		for (Gallery galleryToSave : galleryTab) {
			galleryToSave.setRelatedNews(newsToSave.getId());

			/* We store or update the dataBase */
			DatabaseManager.getInstance().save(galleryToSave);
		}
		DatabaseManager.getInstance().save(newsToSave);
	}
}
