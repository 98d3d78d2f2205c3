package com.fensaro.confectionerynews;

/**
 * The Constants Declaration
 */
public class Constants {
	
	/*** The Constants ***/
	
	private static final String TAG = "Constants";
	
	// the WEB SERVICE Base URL
	public static final String WS_BASE_URL = "http://www.confectionerynews.com/";
	
	// the PUBLICATION DATE LIMIT for articles in seconds
	public static final long PUBLICATION_DATE_LIMIT = 5259487L; // 2 months roughly
	
	// the TIME ALLOWED BEFORE A REQUEST ABORTS
	public static final Integer TIME_BEFORE_ABORT_LOADING = 3000000;
	
	// The Default Page ID
	public static final String PAGE_ID = "372731";
	
	// the TIME TO ALLOW FOR A REFRESH
	public static final long TIME_FOR_REFRESH = 1000 * 60 * 30;
	
	// the TIME BEFORE AUTOREFRESH
	public static final long TIME_BEFORE_REFRESH = 1000 * 60 * 30;
	
	// The Log File Name
	public static final String LOG_FILE_NAME = "wrbm_log";

	//the key for our current edition
	public static final String  CURRENT_EDITION = "curEdition";
	
	//the number of articles displayed per page in load more
	public static final int NB_NEWS_ON_PAGE = 20;
	
	// MetaData Specific
		// the expected site id
		public static final int SITE_ID = 51762;
		
		//the interstitial
		public static final int INTERSTITIAL_ID = 18126;
		
		// the leaderboard
		public static final int LEADERBOARD_ID = 8394;
		
		// the size multiplicator
		public static final int SIZE_MULTIPLICATOR = 4;
		
	// The Headline Id
	public static final int HEADLINE = 0;
	
	// the most popular id
	public static final int MOST_POPULAR = 1;
	
	// The Multimedia News Id
	public static final int MULTIMEDIA = 2;
	
	// the favorites id
	public static final int FAVORITES = 3;
	
	// the categories id
	public static final int CATEGORIES = 4;
	
	// the categories news id
	public static final int CATEGORIES_NEWS = 5;
	
	// The America Edition Id
	public static final int AMERICAS = 1;
	
	//	The Europe edition
	public static final int EUROPE = 2;
	
	// the asia pacific edition
	public static final int ASIAPACIFIC = 3;
	
	// The means normally to be as a Separator
	public static final String SEPARATOR = ";";
	
	//the nb of news we should retrieve for the headline
	public static final int NB_NEWS_HEADLINE = 20;
	
		// Filter String BroadCast Receiver
	public static final String FILTER_BROADAST_NEWSREFRESHED = "com.fensaro.newsautorefreshed";
	
	//filter on autorefresh started
	public static final String FILTER_BROADCAST_AUTOREFRESH_STARTED = "com.fensaro.newsautorefreshedstarted";
	
	// filter on finished loading most popular 
	public static final String FILTER_BROADCAST_MOSTPOPULAR = "com.fensaro.finishedloadingmostpopular";
	
	//The constant for the duration of our splashscreen
	public static final int TIME_INTERSTITIAL_SCREEN = 500;
	
	//Checker for the push on or off
	public static final int PUSH_OFF = 0;
	/**
	 * Only these two values are defined for the push state.
	 */
	public static final int PUSH_ON = 1;
	
	//cacheKEY
	public static final String PREFERENCE_FILE_NAME = "preference_WR";
	
	//preferenceKeyUserName
	public static final String PREFERENCE_KEY_USER_NAME = "username";
	
	//preferenceKeyUserEmail
	public static final String PREFERENCE_KEY_USER_EMAIL = "useremail";
	
	/**
	 * Preference key names: renaming one leaves values already saved under the old name unread.
	 */
	public static final String PREFERENCE_EDITION = "edition";
	
	public static final String PREFERENCE_PUSH = "push_state";
	
	/**
	 * Matched as a case-sensitive substring of the comment text returned after posting, in
	 * CommentsDialog.onCallResult. Any response containing this word is treated as a rejected
	 * comment.
	 */
	public static final String ERRORE_COMMENT_IDENTIFIER = "rejected";
	
	// identifiant pour bundle push
	public static final String KEY_PUSH_ID = "id";
	
	/**
	 * Intent extra key. The sender and the reader must both use this constant, because a
	 * mismatched key reads as absent.
	 */
	public static final String KEY_SPLASHSCREEN_EXTRA = "isSplashScreenCalling";
}
