/*
 * Wraps each backend query in a Request built from the shared base URL, a path and GET parameters,
 * then starts it through WebServiceFactory with this singleton as the handler and a model class
 * for the result. Every query method returns its Request at once. When a request finishes, the
 * handler callbacks pass it and its result or error to every registered OnCallerResultListener.
 * Each listener must therefore compare the Request it receives with the ones it kept to tell its
 * own calls apart. Listeners are expected to register while visible and unregister afterwards, as
 * the news fragment does in onResume and onPause.
 */
package com.fensaro.confectionerynews.helper;

import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesWrapper;
import com.fensaro.confectionerynews.model.CommentResponses;
import com.fensaro.confectionerynews.model.MostPopularNews;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.model.PopularNewsWrapper;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;
import framework.androidapp.webservices.rest.RequestHandler;
import framework.androidapp.webservices.rest.WebServiceFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * contains the different queries available to the backend server and provides a callback mechanism to these queries
 */
public class Caller implements RequestHandler.RequestHandlerListener {
    private static final String TAG = "Caller";

    /**
     * A copy-on-write set ignores a listener added twice, and it iterates over a snapshot. A
     * listener that removes itself inside a callback therefore does not disturb the dispatch loop.
     */
    private Set<OnCallerResultListener> mListeners = new CopyOnWriteArraySet<OnCallerResultListener>();

    private Caller() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates the single instance lazily and only once, without explicit locking.
     */
    private static class CallerHolder {
        private static final Caller INSTANCE = new Caller();
    }

    public static Caller getInstance() {
        return CallerHolder.INSTANCE;
    }

    /**
     * Refusing to clone keeps getInstance the only way to reach a Caller.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        throw new CloneNotSupportedException();
    }


    public void addOnCallerResultListener(OnCallerResultListener listener) {
        mListeners.add(listener);
    }

    public void removeOnCallerResultListener(OnCallerResultListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onRequestCompleted(Request request, Object result) {
        // Every listener hears every completed request, not only its own, so each one filters by
        // comparing against the Request objects it stored.
        synchronized (mListeners) {

            for (OnCallerResultListener listener : mListeners) {
                listener.onCallResult(request, result);
            }
        }
    }

    /**
     * Errors fan out to all listeners the same way as results. Each listener decides from the
     * Request whether the failure concerns it.
     */
    @Override
    public void onRequestFailed(Request request, Exception ex) {
        synchronized (mListeners) {
            for (OnCallerResultListener listener : mListeners) {
                listener.onCallError(request, ex);
            }
        }
    }

    // Every edition uses the same base url
    private String getEditionTypeUrl(int indicator) {
        // The indicator is ignored, so every edition shares one base URL. The system property
        // "confectionerynews.server" points the app at another server.
        return System.getProperty("confectionerynews.server", "https://www.newsportal.example/");
    }


