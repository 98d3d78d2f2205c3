/*
 * setUp opens the main screen and waits until article 1 is stored, because the comment test makes
 * it current and reads its comments. The first test covers the user-information screen. With no
 * current article, Done saves the details and closes. With one, an invalid email is rejected, and
 * a valid one opens a comment form filled with the saved details. That form posts comments and
 * reports a refusal. The second test covers SaveUserDataActivity, which edits the name by default
 * and the email when isUserName is false, and NewsListActivity showing the current list with the
 * Americas placeholder. Buttons are found by their place in the layout through the done and save
 * helpers, so layout changes break them.
 */
package com.fensaro.confectionerynews.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserScreensTest extends AppTestSupport.AppTest {
	/**
	 * The application's default shared preferences, the same store the screens write name and
	 * email to.
	 */
	private SharedPreferences mPreferences;

	@Before
	public void setUp() throws Exception {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// the news stored by a start
		AppTestSupport.openMainScreen();
		// The comment test and the stored-news list both rely on the news that this first start
		// saves.
		AppTestSupport.waitUntil(() -> DatabaseManager.getInstance().getNewsWithId(1) != null);
	}

	@Test
	public void userInformationIsSavedAndClosesOrOpensTheCommentFormOfTheCurrentArticleWhichPostsEachCommentAndReportsARefusal() throws Exception {
		// no article open: Done saves the details and closes the screen
		UserInformationActivity alone = (UserInformationActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class));
		((EditText) alone.findViewById(R.id.edit_text_username_user_info)).setText("Bea");
		((EditText) alone.findViewById(R.id.edit_text_e_mail_user_info)).setText("bea@example.com");
		done(alone);
		// With no current article, Done must finish the screen and open no dialog.
		assertTrue(alone.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("Bea bea@example.com", mPreferences.getString("prefUsername", null) + " " + mPreferences.getString("prefEmail", null));

		// the reader's article the current one
		DataManager.getInstance().setCurrentNews(DatabaseManager.getInstance().getNewsWithId(1));
		// A second screen, opened now that article 1 is the current news, so Done with valid
		// details opens the comment form.
		UserInformationActivity info = (UserInformationActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class));
		((EditText) info.findViewById(R.id.edit_text_username_user_info)).setText("Ann");
		((EditText) info.findViewById(R.id.edit_text_e_mail_user_info)).setText("ann@");
		done(info);
		assertEquals(info.getString(R.string.warning_email_not_valide), ShadowToast.getTextOfLatestToast());
		// The invalid attempt still saved the name and opened no form.
		assertEquals("Ann", mPreferences.getString("prefUsername", null));
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) info.findViewById(R.id.edit_text_e_mail_user_info)).setText("ann@example.com");
		done(info);

		CommentsDialog form = (CommentsDialog) ShadowDialog.getLatestDialog();
		// The email field is hidden but still filled in, as the next check reads its text.
		assertEquals(View.GONE, form.findViewById(R.id.edit_text_email).getVisibility());
		assertEquals("Ann ann@example.com", ((TextView) form.findViewById(R.id.edit_text_name)).getText() + " "
				+ ((TextView) form.findViewById(R.id.edit_text_email)).getText());
		((EditText) form.findViewById(R.id.edit_text_body_comment)).setText("Crisp and short.");
		// Send is pressed until the comment goes: one pressed while the last post is in flight is refused
		for (String title : new String[] { "A fine read", "And a second one" }) {
			((EditText) form.findViewById(R.id.edit_text_titles_comment)).setText(title);
			// waitUntil re-evaluates this condition. Each evaluation presses Send, and because &&
			// short-circuits, the title is checked only when the press ran a listener. Presses
			// stop once the last comment on the server has this title.
			AppTestSupport.waitUntil(() -> send(form) && title.equals(lastComment().get("title")));
			assertEquals("Ann", lastComment().get("user_name"));
		}
		// a blank title passes the form but the server refuses it
		((EditText) form.findViewById(R.id.edit_text_titles_comment)).setText(" ");
		// The same loop for a blank title, ending when the refusal toast appears. The form must
		// then still be open.
		AppTestSupport.waitUntil(() -> send(form) && info.getString(R.string.comment_could_not_be_posted).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isShowing());
		// Cancel is the only way the form closes here, and the wait confirms it does.
		form.getButton(CommentsDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitUntil(() -> !form.isShowing());
	}

	@Test
	public void saveUserDataEditsTheNameOrTheEmailAndNewsListShowsStoredNewsWithTheEditionsPlaceholder() throws Exception {
		SaveUserDataActivity name = (SaveUserDataActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SaveUserDataActivity.class));
		// Opened without extras, the screen asks for the username.
		assertEquals("Enter your Username :", ((TextView) name.findViewById(R.id.text_view_username_save_screen)).getText());
		((EditText) name.findViewById(R.id.edit_text_username_screen_settings)).setText("Bob");
		save(name);
		assertTrue(name.isFinishing());
		// isUserName false switches the same screen to email entry.
		SaveUserDataActivity email = (SaveUserDataActivity) AppTestSupport.launch(
				new Intent(RuntimeEnvironment.getApplication(), SaveUserDataActivity.class).putExtra("isUserName", false));
		((EditText) email.findViewById(R.id.edit_text_username_screen_settings)).setText("bob@");
		save(email);
		// An invalid email keeps the screen open, so the next Save retries on the same activity.
		assertFalse(email.isFinishing());
		((EditText) email.findViewById(R.id.edit_text_username_screen_settings)).setText("bob@example.com");
		save(email);
		assertEquals("Bob bob@example.com", mPreferences.getString("prefUsername", null) + " " + mPreferences.getString("prefEmail", null));

		// a reader of the Americas edition
		RuntimeEnvironment.getApplication().getSharedPreferences("edition", 0).edit().putInt("curEdition", 1).commit();
		// At most 20 stored news, ordered by publication date, become the current list. The list
		// must show exactly 20 rows, so the start in setUp has to have stored at least 20.
		List<News> stored = DatabaseManager.getInstance().getAllNewsSortedByPublicationDate(20);
		DataManager.getInstance().setCurrentNewsList(stored);
		Activity list = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
		ListView news = (ListView) list.findViewById(R.id.list_news_categ);
		assertEquals(20, news.getAdapter().getCount() - news.getHeaderViewsCount());
		// The list keeps the stored order: the first row after the headers is the first stored
		// item.
		assertEquals(stored.get(0), news.getItemAtPosition(news.getHeaderViewsCount()));
		// With curEdition set to 1, the list screen records the USA placeholder drawable under
		// CATEGORIE_PLACEHOLDER.
		assertEquals(R.drawable.place_holder_liste_news_usa, list.getSharedPreferences("edition", 0).getInt("CATEGORIE_PLACEHOLDER", -1));
	}

	/** Taps Done, the second button below the user-information fields. */
	private static void done(Activity info) {
		((ViewGroup) ((ViewGroup) info.findViewById(R.id.edit_text_username_user_info).getParent()).getChildAt(2)).getChildAt(1).performClick();
	}

	/** Taps Save, the button below the field. */
	private static void save(Activity screen) {
		// The field's parent holds the form, and Save is its last child.
		ViewGroup form = (ViewGroup) screen.findViewById(R.id.edit_text_username_screen_settings).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	private static boolean send(CommentsDialog form) {
		// performClick returns true only when a click listener ran, which the comment loop uses as
		// "a send happened".
		return form.getButton(CommentsDialog.BUTTON_POSITIVE).performClick();
	}

	/** The last comment the news stand-in holds for article 1. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> lastComment() throws Exception {
		// Fetches article 1 as JSON from mServer with Jackson and reads its "comments" array as a
		// list of maps. An article with no comments makes get(-1) throw.
		List<Map<String, Object>> comments = (List<Map<String, Object>>) new ObjectMapper()
				.readValue(new URL(mServer.getBaseUrl() + "getcontent/object?&id=1"), Map.class).get("comments");
		return comments.get(comments.size() - 1);
	}
}
