package com.fensaro.confectionerynews.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.fragments.NewsFragment;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.News;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailNewsActivityTest extends AppTestSupport.AppTest {

	@Test
	public void articlesPageAndAreMarkedSeenTheirTextResizesAndShareCarriesHeadlineAndLink() throws Exception {
		Activity main = AppTestSupport.mainScreen();
		// a comment made at 14:30 on the second article
		Comments late = new Comments();
		late.setId(2999);
		late.setRelatedNews(2);
		late.setUserName("Bo");
		late.setTitle("Tea time");
		late.setBody("Late.");
		// The time is divided by 1000 to give seconds held in an int. The calendar uses the
		// default time zone, the same one in which the page below must show 14h30.
		late.setModificationDate((int) (new GregorianCalendar(2024, Calendar.MARCH, 1, 14, 30).getTimeInMillis() / 1000));
		// The comment is saved before the article screen opens, so the page for news 2 is built
		// with it.
		DatabaseManager.getInstance().save(late);
		// Index 0 of the headline list is news 1, so the pager starts at position 0 on it.
		Activity detail = AppTestSupport.open((ListView) main.findViewById(R.id.mylist), 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager_details_news);
		assertEquals(0, pager.getCurrentItem());
		// The next arrow moves one page, and showing news 2 marks it seen in the database.
		detail.findViewById(R.id.image_view_next_news).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(DatabaseManager.getInstance().getNewsWithId(2).isAlreadySeen());
		// Moving the pager directly, as a swipe does, also marks the article seen, so the mark
		// follows the page change and not the arrow.
		pager.setCurrentItem(2);
		assertTrue(DatabaseManager.getInstance().getNewsWithId(3).isAlreadySeen());
		detail.findViewById(R.id.image_view_prev_news).performClick();
		assertEquals(1, pager.getCurrentItem());
		String headline = DatabaseManager.getInstance().getNewsWithId(2).getHeadline();
		// the introduction's HTML shows as text
		assertEquals("Plant-based gels reach the mass market.", ((TextView) page(pager, headline).findViewById(R.id.news_introduction_textview)).getText().toString().trim());
		// its hour on the 24-hour clock
		assertTrue(texts(page(pager, headline)), texts(page(pager, headline)).contains("Tea time\nBy Bo 1 March 2024 | 14h30\n"));

		// select builds the options menu and picks the size item, which opens a dialog;
		// ShadowAlertDialog returns the latest one.
		AppTestSupport.select(detail, R.id.menu_size);
		AlertDialog sizes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		sizes.findViewById(R.id.buttonMoreSize).performClick();
		sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The condition holds at once, so this only runs what the dialog's button posted to the
		// main looper.
		AppTestSupport.waitUntil(() -> true);
		// One tap on the larger-size button leaves the setting at 4, and the headline then
		// measures 24 pixels.
		assertEquals(4, DataManager.getInstance().getTextSize());
		assertEquals(24, ((TextView) page(pager, headline).findViewById(R.id.news_headline_textview)).getTextSize(), 0);
		// a text article's picture opens nothing
		page(pager, headline).findViewById(R.id.layout_detail_news_picture).performClick();
		// A text article has no media to open, so no activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		AppTestSupport.select(detail, R.id.menu_share);
		// The started intent is a chooser, and the share intent itself rides in its EXTRA_INTENT.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("Confectionery News: " + headline, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Confectionery News: " + headline));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + mServer.getBaseUrl() + "getcontent/object?&id=2"));

		// the article handed on in a parcel, and handed on again from there, keeps its link, gallery and comments
		News handed = shown(pager);
		// Two round trips are made: the second parcels an object that was itself built from a
		// parcel, so a field the reader leaves unset would be lost there.
		for (int times = 0; times < 2; times++) {
			Parcel parcel = Parcel.obtain();
			handed.writeToParcel(parcel, 0);
			// The parcel is rewound to its start before reading, or the read would begin where the
			// write ended.
			parcel.setDataPosition(0);
			handed = News.CREATOR.createFromParcel(parcel);
			parcel.recycle();
		}
		assertEquals(mServer.getBaseUrl() + "getcontent/object?&id=2", handed.getURL());
		// Both lengths are joined in one string, so a failure shows the gallery and comment counts
		// together.
		assertEquals(shown(pager).getRelatedGallery().length + " " + shown(pager).getComments().length,
				handed.getRelatedGallery().length + " " + handed.getComments().length);
	}

	@Test
	public void bookmarksAreToggledFromTheArticleListedOnTheirPageAndDeletedThere() throws Exception {
		Activity main = AppTestSupport.mainScreen();
		Activity detail = AppTestSupport.open((ListView) main.findViewById(R.id.mylist), 0);
		AppTestSupport.select(detail, R.id.menu_bookmark);
		// The first pick bookmarks news 1 and the second removes it; the third leaves it
		// bookmarked for the bookmark page.
		assertTrue(DatabaseManager.getInstance().getNewsWithId(1).isBookmark());
		AppTestSupport.select(detail, R.id.menu_bookmark);
		assertFalse(DatabaseManager.getInstance().getNewsWithId(1).isBookmark());
		AppTestSupport.select(detail, R.id.menu_bookmark);
		detail.onBackPressed();

		// Opens the bookmark tab of the main screen, which lists saved articles in its own list.
		main.findViewById(R.id.RL_bookmark_cat).performClick();
		ListView saved = (ListView) main.findViewById(R.id.mylist_favorite);
		// The test waits until rows beyond the headers are laid out, because the delete icon is
		// found on a drawn row.
		AppTestSupport.waitUntil(() -> saved.getChildCount() > saved.getHeaderViewsCount());
		assertEquals(1, saved.getAdapter().getCount() - saved.getHeaderViewsCount());
		assertEquals(1, ((News) saved.getItemAtPosition(saved.getHeaderViewsCount())).getId());
		saved.getChildAt(saved.getHeaderViewsCount()).findViewById(R.id.image_view_suppr_fav).performClick();
		assertFalse(DatabaseManager.getInstance().getNewsWithId(1).isBookmark());
		// Deleting the only bookmark shows the empty-state container.
		assertEquals(View.VISIBLE, main.findViewById(R.id.container_no_bookmark).getVisibility());
	}

	@Test
	public void commentsAreListedAndOnePostedThroughTheFormIsListedOnceTheArticleIsFetchedAgainAndEachPostIsThankedOnce() throws Exception {
		Activity detail = AppTestSupport.open((ListView) AppTestSupport.mainScreen().findViewById(R.id.mylist), 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager_details_news);
		String headline = DatabaseManager.getInstance().getNewsWithId(1).getHeadline();
		// Splitting at "By " keeps what comes before the first byline, which is the first
		// comment's title.
		assertEquals("Good news\n", texts(page(pager, headline).findViewById(R.id.container_comments)).split("By ")[0]);

		// a malformed address is refused and not kept: the next form asks for name and address again
		AppTestSupport.select(detail, R.id.menu_comment);
		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) refused.findViewById(R.id.edit_text_name)).setText("Ann");
		((EditText) refused.findViewById(R.id.edit_text_email)).setText("ann@");
		((EditText) refused.findViewById(R.id.edit_text_titles_comment)).setText("A fine read");
		((EditText) refused.findViewById(R.id.edit_text_body_comment)).setText("Crisp and short.");
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The address "ann@" is refused with the warning toast.
		assertEquals(detail.getString(R.string.email_is_not_entered_correctly), ShadowToast.getTextOfLatestToast());
		refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.select(detail, R.id.menu_comment);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The refused address was not kept, so the new form shows the name and address fields
		// again.
		assertEquals(View.VISIBLE + " " + View.VISIBLE, form.findViewById(R.id.edit_text_name).getVisibility() + " " + form.findViewById(R.id.edit_text_email).getVisibility());
		((EditText) form.findViewById(R.id.edit_text_name)).setText("Ann");
		((EditText) form.findViewById(R.id.edit_text_email)).setText("ann@example.com");
		((EditText) form.findViewById(R.id.edit_text_body_comment)).setText("Crisp and short.");
		// The title is left empty on purpose, to check the mandatory-field warning.
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the empty title is refused with its warning, and the form stays open
		assertEquals(detail.getString(R.string.warning_all_fields_mandatory), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		((EditText) form.findViewById(R.id.edit_text_titles_comment)).setText("A fine read");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> detail.getString(R.string.warning_when_submitted_comment).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isShowing());

		// mainScreen opens a new main screen, so the article is fetched again and its comments now
		// include the post.
		Activity again = AppTestSupport.open((ListView) AppTestSupport.mainScreen().findViewById(R.id.mylist), 0);
		String comments = texts(page((ViewPager) again.findViewById(R.id.view_pager_details_news), headline).findViewById(R.id.container_comments));
		assertTrue(comments, comments.contains("A fine read\nBy Ann "));
		assertTrue(comments, comments.endsWith("Crisp and short.\n"));

		// a post from this second article screen: one "Thank you", none from the first screen
		int toasts = ShadowToast.shownToastCount();
		// A second form from the new screen; only title and body are filled, and the post still
		// succeeds below.
		AppTestSupport.select(again, R.id.menu_comment);
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) second.findViewById(R.id.edit_text_titles_comment)).setText("Once more");
		((EditText) second.findViewById(R.id.edit_text_body_comment)).setText("Still crisp.");
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		// settle lets any late toast, for example from the first article screen, appear before the
		// count is checked.
		AppTestSupport.settle();
		assertEquals(detail.getString(R.string.warning_when_submitted_comment), ShadowToast.getTextOfLatestToast());
		// Exactly one toast was added, so the first screen did not thank this post as well.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void relatedNewsAreFetchedWhenNotStoredAndOpenAndMediaOpenTheirPlayerOrGallery() throws Exception {
		Activity main = AppTestSupport.mainScreen();
		main.findViewById(R.id.RL_media_cat).performClick();
		ViewPager tabs = (ViewPager) main.findViewById(R.id.mainViewPager);
		// Page 2 of the main tabs holds the media list.
		ListView media = (ListView) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(2).getView().findViewById(R.id.mylist);
		AppTestSupport.waitUntil(() -> media.getAdapter() != null && media.getAdapter().getCount() >= 10);
		// the first one's related news: 17, which is not stored, and 18
		String related = DatabaseManager.getInstance().getNewsWithId(17).getHeadline();
		// Deleting news 17 leaves it unstored, so opening the related list must fetch it from the
		// server.
		DatabaseManager.getInstance().delete(DatabaseManager.getInstance().getNewsWithId(17));
		ViewPager pager = (ViewPager) AppTestSupport.open(media, 0).findViewById(R.id.view_pager_details_news);
		View page = page(pager, shown(pager).getHeadline());
		// The first child of the related container holds one row per related article.
		ViewGroup rows = (ViewGroup) ((ViewGroup) page.findViewById(R.id.container_related_news)).getChildAt(0);
		AppTestSupport.waitUntil(() -> texts(page.findViewById(R.id.container_related_news)).startsWith(related + "\n"));
		assertEquals(DatabaseManager.getInstance().getNewsWithId(18).getHeadline() + "\n", texts(rows.getChildAt(1)));
		// Only the missing article is read from the server; news 18 is served from the database.
		assertEquals(1, mServer.getReads(17));
		assertEquals(0, mServer.getReads(18));
		rows.getChildAt(0).performClick();
		assertEquals(related, shown((ViewPager) AppTestSupport.follow().findViewById(R.id.view_pager_details_news)).getHeadline());
		// the first related article is shown first, and so seen
		assertTrue(DatabaseManager.getInstance().getNewsWithId(17).isAlreadySeen());

		assertPlays(pager, 0, "video/mp4", "media/16.mp4");
		assertPlays(pager, 4, "audio/*", "media/20.mp3");
		// Index 8 of the media list is a gallery article.
		pager.setCurrentItem(8);
		assertEquals("gallery", shown(pager).getFormat());
		page(pager, shown(pager).getHeadline()).findViewById(R.id.layout_detail_news_picture).performClick();
		Activity gallery = AppTestSupport.follow();
		TextView caption = (TextView) gallery.findViewById(R.id.text_view_caption_gallery);
		TextView indicator = (TextView) gallery.findViewById(R.id.page_indicator);
		// The indicator and caption are joined so that one assertion checks both.
		assertEquals("1/3 Picture 1 of 3", indicator.getText() + " " + caption.getText());
		gallery.findViewById(R.id.gallery_next).performClick();
		// the second picture has no caption: none shows
		assertEquals("2/3 ", indicator.getText() + " " + caption.getText());
		assertEquals(View.GONE, gallery.findViewById(R.id.container_caption_gallery).getVisibility());
		gallery.findViewById(R.id.gallery_next).performClick();
		// The second tap goes past the last picture and leaves the gallery on 3/3.
		gallery.findViewById(R.id.gallery_next).performClick();
		assertEquals("3/3 Picture 3 of 3", indicator.getText() + " " + caption.getText());
		// the previous arrow
		((ViewGroup) gallery.findViewById(R.id.container_gallery_bar)).getChildAt(3).performClick();
		// The previous arrow is the fourth child of the bar.
		assertEquals("2/3", indicator.getText());
		// overlays hidden by a tap on the third picture and shown again on the second: no caption shows
		ViewPager pictures = (ViewPager) gallery.findViewById(R.id.view_pager_gallery);
		// A tap on the third picture hides the overlays and a tap on the second shows them again;
		// the caption stays hidden because the second picture has none.
		pictures.setCurrentItem(2);
		((GalleryActivity) gallery).onGalleryTapped();
		pictures.setCurrentItem(1);
		((GalleryActivity) gallery).onGalleryTapped();
		assertEquals(View.VISIBLE + " " + View.GONE, gallery.findViewById(R.id.container_gallery_bar).getVisibility() + " "
				+ gallery.findViewById(R.id.container_caption_gallery).getVisibility());
	}

	@Test
	public void aGalleryFetchedAgainThroughItsCategoryStillOpens() throws Exception {
		Activity main = AppTestSupport.mainScreen();
		// The test waits until article 24's three gallery pictures are stored before that article
		// is fetched again through its category.
		AppTestSupport.waitUntil(() -> DatabaseManager.getInstance().getGalleryForNews(DatabaseManager.getInstance().getNewsWithId(24)).size() == 3);
		main.findViewById(R.id.RL_categ_cat).performClick();
		ListView categories = (ListView) main.findViewById(R.id.list_view_categories);
		AppTestSupport.waitUntil(() -> categories.getCount() > categories.getHeaderViewsCount());
		// the first category, Chocolate: its eight articles newest first, the gallery 24 the last
		shadowOf(categories).performItemClick(categories.getHeaderViewsCount());
		// The category's list is created only after the tap, so the test waits for it to exist and
		// fill; its count includes header and footer views.
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.list_news_categ) != null && ((ListView) main.findViewById(R.id.list_news_categ)).getCount() > 8);
		// Index 7 is the last of the eight articles, gallery 24.
		ViewPager pager = (ViewPager) AppTestSupport.open((ListView) main.findViewById(R.id.list_news_categ), 7).findViewById(R.id.view_pager_details_news);
		assertEquals(24, shown(pager).getId());
		page(pager, shown(pager).getHeadline()).findViewById(R.id.layout_detail_news_picture).performClick();
		// The gallery opens at its first picture.
		assertEquals("1/3", ((TextView) AppTestSupport.follow().findViewById(R.id.page_indicator)).getText());
	}

	@Test
	public void anArticleScreenClosedWithinHalfASecondOfItsStartBuildsNoStoryAfterwards() throws Exception {
		ListView headlines = (ListView) AppTestSupport.mainScreen().findViewById(R.id.mylist);
		shadowOf(headlines).performItemClick(headlines.getHeaderViewsCount());
		Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The screen is set up and at once paused, stopped and destroyed, well within half a
		// second of its start.
		Robolectric.buildActivity(DetailNewsActivity.class, article).setup().pause().stop().destroy();
		// Idling one second runs all main-looper work due in that time; the test fails only if
		// that work throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Shows the article at index and taps its picture: the player intent of its media. */
	private void assertPlays(ViewPager pager, int index, String type, String file) {
		// The media list puts the article at this index on screen, and its picture is then tapped.
		pager.setCurrentItem(index);
		page(pager, shown(pager).getHeadline()).findViewById(R.id.layout_detail_news_picture).performClick();
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(type, player.getType());
		assertEquals(mServer.getBaseUrl() + file, player.getDataString());
	}

	/** The news the pager shows, as the activity itself finds it. */
	private static News shown(ViewPager pager) {
		// The adapter is asked for the item at the current position, and that fragment's news is
		// returned.
		return ((NewsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getNews();
	}

	/** The texts of the views in a view, one a line. */
	private static String texts(View view) {
		// A text view adds its own text and a newline; groups then add their children depth-first.
		StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** The pager's page that shows the headline. */
	private static View page(ViewPager pager, String headline) {
		// The pager's children are only the pages it has built, and their order need not follow
		// positions, so the page is found by its headline.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.news_headline_textview)).getText().toString().equals(headline)) {
				return pager.getChildAt(i);
			}
		}
		// The error names the headline when no built page shows it.
		throw new AssertionError(headline);
	}
}
