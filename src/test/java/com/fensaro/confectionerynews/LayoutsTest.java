package com.fensaro.confectionerynews;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensaro.confectionerynews.activities.GalleryActivity;
import com.fensaro.confectionerynews.activities.MainActivity;
import com.fensaro.confectionerynews.activities.SaveUserDataActivity;
import com.fensaro.confectionerynews.activities.SelectedEditionActivity;
import com.fensaro.confectionerynews.activities.SettingsScreenActivity;
import com.fensaro.confectionerynews.activities.UserInformationActivity;
import com.fensaro.confectionerynews.views.PullToRefreshListView;
import com.smartadserver.android.library.SASBannerView;

import framework.androidapp.views.AsyncImageView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/** Each layout of the app, then each id its code looks up there (0: the root) with the class it casts to. */
	private static final Object[][] LAYOUTS = {
		{ R.layout.activity_main, R.id.mainViewPager, ViewPager.class,
			R.id.textview_headline, TextView.class, R.id.textview_popular, TextView.class, R.id.textview_multimedia, TextView.class,
			R.id.textview_favorites, TextView.class, R.id.textview_categories, TextView.class,
			R.id.RL_headline_cat, RelativeLayout.class, R.id.RL_popular_cat, RelativeLayout.class, R.id.RL_media_cat, RelativeLayout.class,
			R.id.RL_bookmark_cat, RelativeLayout.class, R.id.RL_categ_cat, RelativeLayout.class,
			R.id.logo_headline, ImageView.class, R.id.logo_popular, ImageView.class, R.id.logo_media, ImageView.class,
			R.id.logo_bookmark, ImageView.class, R.id.logo_categ, ImageView.class },
		{ R.layout.refresh_menuitem, 0, ImageView.class },
		{ R.layout.detail_news_view_pager, R.id.view_pager_details_news, ViewPager.class,
			R.id.image_view_prev_news, ImageView.class, R.id.image_view_next_news, ImageView.class },
		{ R.layout.detail_news, R.id.related_news_header, TextView.class, R.id.comments_cur_news, TextView.class,
			R.id.news_strap_textview, TextView.class, R.id.news_headline_textview, TextView.class,
			R.id.news_introduction_textview, TextView.class, R.id.news_author_date_textview, TextView.class,
			R.id.icon_detail_news_picture, ImageView.class, R.id.detail_news_picture, AsyncImageView.class,
			R.id.layout_detail_news_picture, RelativeLayout.class, R.id.containerBanner, LinearLayout.class,
			R.id.progress_bar_related_news_header, RelativeLayout.class, R.id.webview_container, FrameLayout.class,
			R.id.image_view_loader_detail_news_image, ProgressBar.class, R.id.head_banner_detail_news, View.class,
			R.id.container_comments, FrameLayout.class, R.id.container_related_news, FrameLayout.class, R.id.banner, SASBannerView.class },
		{ R.layout.activity_comments_screen, R.id.edit_text_titles_comment, EditText.class, R.id.edit_text_body_comment, EditText.class,
			R.id.edit_text_name, EditText.class, R.id.edit_text_email, EditText.class,
			R.id.textViewTitle, TextView.class, R.id.textViewAuthor, TextView.class, R.id.textViewIndicMail, TextView.class },
		{ R.layout.dialog_text_size, R.id.textViewSample, TextView.class, R.id.buttonMoreSize, View.class, R.id.buttonLessSize, View.class },
		{ R.layout.dialog_email, R.id.edittext_email, EditText.class },
		{ R.layout.activity_settings_screen, android.R.id.list, ListView.class },
		{ R.layout.activity_selected_edition, R.id.radio_button_edition, RadioGroup.class, R.id.americas_option, RadioButton.class,
			R.id.europe_option, RadioButton.class, R.id.asiapacific_option, RadioButton.class,
			R.id.selected_edition_information, TextView.class, R.id.picto_help_edition, ImageView.class },
		{ R.layout.activity_user_information, R.id.edit_text_username_user_info, EditText.class, R.id.edit_text_e_mail_user_info, EditText.class },
		{ R.layout.activity_save_user_data, R.id.edit_text_username_screen_settings, EditText.class,
			R.id.text_view_username_save_screen, TextView.class, R.id.headline_save_data, TextView.class },
		{ R.layout.screen_splashscreen_activity, R.id.progress_splash_screen, View.class },
		{ R.layout.activity_gallery, R.id.view_pager_gallery, ViewPager.class, R.id.text_view_caption_gallery, TextView.class,
			R.id.page_indicator, TextView.class, R.id.container_caption_gallery, ScrollView.class, R.id.container_gallery_bar, RelativeLayout.class },
		{ R.layout.activity_gallery_fragment, R.id.progress_bar_gallery_news, ProgressBar.class, R.id.gallery_async_img, AsyncImageView.class },
		{ R.layout.newslist_fragment, R.id.mylist, PullToRefreshListView.class, R.id.include_load_more_news, View.class },
		{ R.layout.newslist_favorite_fragment, R.id.mylist_favorite, ListView.class, R.id.container_no_bookmark, View.class },
		{ R.layout.screen_categories_fragment, 0, FrameLayout.class, R.id.categories_fragment, FrameLayout.class,
			R.id.list_view_categories, PullToRefreshListView.class, R.id.include_load_more_news, View.class },
		{ R.layout.screen_newslist_fragment, R.id.list_news_categ, PullToRefreshListView.class, R.id.include_load_more_news, View.class },
		{ R.layout.footer_header_list_news },
		{ R.layout.header_pub_listing, R.id.containerBanner, View.class, R.id.shadowBanner, View.class, R.id.banner, SASBannerView.class },
		{ R.layout.home_cell_listview, R.id.text_view_home_title, TextView.class, R.id.text_view_home_content, TextView.class,
			R.id.news_picture, AsyncImageView.class, R.id.layout_news_picture, View.class, R.id.alpha_relativelayout, View.class,
			R.id.image_view_media, ImageView.class },
		{ R.layout.home_cell_favorite, R.id.text_view_home_title, TextView.class, R.id.text_view_home_content, TextView.class,
			R.id.news_picture, AsyncImageView.class, R.id.layout_news_picture, View.class, R.id.alpha_relativelayout, View.class,
			R.id.image_view_media, ImageView.class, R.id.image_view_suppr_fav, View.class },
		{ R.layout.item_categories, R.id.item_categories_header, TextView.class, R.id.item_categories, TextView.class,
			R.id.container_header, View.class, R.id.imageViewLineBottom, View.class },
		{ R.layout.comments_container, R.id.comments_title, TextView.class, R.id.comments_information, TextView.class,
			R.id.comments_body, TextView.class },
		{ R.layout.related_news_container, R.id.related_news_title, TextView.class, R.id.dividerRelated, View.class },
		{ R.layout.pull_to_refresh_header, R.id.pull_to_refresh_text, TextView.class, R.id.pull_to_refresh_progress, View.class },
	};

	/** The activity each layout with android:onClick handlers is set on; the others (dialogs, rows) must have none. */
	private static final Map<Integer, Class<?>> HOSTS = new HashMap<Integer, Class<?>>();
	static {
		HOSTS.put(R.layout.activity_main, MainActivity.class);
		HOSTS.put(R.layout.activity_settings_screen, SettingsScreenActivity.class);
		HOSTS.put(R.layout.activity_selected_edition, SelectedEditionActivity.class);
		HOSTS.put(R.layout.activity_user_information, UserInformationActivity.class);
		HOSTS.put(R.layout.activity_save_user_data, SaveUserDataActivity.class);
		HOSTS.put(R.layout.activity_gallery, GalleryActivity.class);
	}

	@Test
	public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ConfectioneryNews);
		for (Object[] layout : LAYOUTS) {
			View root = LayoutInflater.from(context).inflate((Integer) layout[0], new FrameLayout(context), false);
			for (int i = 1; i < layout.length; i += 2) {
				int id = (Integer) layout[i];
				String where = context.getResources().getResourceEntryName((Integer) layout[0]) + "/"
						+ (id == 0 ? "root" : context.getResources().getResourceEntryName(id));
				assertTrue(where, ((Class<?>) layout[i + 1]).isInstance(id == 0 ? root : root.findViewById(id)));
			}
			assertOnClickHandlersExist(context, (Integer) layout[0]);
		}
	}

	private static void assertOnClickHandlersExist(Context context, int layout) throws Exception {
		XmlResourceParser parser = context.getResources().getLayout(layout);
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String handler = event == XmlPullParser.START_TAG
					? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "onClick") : null;
			if (handler != null) {
				String where = context.getResources().getResourceEntryName(layout) + " " + handler;
				assertNotNull(where, HOSTS.get(layout));
				HOSTS.get(layout).getMethod(handler, View.class); // NoSuchMethodException where the host lacks it
			}
		}
	}
}