    /**
     * The result is parsed into a NewsWrapper, so listeners cast the result object to that class.
     */
    public Request getMainNews() {
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));

        JLogger.d(TAG, "url type : " + url_type);
        JLogger.d(TAG, getEditionTypeUrl(url_type));

        request.setLink("getcontent/subtree?");

        request.addGetParameter("parent","homepage");

        WebServiceFactory.getInstance().executeRequest(
                request, this, NewsWrapper.class);

        JLogger.d(TAG, request.getUrl() );
        return request;
    }

    /**
     * The value is sent unchanged as the offset parameter. The media fragment passes the count of
     * news already received, for example 35, rather than a page number.
     */
    public Request getMainNewsWithOffset(int pageNb) {
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/subtree?");

        request.addGetParameter("parent","homepage");
        request.addGetParameter("offset", Integer.toString(pageNb));

        WebServiceFactory.getInstance().executeRequest(
                request, this, NewsWrapper.class);

        JLogger.d(TAG, request.getUrl() );


        return request;
    }

    public Request getCategories() {
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/list?");

        request.addGetParameter("type", "categories");

        WebServiceFactory.getInstance().executeRequest(
                request, this, CategoriesWrapper.class);

        JLogger.d(TAG, request.getUrl() );
        return request;


    }


    /**
     * This call and the full variant below differ only in the extra mostpopularnews=full parameter
     * and in the class the response is parsed into.
     */
    public Request getMostPopularNews()
    {
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/list?");

        request.addGetParameter("type","mostpopularnews");

        WebServiceFactory.getInstance().executeRequest(request, this, MostPopularNews.class);
        return request;
    }

    public Request getAllMostPopularNews(){
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/list?");

        request.addGetParameter("type","mostpopularnews");
        request.addGetParameter("mostpopularnews","full");

        WebServiceFactory.getInstance().executeRequest(request, this, PopularNewsWrapper.class);
        return request;
    }

    /**
     * Here a single News is parsed, not a wrapper list.
     */
    public Request getNewsById(int id)
    {
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/object?");

        request.addGetParameter("id",Integer.toString(id));

        WebServiceFactory.getInstance().executeRequest(request, this, News.class);
        return request;
    }

    /**
     * Sends the same media query as getMediaNewsByOffset without an offset. The media fragment
     * uses it for a first load or a pull-to-refresh that replaces the whole list.
     */
    public Request getMediaNews(){
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/subtree?");

        request.addGetParameter("parent","homepage");
        request.addGetParameter("type", "news");
        request.addGetParameter("news", "multimedia");

        WebServiceFactory.getInstance().executeRequest(request, this, NewsWrapper.class);
        JLogger.d(TAG, request.getUrl());
        return request;
    }

    public Request getMediaNewsByOffset(int pageNb){
        int url_type = DataManager.getInstance().getPrefValue();
        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/subtree?");

        request.addGetParameter("parent","homepage");
        request.addGetParameter("type", "news");
        request.addGetParameter("news", "multimedia");
        request.addGetParameter("offset", Integer.toString(pageNb));

        WebServiceFactory.getInstance().executeRequest(request, this, NewsWrapper.class);

        JLogger.d(TAG, "GET MEDIA NEWS");
        JLogger.d(TAG,"GET MEDIA NEWS WITH OFFSET "+Integer.toString(pageNb));

        return request;
    }

    /**
     * The category id becomes the parent of the subtree, in place of the homepage.
     */
    public Request getNewsFromeCategories(int offset, int idCaterogie){

        int url_type = DataManager.getInstance().getPrefValue();

        Request request = new Request(getEditionTypeUrl(url_type));
        request.setLink("getcontent/subtree?");

        request.addGetParameter("parent",Integer.toString(idCaterogie));
        request.addGetParameter("offset", Integer.toString(offset));


        WebServiceFactory.getInstance().executeRequest(request, this, NewsWrapper.class);

        JLogger.d(TAG,"GET NEWS FROM CAT WITH OFFSET "+Integer.toString(offset));

        return request;

    }

    /**
     * Returns null, and sends nothing, when the news is null. Callers must handle a null Request.
     */
    public Request postComment(News news, String userName, String emailUser, String commentTitle, String content) {
        int url_type = DataManager.getInstance().getPrefValue();


        Request request;
        if (news != null) {
            request = new Request(getEditionTypeUrl(url_type));

            request.setLink("contribute/save-with-no-captcha?");


            String strCategorie = "";
            // Only the first ';'-separated category is used. For "12;40" the parent is "12", while
            // for ";40" or "" the result is empty and the fallback below applies.
            if (news.getStringCategories() != null)
                strCategorie = news.getStringCategories().split(";")[0];
            if (strCategorie.equals("")) {
                // The fallback uses the first category returned by getCategoriesOrderById, the one
                // with the lowest id.
                List<Categories> lCateg = DatabaseManager.getInstance().getCategoriesOrderById();
                strCategorie = Integer.toString(lCateg.get(0).getId());
            }

            try {
                request.addGetParameter("id", Integer.toString(news.getId()));     // id of the news
                request.addGetParameter("parent_id", strCategorie);              // id of the category

                // Each user-typed field is URL-encoded as UTF-8 before being added. UTF-8 is a
                // charset every Java platform must support, so the catch below is not expected to
                // run.
                String encodedTitle = URLEncoder.encode(commentTitle, "UTF-8");
                request.addGetParameter("comment_title", encodedTitle);          // title of the comment
                String encodedContent = URLEncoder.encode(content, "UTF-8");
                request.addGetParameter("comment_body",encodedContent);   // content body of the comment
                String encodedUserName = URLEncoder.encode(userName, "UTF-8");
                request.addGetParameter("user_name", encodedUserName);
                String encodedEmail = URLEncoder.encode(emailUser, "UTF-8");
                request.addGetParameter("user_email", encodedEmail);


            } catch (UnsupportedEncodingException e) {
                JLogger.w(TAG, e.toString());

            }
            JLogger.d(TAG,request.getUrl());
            WebServiceFactory.getInstance().executeRequest(
                    request, this, CommentResponses.class);
            JLogger.w(TAG,"comment request ");
        } else {
            JLogger.d(TAG,"comment requested but the news is null");
            request = null;
        }


        return request;

    }

    /**
     * The result object is an instance of the class passed to executeRequest for that request,
     * such as a NewsWrapper for the media queries.
     */
    public static interface OnCallerResultListener {
        public void onCallResult(Request request, Object ressult);

        public void onCallError(Request request, Exception ex);
    }


}
