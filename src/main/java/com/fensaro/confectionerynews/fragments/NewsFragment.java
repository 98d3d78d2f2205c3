/*
 * Shows one news item in detail: headline, strap, author and date, introduction, picture with a
 * media icon, the story in a WebView, comments, related news and a banner ad. onCreateView fills
 * the fixed parts from the News and from DatabaseManager, then posts a delayed runnable that
 * builds the story WebView. Related news missing from the database are requested through the
 * shared Caller, and onCallResult and onCallError count the answers until the related list can be
 * rebuilt. DataManager holds shared state: the current list and index are captured at creation and
 * put back on each resume, because opening a related news replaces them.
 */
package com.fensaro.confectionerynews.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.WRBMApplication;
import com.fensaro.confectionerynews.activities.DetailNewsActivity;
import com.fensaro.confectionerynews.activities.GalleryActivity;
import com.fensaro.confectionerynews.helper.BannerHandlerNews;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.utils.Utils;
import com.fensaro.confectionerynews.viewHolders.CommentsViewHolder;
import com.fensaro.confectionerynews.viewHolders.RelatedNewsViewHolder;

import framework.androidapp.Log.JLogger;
import framework.androidapp.adapter.AdvancedListAdapter;
import framework.androidapp.views.AsyncImageView;
import framework.androidapp.webservices.rest.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * News fragment class, displays a detail news.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment implements Utils.OnViewClickedListener,
        Caller.OnCallerResultListener, View.OnClickListener, AsyncImageView.OnFinishLoadingListener {

    private static final String TAG = "NewsFragment";

    /**
     * The news this fragment displays; every UI value and every related id comes from it.
     */
    private News mNews;
    /**
     * Last related news received from the Caller, kept only until it is saved.
     */
    private News mParticularNews;
    // News UI.
    private AsyncImageView mAsyncImageView;
    private TextView mStrapHeadline, mNewsHeadline, mNewsIntroduction, mRelatedNewsHeadLine, mAuthorDateHeadline, mCommentsHeadLine;
    private WebView mWebView;
    private RelativeLayout mImageViewRL;
    private ImageView mPictureIcon;
    private StringBuilder mNewsTextHTML;
    private Request mParticularNewsRequest;
    /**
     * Requests this fragment started for missing related news; an answer counts only if its
     * request can be removed from here, so a repeated or foreign answer is never counted.
     */
    private List<Request> mRelatedRequests = new ArrayList<Request>();
    /**
     * mNbRelatedToLoad is how many related requests were started and mNbLoadNews how many have
     * answered, successfully or not.
     */
    private int mNbRelatedToLoad, mNbLoadNews, mNewsPositionInList;
    private String[] mRelatedIdString;
    private List<News> mRelatedNewsList;
    private List<Comments> mCommentsList;
    private FrameLayout mRelatedNewsContainer, mCommentsContainer;
    private LinearLayout mContainerSmartAd;

    /**
     * Snapshot of DataManager's current list and index taken in onCreateView, restored in onResume
     * after a related news has replaced them.
     */
    private List<News> mCurrentListNews;
    private int mCurrentIndexNews;
    private RelativeLayout mProgresseBarRelatednews;

    // Webview properties.
    private FrameLayout mWebviewContainer;
    private View mView;
    /**
     * Base text size from DataManager; each text gets it plus its own offset, so one setting
     * scales them all.
     */
    private int mTextSize;
    private Context mContext;
    private ProgressBar mLoader;
    private ObjectAnimator mAnimation;
    private Handler mHandler = new Handler();

    private SASAdView.AdResponseHandler mBannerResponseHandler;
    private SASBannerView mBannerView;

    /**
     * Constructor of the fragment.
     * @param news The news to display
     * @param positionNews The position of the news in the list
     */
    public NewsFragment(News news, int positionNews) {
        // The position argument is stored, but no shown method reads it.
        mNews = news;
        mNewsPositionInList = positionNews;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        JLogger.d(TAG, "ON CREATE NEWS FRAGMENT");
        mView = inflater.inflate(R.layout.detail_news, container, false);
        mNbRelatedToLoad = 0;
        mNbLoadNews = 0;
        // Initialization of UI information.
        mRelatedNewsHeadLine = (TextView) mView.findViewById(R.id.related_news_header);
        mCommentsHeadLine = (TextView) mView.findViewById(R.id.comments_cur_news);
        mStrapHeadline = (TextView) mView.findViewById(R.id.news_strap_textview);
        mNewsHeadline = (TextView) mView.findViewById(R.id.news_headline_textview);
        mNewsIntroduction = (TextView) mView.findViewById(R.id.news_introduction_textview);
        mAuthorDateHeadline = (TextView) mView.findViewById(R.id.news_author_date_textview);
        mPictureIcon = (ImageView) mView.findViewById(R.id.icon_detail_news_picture);
        mAsyncImageView = (AsyncImageView) mView.findViewById(R.id.detail_news_picture);
        mImageViewRL = (RelativeLayout) mView.findViewById(R.id.layout_detail_news_picture);
        mContainerSmartAd = (LinearLayout)mView.findViewById(R.id.containerBanner);
        mProgresseBarRelatednews = (RelativeLayout)mView.findViewById(R.id.progress_bar_related_news_header);
        mWebviewContainer = (FrameLayout) mView.findViewById(R.id.webview_container);
        mLoader = (ProgressBar) mView.findViewById(R.id.image_view_loader_detail_news_image);
        // The header banner view stays hidden here and is handed to BannerHandlerNews in
        // initBannerView.
        mView.findViewById(R.id.head_banner_detail_news).setVisibility(View.GONE);
        mContext = getActivity();
        mCurrentListNews = DataManager.getInstance().getCurrentNewsList();
        mCurrentIndexNews = DataManager.getInstance().getCurrentIndex();
        mTextSize = DataManager.getInstance().getTextSize();

        // Registered before createRelatedNews below, so answers to the requests it starts reach
        // onCallResult.
        Caller.getInstance().addOnCallerResultListener(this);
        // Initialization of the comments container.
        mCommentsContainer = (FrameLayout) mView.findViewById(R.id.container_comments);
        createCommentsLayout();
        mProgresseBarRelatednews.setVisibility(View.GONE);
        // Related news are built only when DataManager allows it and the news lists at least one
        // related id; onViewClicked turns the flag off before opening a related news.
        if (DataManager.getInstance().isDisplayRelatedNews()
                && mNews.getStringRelatedNews() != null && mNews.getStringRelatedNews().length() > 0)
            createRelatedNews(mView);

        // Loads texts to UI elements.
        mNewsHeadline.setText(mNews.getHeadline());
        mNewsHeadline.setTextSize(mTextSize + 20);
        mNewsHeadline.setTypeface(WRBMApplication.ARIAL_BOLD);
        // getStrap must not be null here; an empty strap hides its view instead of leaving a blank
        // line.
        if (mNews.getStrap().length()!=0){
            mStrapHeadline.setText(mNews.getStrap().toUpperCase(Locale.getDefault()));
            mStrapHeadline.setTextSize(mTextSize + 15);
            mStrapHeadline.setVisibility(View.VISIBLE);
        }else
            mStrapHeadline.setVisibility(View.GONE);

        Calendar cal = Calendar.getInstance();
        // The modification date is in seconds and Calendar wants milliseconds; with the US locale
        // and "d-MMMM-yyyy" the line reads "By <author>, <day>-<full English month>-<year>".
        long time = (long)mNews.getModificationDate()* 1000;
        cal.setTimeInMillis(time);
        String format = "d-MMMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        StringBuilder tmpAuthorDate = new StringBuilder("By ");
        tmpAuthorDate.append(mNews.getAuthor()).append(", ").append(sdf.format(cal.getTime()));
        mAuthorDateHeadline.setText(tmpAuthorDate.toString());
        mAuthorDateHeadline.setTextSize(mTextSize+14);
        mAuthorDateHeadline.setTypeface(WRBMApplication.ARIAL);
        // The introduction is HTML, shown as text as in the lists.
        mNewsIntroduction.setText(Html.fromHtml(mNews.getIntroduction()).toString());
        mNewsIntroduction.setTextSize(mTextSize+15);
        mNewsIntroduction.setTypeface(WRBMApplication.ARIAL_BOLD);

        // Loads the image news.
        SharedPreferences preferences = getActivity().getSharedPreferences("edition", Context.MODE_PRIVATE);
        // The placeholder drawable id is read from the "edition" preferences and is -1 when the
        // key was never stored.
        int placeholder = preferences.getInt("CATEGORIE_SMALL_PLACEHOLDER", -1);

        mAsyncImageView.setOnFinishLoadingListener(this);
        // The picture block is shown when there is an image or the format is not "text", but the
        // check below hides it again unless the image is a non-empty string; getFormat must not be
        // null.
        if (mNews.getImage() != null || !mNews.getFormat().equals("text")) {
            mImageViewRL.setVisibility(View.VISIBLE);
            if (mNews.getImage() != null && !mNews.getImage().equals("")) {
                mAsyncImageView.load(mNews.getImage(), placeholder, false);
            }
            else{
                mAsyncImageView.setImageDrawable(mContext.getResources().getDrawable(placeholder));
                mLoader.setVisibility(View.GONE);
            }
            mImageViewRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedia();
                }
            });

            // Analytics views are sent only inside this block, as "/News_<kind>/<headline>"; a
            // format that is none of audio, gallery or video keeps the video icon and sends no
            // view.
            EasyTracker.getInstance().activityStart(getActivity());
            if (!mNews.getFormat().equals("text")) {
                mPictureIcon.setVisibility(View.VISIBLE);
                int idpicto = R.drawable.picto_video_detail_news;

                if (mNews.getFormat().equals("audio")) {

                    EasyTracker.getTracker().sendView("/News_Audio/" + mNews.getHeadline());
                    idpicto = R.drawable.picto_audio_detail_news;
                } else if (mNews.getFormat().equals("gallery")) {

                    EasyTracker.getTracker().sendView("/News_Gallery/" + mNews.getHeadline());
                    idpicto = R.drawable.picto_photo_detail_news;
                } else if (mNews.getFormat().equals("video")) {

                    EasyTracker.getTracker().sendView("/News_Video/" + mNews.getHeadline());
                }
                mPictureIcon.setImageResource(idpicto);
            } else {

                EasyTracker.getTracker().sendView("/News_Text/" + mNews.getHeadline());
                mPictureIcon.setVisibility(View.GONE);
            }
        }
        // This overrides the block above: a null or empty image hides the picture layout, so a
        // "video" news without an image sends its view but shows no picture.
        if (mNews != null){
            if (mNews.getImage() != null){
                if (mNews.getImage().equals("")){
                    mImageViewRL.setVisibility(View.GONE);
                }
            }else{
                mImageViewRL.setVisibility(View.GONE);
            }
        }

        // Loads the news story into a new webview after a short delay.
        // The story WebView is built 500 ms after the view is returned, unless the fragment is
        // destroyed first. The handler posts to the thread that created the fragment, and the
        // runnable replaces whatever WebView the container already holds.
        mHandler.postDelayed(reLoadWebViewToSize, 500);
        return mView;
    }

    /**
     * Opens the media of the news (video, audio or gallery).
     */
    private void openMedia() {
        // A news without a file (a gallery, or a picture alone) reads as an empty file name.
        String url = mNews.getFile() != null ? mNews.getFile() : "";
        // The media type is chosen from the file suffix, and the check is case-sensitive:
        // "clip.3gp" opens as video/3gp, while "clip.MP4" matches no branch and, unless the format
        // is "gallery", nothing happens.
        if (url.endsWith(".mp4")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            EasyTracker.getTracker().sendEvent(
                    getActivity().getString(R.string.mobile_app_action),
                    "Play_Video",
                    mNews.getHeadline(),
                    null);
            startActivity(intent);
        } else if (url.endsWith(".3gp")) {
            Uri uri = Uri.parse(url);
            JLogger.d("debugmedia", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/3gp");
            EasyTracker.getTracker().sendEvent(
                    getActivity().getString(R.string.mobile_app_action),
                    "Play_Video",
                    mNews.getHeadline(),
                    null);
            startActivity(intent);
        } else if (url.endsWith(".mp3")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "audio/*");
            EasyTracker.getTracker().sendEvent(
                    getActivity().getString(R.string.mobile_app_action),
                    "Play_Audio",
                    mNews.getHeadline(),
                    null);
            startActivity(intent);
        } else if (mNews.getFormat().equals("gallery")) {
            DataManager.getInstance().setCurrentNews(mNews);
            EasyTracker.getTracker().sendEvent(
                    getActivity().getString(R.string.mobile_app_action),
                    "Play_Gallery",
                    mNews.getHeadline(),
                    null);
            clickOnGallery();
        }
    }

    /**
     * Method to create the related news layout
     * @param v
     */
    private void createRelatedNews(View v) {
        // Runs from onCreateView when allowed and again on every resume, so each return to the
        // fragment restarts the related fetch and reloads the banner.
        mRelatedNewsContainer = (FrameLayout) v.findViewById(R.id.container_related_news);
        mProgresseBarRelatednews.setVisibility(View.GONE);
        if (mNews.getStringRelatedNews() != null) {
            // For example "12;;34" gives "12", "", "34"; the empty piece is skipped below, and
            // each non-empty piece must be a decimal integer or parseInt throws
            // NumberFormatException.
            mRelatedIdString = mNews.getStringRelatedNews().split(";");
            // The list is first built from what the database already holds, and is rebuilt by
            // requestsFinish once the missing ids arrive.
            createRealatedLayout();
            // Related news not stored yet are fetched, and the list is built again once each has
            // answered. Answers to an earlier call (lost while paused) no longer count.
            mRelatedRequests.clear();
            mNbRelatedToLoad = mNbLoadNews = 0;
            // With ids 3, 7 and 9 and only 3 stored, two requests start, mNbRelatedToLoad becomes
            // 2 and the progress bar shows until both answer.
            for (String id : mRelatedIdString) {
                if (id.length() > 0 && !DatabaseManager.getInstance().isNewsInDb(Integer.parseInt(id))) {
                    mNbRelatedToLoad++;
                    mRelatedRequests.add(Caller.getInstance().getNewsById(Integer.parseInt(id)));
                    mProgresseBarRelatednews.setVisibility(View.VISIBLE);
                }
            }
        }
        // The banner is initialised and loaded only with a network connection; otherwise
        // mBannerView stays unset, which onDestroy checks for.
        if (Utils.isNetworkAvailable(getActivity())){
            mContainerSmartAd.setVisibility(View.VISIBLE);
            initBannerView();
            loadBannerAd();
        }
        else
            mContainerSmartAd.setVisibility(View.GONE);
    }

    /**
     * Method to click on a button to display the gallery of the news.
     */
    private void clickOnGallery() {
        // The gallery screen opens only when the database has at least one gallery entry for this
        // news; otherwise a short toast is shown.
        if(DatabaseManager.getInstance().getGalleryForNews(mNews).size()>0) {
            Intent i = new Intent(mContext, GalleryActivity.class);
            startActivity(i);
        }else
            Toast.makeText(getActivity(), "Empty gallery.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to handle when a user click on a related news to display it.
     * @param index the related news position index.
     */
    public void onViewClicked(int index){
        // The opened detail screen will not show its own related news, and its list becomes this
        // related list at the clicked index; this fragment's onResume puts the previous list back
        // on return.
        DataManager.getInstance().setDisplayRelatedNews(false);
        DataManager.getInstance().setCurrentNewsList(mRelatedNewsList);
        DataManager.getInstance().setCurrentIndex(index);
        startActivity(new Intent(getActivity(), DetailNewsActivity.class));
    }

    /**
     * Creating the related news layout.
     */
    private void createRealatedLayout() {
        // Only related news found in the database are listed, so a missing id simply has no row
        // until its fetch saves it.
        mRelatedNewsList = DatabaseManager.getInstance().getRelatedNewsFromArray(mRelatedIdString);

        if (mRelatedNewsList != null && mRelatedNewsList.size()!=0) {
            mRelatedNewsHeadLine.setVisibility(View.VISIBLE);
            mRelatedNewsHeadLine.setTypeface(WRBMApplication.ARIAL_BOLD);
            mProgresseBarRelatednews.setVisibility(View.GONE);
            AdvancedListAdapter<News> adapter = new AdvancedListAdapter<News>(getActivity(), R.layout.related_news_container, RelatedNewsViewHolder.class, mRelatedNewsList);
            LinearLayout linearLayout = Utils.createLinearLayout(adapter, mContext, this, true);
            // Clearing first lets requestsFinish and each resume replace the list instead of
            // stacking copies.
            mRelatedNewsContainer.removeAllViews();
            mRelatedNewsContainer.addView(linearLayout);
        }
    }

    /**
     * Creating the comments layout.
     */
    private void createCommentsLayout() {
        // Called once per inflated view, so the comments are added without clearing the container;
        // nothing is shown when there are no comments.
        mCommentsList = DatabaseManager.getInstance().getCommentsFromNews(mNews.getId());
        if (mCommentsList != null && mCommentsList.size()!=0) {
            mCommentsHeadLine.setVisibility(View.VISIBLE);
            mCommentsHeadLine.setTypeface(WRBMApplication.ARIAL_BOLD);
            AdvancedListAdapter<Comments> adapter = new AdvancedListAdapter<Comments>(getActivity(), R.layout.comments_container, CommentsViewHolder.class, mCommentsList);
            LinearLayout linearLayout = Utils.createLinearLayout(adapter, mContext, this, false);
            mCommentsContainer.addView(linearLayout);
        }
    }


    /**
     * The related layout is rebuilt only when the number of finished requests equals the number
     * expected. Both successes and failures count as finished. Both counters are reset to 0 in
     * onCreateView and before each fetch of the missing related news.
     */
    private void requestsFinish() {
        // When nothing had to be fetched both counters are 0, so any error callback rebuilds the
        // list from the database right away.
        if (mNbRelatedToLoad == mNbLoadNews) {
            mProgresseBarRelatednews.setVisibility(View.GONE);
            createRealatedLayout();
        }
    }

    @Override
    public void onCallResult(Request request, Object result) {
        // Null results, non-News results and answers to requests this fragment did not start are
        // all ignored.
        if (result != null && result instanceof News && mRelatedRequests.remove(request)){
            mParticularNews = (News)result;
            mNbLoadNews++;
            // Only news whose id is one of this news's related ids is saved to the database.
            if(mNews.getStringRelatedNews() != null && Arrays.asList(mNews.getStringRelatedNews().split(";")).contains(Integer.toString(mParticularNews.getId())))
                DatabaseManager.getInstance().save(mParticularNews);
            requestsFinish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts hidden; a resume that has to fetch related news shows it again.
        mProgresseBarRelatednews.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Caller answers that arrive while paused are not received; onResume clears the pending
        // list and starts the fetch again.
        Caller.getInstance().removeOnCallerResultListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the list and index that onViewClicked set for a related news, so DataManager
        // again matches this screen.
        DataManager.getInstance().setCurrentNewsList(mCurrentListNews);
        DataManager.getInstance().setCurrentIndex(mCurrentIndexNews);
        createRelatedNews(mView);
        Caller.getInstance().addOnCallerResultListener(this);
    }

    @Override
    public void onCallError(Request request, Exception e) {
        // Only a failure of a related news request advances the counter. Errors from other
        // requests still run the completion check, but they cannot change its outcome.
        if (mRelatedRequests.remove(request)) {
            mNbLoadNews++;
            Log.w(TAG, e);
            JLogger.w(TAG, request.getUrl());
        }
        requestsFinish();
    }

    public WebView createWebView() {
        // Create the webview element.
        WebView wv = new WebView(getActivity());

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wv.setLayoutParams(lParams);
        // The WebView starts with an empty page, which loadWebViewWithNews replaces with the
        // story.
        wv.loadDataWithBaseURL(null, "<html>\t<head></head><body></body></html>", "text/html", "UTF-8", null);
        return wv;
    }

    private void loadWebViewWithNews(WebView webView, int taille_text_story) {

        // Creating the html body string to display the main text of the news.
        mNewsTextHTML = new StringBuilder("<head>");
        mNewsTextHTML.append("</head><body>");
        // The size is given in points, for example a base text size of 4 gives 15pt from
        // reLoadWebViewToSize.
        mNewsTextHTML.append("<div class = 'story' style ='font-size:" + taille_text_story + "pt'>");
        // Append the text of the news so that it is formatted for HTML displaying.
        mNewsTextHTML.append(mNews.getStory());
        mNewsTextHTML.append("</div>");
        mNewsTextHTML.append("</p><br/>");
        mNewsTextHTML.append("</body>");

        String bodyNews = mNewsTextHTML.toString();
        // With a null base URL the story's relative links and images have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, bodyNews, "text/html", "UTF-8", null);
    }


    /**
     * Reload the webview with the news to fit the current text size.
     */
    private Runnable reLoadWebViewToSize = new Runnable() {
        public void run() {
            // Each run builds a new WebView and replaces whatever the container held, so the story
            // always uses the current mTextSize.
            mWebView = createWebView();
            mWebviewContainer.removeAllViews();
            mWebviewContainer.addView(mWebView);
            loadWebViewWithNews(mWebView, mTextSize + 11);
        }
    };

    /**
     * Creating the banner view.
     */
    private void initBannerView() {

        mBannerView = (SASBannerView) mView.findViewById(R.id.banner);
        Context context = getActivity();
        BannerHandlerNews bannerHandler = new BannerHandlerNews();
        // The response handler built here is what loadBannerAd passes in, so this must run first,
        // as createRelatedNews does.
        mBannerResponseHandler = bannerHandler.initBannerView(context, mBannerView, mView.findViewById(R.id.head_banner_detail_news));
    }

    /**
     * Load a banner ad with Smart AdServer.
     */
    private void loadBannerAd() {
        // Site, page and format ids come from Constants; the answer goes to the handler from
        // initBannerView.
        mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
    }

    @Override
    public void onDestroy() {
        // Null when the network was absent at every call of createRelatedNews.
        if (mBannerView != null)
            mBannerView.onDestroy();
        // A story still waiting to be built would need the activity, gone by then.
        mHandler.removeCallbacks(reLoadWebViewToSize);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFinishLoading(String url) {
        // mAnimation is not set anywhere in this class, so only the loader is hidden in practice.
        if(mAnimation != null)
            mAnimation.cancel();
        // Called when the picture finishes loading; the placeholder branch in onCreateView hides
        // the loader itself, since no load runs there.
        mLoader.setVisibility(View.GONE);
    }

    public News getNews(){
        return mNews;
    }
}
