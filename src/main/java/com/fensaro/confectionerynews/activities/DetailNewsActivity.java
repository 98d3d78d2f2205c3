/*
 * Shows the current news list in a swipeable pager, starting at the index held by DataManager, and
 * marks each page it lands on as seen through DatabaseManager. Menu actions (comment, share, text
 * size, bookmark) all work on mNews, which is refreshed from the current page's fragment before
 * each action. The bookmark item's title and icon are kept in step with the shown news both when a
 * page is selected and when the menu is built. Posting a comment registers this activity with
 * Caller, and the reply or error for that request removes it again. An inflater factory installed
 * before super.onCreate restyles icon menu item views.
 */
package com.fensaro.confectionerynews.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.adapter.NewsFragmentAdapter;
import com.fensaro.confectionerynews.fragments.NewsFragment;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.CommentResponses;
import com.fensaro.confectionerynews.model.News;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DetailNewsActivity extends FragmentAbstractActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Caller.OnCallerResultListener {

	// Static Fields
	// ***************************************************************************************************
	private static final String TAG = "HomeNewsActivity";

	/**
	 * Only the presence of this extra is checked, never its value; when present, Back and Up go to
	 * SplashScreenActivity instead of the previous screen.
	 */
	public static final String KEY_IS_FROM_PUSH = "com.fensaro.confectionerynews.activities.DetailNewsActivity";

	// Instance Fields
	// ***************************************************************************************************
	/**
	 * List News display
	 */
	private List<News> mListNews;

	/**
	 * Adapter that display News
	 */
	private NewsFragmentAdapter mNewsFragmentAdapter;

	/**
	 * Left Icon
	 */
	private ImageView mPrevButton;

	/**
	 * Right Icon
	 */
	private ImageView mNextButton;

	/**
	 * For scrolling swipe
	 */
	private ViewPager mViewPager;

	/**
	 * Total News displayed
	 */
	private int mNbNews = 0;

	/**
	 * News displayed during pager
	 */
	private News mNews;

	/**
	 * Font size
	 */
	private int textSize;

	/**
	 * Bookmark menuItem
	 */
	private MenuItem menuItemBookmark;

	/**
	 * Read once in onCreate from the launching intent and used only by onBackPressed.
	 */
	private boolean mIsFromPush;

	/**
	 * The open comment dialog; its onShow handler uses this field to fetch the Send button and to
	 * dismiss the dialog after a successful post.
	 */
	private AlertDialog alert;

	/** The comment post in flight, whose reply or error ends the listening */
	private Request mCommentRequest;

	// Override Methods
	// ***************************************************************************************************

	// Activity Override methods
	// ---------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because a factory only affects views
		// inflated after it is set, and a LayoutInflater accepts a single factory.
		addOptionsMenuHackerInflaterFactory();
		super.onCreate(savedInstanceState);
		JLogger.e(TAG, "On Create Details Activity");
		setContentView(R.layout.detail_news_view_pager);

		// Retrieve Data
		mListNews = DataManager.getInstance().getCurrentNewsList();
		mViewPager = (ViewPager) findViewById(R.id.view_pager_details_news);
		mViewPager.setOnPageChangeListener(this);
		mPrevButton = (ImageView) findViewById(R.id.image_view_prev_news);
		mNextButton = (ImageView) findViewById(R.id.image_view_next_news);
		mPrevButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		
		// The adapter is built from the same list that onPageSelected indexes, so pager positions
		// are used directly as list positions.
		mNewsFragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager(), mListNews);
		mViewPager.setAdapter(mNewsFragmentAdapter);

		// Current News and current text size
		int currentIndex = DataManager.getInstance().getCurrentIndex();
		// textSize is an offset added to a base of 14 in changeSizeFont, not an absolute size.
		textSize = DataManager.getInstance().getTextSize();
		// Because the page listener is already set, moving to a nonzero index fires
		// onPageSelected, which marks that news as seen.
		mViewPager.setCurrentItem(currentIndex);
		// The pager reports no change for the first page, which it already shows.
		if (currentIndex == 0) {
			onPageSelected(0);
		}
		// Bounds the Next arrow in onClick; with 5 news, Next works up to index 4 and then does
		// nothing.
		mNbNews = mListNews.size();

		// Setup ActionBar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(DataManager.getInstance().getCurrentSection());
		mViewPager.setOnPageChangeListener(this);
		
		mIsFromPush = getIntent().hasExtra(KEY_IS_FROM_PUSH);

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Asks the pager to refresh its pages after rotation or another configuration change;
		// whether fragments are rebuilt depends on the adapter's getItemPosition.
		mNewsFragmentAdapter.notifyDataSetChanged();
		mViewPager.invalidate();

	}

	@Override
	public void onClick(View v) {
		// Arrow taps move one page with smooth scrolling and are clamped to 0..mNbNews-1, so Prev
		// on the first page and Next on the last page are ignored.
		if (v == mNextButton) {
			if (mViewPager.getCurrentItem() < mNbNews - 1) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
		} else if (v == mPrevButton) {
			if (mViewPager.getCurrentItem() > 0) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Save as Read
		News news = mListNews.get(position);
		news.setAlreadySeen(true);
		DatabaseManager.getInstance().save(news);
		// Update the bookmark menu item
		if(menuItemBookmark != null){
			if (news.isBookmark()) {
				
				menuItemBookmark.setTitle(R.string.remove_from_favorites);
				menuItemBookmark.setIcon(getResources().getDrawable(R.drawable.ic_menu_favoris_full));
			} else {
				menuItemBookmark.setTitle(R.string.add_to_favorites);
				menuItemBookmark.setIcon(getResources().getDrawable(R.drawable.ic_menu_favoris));
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_home_news, menu);

		menuItemBookmark = menu.findItem(R.id.menu_bookmark);

		// Takes the news from the adapter's fragment for the current pager item and keeps it in
		// mNews, so the bookmark state matches the visible page.
		int index = mViewPager.getCurrentItem();

		NewsFragmentAdapter adapter = (NewsFragmentAdapter) mViewPager.getAdapter();
		NewsFragment fragment = (NewsFragment) adapter.getItem(index);
		mNews = fragment.getNews();
		if (menuItemBookmark != null) {
			if (mNews.isBookmark()) {
				menuItemBookmark.setTitle(getString(R.string.remove_from_favorites));
				menuItemBookmark.setIcon(getResources().getDrawable(R.drawable.ic_menu_favoris_full));
			} else {
				menuItemBookmark.setTitle(getString(R.string.add_to_favorites));
				menuItemBookmark.setIcon(getResources().getDrawable(R.drawable.ic_menu_favoris));
			}
		}
		// Returning true is what makes the inflated menu appear.
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// Opened with the push extra, Back starts SplashScreenActivity and finishes this activity
		// instead of returning to the previous one.
		if(mIsFromPush){
			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// mNews is re-read from the current page before every item, so each action applies to the
		// news shown now, even after swipes since the menu was built.
		int index = mViewPager.getCurrentItem();

		NewsFragmentAdapter adapter = (NewsFragmentAdapter) mViewPager.getAdapter();
		NewsFragment fragment = (NewsFragment) adapter.getItem(index);
		mNews = fragment.getNews();
		switch (item.getItemId()) {
			// Up takes the same path as Back, including the push case.
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_comment:
				popUpComment();
				break;
			case R.id.menu_share:
				onShare();
				break;
			case R.id.menu_size:
				changeSizeFont();
				break;
			case R.id.menu_bookmark:
				onBookmark(item);
				break;
			default:
				// Only unknown ids go to the superclass; every handled id returns true.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void popUpComment() {
		// Records the commented news as DataManager's current news before the dialog opens.
		DataManager.getInstance().setCurrentNews(mNews);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		// getCurrentFocus may return null; with attachToRoot false, the parent only supplies
		// layout parameters and the view is not attached to it.
		final View dialoglayout = inflater.inflate(R.layout.activity_comments_screen, (ViewGroup) getCurrentFocus(), false);
		alertDialogBuilder.setView(dialoglayout);

		alertDialogBuilder.setCancelable(true);
		final EditText mTitleComment = (EditText) dialoglayout.findViewById(R.id.edit_text_titles_comment);
		final EditText mBodyComment = (EditText) dialoglayout.findViewById(R.id.edit_text_body_comment);
		TextView mTitleNews = (TextView) dialoglayout.findViewById(R.id.textViewTitle);
		TextView mAuthorNews = (TextView) dialoglayout.findViewById(R.id.textViewAuthor);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A stored name hides the field but still fills it, so the send handler reads it like a
		// typed value; the email block below works the same way.
		if (prefs.getString("prefUsername", null) != null) {
			((EditText) dialoglayout.findViewById(R.id.edit_text_name)).setVisibility(View.GONE);
			((EditText) dialoglayout.findViewById(R.id.edit_text_name)).setText(prefs.getString("prefUsername", null));
		}

		if (prefs.getString("prefEmail", null) != null) {
			((EditText) dialoglayout.findViewById(R.id.edit_text_email)).setVisibility(View.GONE);
			((TextView) dialoglayout.findViewById(R.id.textViewIndicMail)).setVisibility(View.GONE);
			((EditText) dialoglayout.findViewById(R.id.edit_text_email)).setText(prefs.getString("prefEmail", null));
		}

		mTitleNews.setText(mNews.getHeadline());
		Calendar cal = Calendar.getInstance();
		// Modification date and set timeInMillis
		long time = (mNews.getModificationDate()) * 1000L;
		cal.setTimeInMillis(time);

		// With Locale.US this gives an unpadded day, the full English month name and a four-digit
		// year, joined by hyphens.
		String format = "d-MMMM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		mAuthorNews.setText("By " + mNews.getAuthor() + ", " + sdf.format(cal.getTime()));
		// set dialog message
		alertDialogBuilder.setCancelable(true).setPositiveButton("Send", new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int id) {
																	}
																})
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int id) {
																		dialog.cancel();
																	}
																});

		alert = alertDialogBuilder.create();
		// Replace the positive button listener so the dialog stays open on invalid input
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									// The dialog's buttons exist only once it is shown, so the
									// listener swap has to happen in onShow.
									Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
									b.setOnClickListener(new View.OnClickListener() {
																		@Override
																		public void onClick(View view) {
																			// When offline, the tap only shows a toast; the
																			// dialog and its input stay as they are.
																			if (!isOnline()) {
																				Toast.makeText(DetailNewsActivity.this, getString(R.string.network_connection_missing), Toast.LENGTH_LONG).show();
																			} else {
																				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DetailNewsActivity.this);
																				final String name = ((EditText) dialoglayout.findViewById(R.id.edit_text_name)).getText().toString();
																				final String email = ((EditText) dialoglayout.findViewById(R.id.edit_text_email)).getText().toString();
																				String titleComment = mTitleComment.getText().toString();
																				String bodyComment = mBodyComment.getText().toString();
																		
																				boolean isValide = false;
																				// The name must be non-empty and the email must
																				// match Android's email pattern; an empty email
																				// fails that pattern.
																				if(name.equals("") || ! Patterns.EMAIL_ADDRESS.matcher(email).matches()){
																					isValide = false;
																				}else{
																					isValide = true;
																				}
																				// Only valid values are kept: a kept value hides its
																				// field in the next form.
																				if (isValide) {
																					// Valid name and email are saved before the title
																					// and body are checked, so they are kept even when
																					// the post is refused for an empty field.
																					preferences.edit().putString("prefUsername", name).commit();
																					preferences.edit().putString("prefEmail", email).commit();
																				}
																						
																				// An empty title or body wins: it shows the
																				// mandatory-fields warning even if name or email is
																				// also bad, and only with both filled does a bad
																				// name or email get the email warning.
																				if (!titleComment.equals("") && !bodyComment.equals("")) {
																					if(!isValide){
																						Toast.makeText(DetailNewsActivity.this, getString(R.string.email_is_not_entered_correctly), Toast.LENGTH_LONG).show();
																					}else {
																						// Registered just before posting; onCallResult and
																						// onCallError remove this listener when the request
																						// stored in mCommentRequest completes.
																						Caller.getInstance().addOnCallerResultListener(DetailNewsActivity.this);
																						mCommentRequest = Caller.getInstance().postComment(mNews, name, email, titleComment, bodyComment);
																						EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Posted_Comment", mNews.getHeadline(), null);
																						// The dialog closes only after a post is sent; every
																						// other branch leaves it open for correction.
																						alert.dismiss();
																					}
																				} else {
																					Toast.makeText(DetailNewsActivity.this, getResources().getString(R.string.warning_all_fields_mandatory), Toast.LENGTH_LONG).show();
																				}
																			}
																		}
																	});
								}
							});
		alert.show();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; with no active network the result
		// is false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private void changeSizeFont() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Text size");
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_text_size, (ViewGroup) getCurrentFocus(), false);
		alertDialogBuilder.setView(dialoglayout);

		final TextView sampleText = (TextView) dialoglayout.findViewById(R.id.textViewSample);
		// Each dialog starts from the stored size, so a cancelled one leaves no trace.
		textSize = DataManager.getInstance().getTextSize();
		// The preview uses the same 14-plus-offset rule as the stored size.
		sampleText.setTextSize(14 + textSize);
		dialoglayout.findViewById(R.id.buttonMoreSize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "+");
				// The offset moves in steps of 4 within -4..12; from a stored 0, plus goes 4, 8,
				// 12 and then stops, minus goes to -4 and then stops, so the preview stays between
				// 10 and 26.
				if (textSize < 12) {
					textSize += 4;
					sampleText.setTextSize(14 + textSize);
					EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Text_Size_Increase", mNews.getHeadline(), null);
				}
			}

		});
		dialoglayout.findViewById(R.id.buttonLessSize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "-");
				if (textSize > -4) {
					textSize -= 4;
					sampleText.setTextSize(14 + textSize);
					EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Text_Size_Reduce", mNews.getHeadline(), null);
				}
			}
		});

		alertDialogBuilder.setCancelable(true)
										.setPositiveButton("Set", new DialogInterface.OnClickListener() {
																				public void onClick(DialogInterface dialog, int id) {
																					// Only Set writes the offset to DataManager; the
																					// adapter refresh that follows lets the pages be
																					// redrawn with it.
																					DataManager.getInstance().setTextSize(textSize);
																					dialog.cancel();
																					mNewsFragmentAdapter.notifyDataSetChanged();
																				}
																			})
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
																				public void onClick(DialogInterface dialog, int id) {
																					dialog.cancel();
																				}
																			});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	@Override
	public void onCallResult(Request request, Object result) {
		// Any CommentResponses is handled below, but only the reply to mCommentRequest unregisters
		// this listener.
		if (request.equals(mCommentRequest)) {
			Caller.getInstance().removeOnCallerResultListener(this);
		}
		if (result instanceof CommentResponses) {

			// Both checks are independent, so one response can show both the blacklist message
			// and, when the comment field equals registered in any case, the submitted notice.
			if (((CommentResponses) result).getError() != null) {
				Toast.makeText(this, R.string.message_blacklist, Toast.LENGTH_LONG).show();

			}
			if (((CommentResponses) result).getComment() != null) {
				if (((CommentResponses) result).getComment().equalsIgnoreCase("registered")) {
					Toast.makeText(this, R.string.warning_when_submitted_comment, Toast.LENGTH_LONG).show();

				}
			}
		}

	}

	@Override
	public void onCallError(Request request, Exception exception) {
		// An error only unregisters the listener; the user sees no message.
		if (request.equals(mCommentRequest)) {
			Caller.getInstance().removeOnCallerResultListener(this);
		}
	}

	private void onBookmark(MenuItem item) {
		// Toggles the flag on the shown news, updates the title on the tapped item and the icon on
		// menuItemBookmark, then saves the news in either branch.
		if (mNews.isBookmark()) {
			mNews.setBookmark(false);
			Toast.makeText(DetailNewsActivity.this, getString(R.string.article_removed_from_favorites), Toast.LENGTH_SHORT).show();
			item.setTitle(R.string.add_to_favorites);
			menuItemBookmark.setIcon(getResources().getDrawable(R.drawable.ic_menu_favoris));
			EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Favourites_removed", mNews.getHeadline(), null);
		} else {
			mNews.setBookmark(true);
			item.setTitle(R.string.remove_from_favorites);
			menuItemBookmark.setIcon(getResources().getDrawable(R.drawable.ic_menu_favoris_full));
			Toast.makeText(DetailNewsActivity.this, getString(R.string.article_can_now_be_found_in_saved), Toast.LENGTH_SHORT).show();
			EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Favourites_added", mNews.getHeadline(), null);
		}

		DatabaseManager.getInstance().save(mNews);
	}

	private void onShare() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		StringBuilder sbCorps = new StringBuilder(getString(R.string.extra_share));

		sbCorps.append(mNews.getHeadline());
		// Prefix plus headline is cut to 95 characters with "... " appended; for example, 120
		// characters become 95 plus the ellipsis, while shorter text only gets a space before the
		// newline and URL.
		if (sbCorps.length() > 95) {
			sbCorps = new StringBuilder(sbCorps.substring(0, 95));
			sbCorps.append("... ");
		} else {
			sbCorps.append(" ");
		}
		sbCorps.append('\n');
		sbCorps.append(mNews.getURL());

		sendIntent.setType("text/plain");
		// The subject keeps the full prefix and headline without the 95-character cut.
		StringBuilder sb = new StringBuilder(getString(R.string.extra_share));
		sb.append(mNews.getHeadline());

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());

		sendIntent.putExtra(Intent.EXTRA_TEXT, sbCorps.toString());

		EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Shared", mNews.getHeadline(), null);

		// A chooser is shown on every share, even when only one app handles text/plain.
		startActivity(Intent.createChooser(sendIntent, "Share..."));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		JLogger.e(TAG, "On Restore State Main");
	}

	// Menu Inflater Factory Hack for icon menu items
	static Constructor IconMenuItemView_constructor = null;
	static Class IconMenuItemView_class = null;

	// Constructor signature for Views
	private static final Class[] standard_inflater_constructor_signature = { Context.class, AttributeSet.class };

	protected void addOptionsMenuHackerInflaterFactory() {
		LayoutInflater infl = getLayoutInflater();
		infl.setFactory(new LayoutInflater.Factory() {
												public View onCreateView(String name, Context context, AttributeSet attrs) {
													// Only this internal menu view is handled; returning
													// null for any other name lets the inflater create
													// the view the usual way.
													if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
														if (IconMenuItemView_class == null) {
															try {
																// Loaded by name because the class is internal to
																// the platform; if loading fails, normal inflation
																// is used instead.
																IconMenuItemView_class = getClassLoader().loadClass(name);
															} catch (ClassNotFoundException e) {
																return null;
															}
														}

														if (IconMenuItemView_class == null)
															return null;

														if (IconMenuItemView_constructor == null)
															try {
																// Uses the (Context, AttributeSet) constructor, the
																// same one an inflater uses for views from XML.
																IconMenuItemView_constructor = IconMenuItemView_class.getConstructor(standard_inflater_constructor_signature);
															} catch (SecurityException e1) {
																return null;
															} catch (NoSuchMethodException e1) {
																return null;
															}

														if (IconMenuItemView_constructor == null)
															return null;

														View v = null;
														try {
															// Any failure while creating the view returns null,
															// so the inflater falls back to building it itself.
															v = (View) (IconMenuItemView_constructor.newInstance(new Object[] { context, attrs }));
														} catch (IllegalArgumentException e) {
															return null;
														} catch (InstantiationException e) {
															return null;
														} catch (IllegalAccessException e) {
															return null;
														} catch (InvocationTargetException e) {
															return null;
														}
														// The colors are set by a runnable posted to this
														// thread's looper, so they are applied after the
														// inflater has finished with the view.
														final View v1 = v;

														(new Handler()).post(new Runnable() {
															public void run() {
																v1.setBackgroundColor(Color.GRAY);
																// A view that is not a TextView keeps only the gray
																// background.
																try {
																	((TextView) v1).setTextColor(Color.WHITE);
																} catch (ClassCastException e) {
																}
															}
														});

														return v;
													}
													return null;
												}
											});
	}
}
