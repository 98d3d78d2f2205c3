/*
 * Lists categories from every category type in a pull-to-refresh list, with each category tagged
 * by its type's name. The first list comes from the type array cached in DataManager, or else from
 * the database. It fetches from Caller when that list is empty and a network is present. Caller
 * replies arrive while the fragment is registered; a reply to this fragment's own request replaces
 * the list, caches the array, and stores it in the background. Item taps go to the host activity.
 */
package com.fensaro.confectionerynews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.asyncTask.AsyncPutCategoriesInBase;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.Refreshable;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesType;
import com.fensaro.confectionerynews.model.CategoriesWrapper;
import com.fensaro.confectionerynews.utils.Utils;
import com.fensaro.confectionerynews.viewHolders.CategoriesViewHolder;
import com.fensaro.confectionerynews.views.PullToRefreshListView;

import framework.androidapp.Log.JLogger;
import framework.androidapp.adapter.AdvancedListAdapter;
import framework.androidapp.webservices.rest.Request;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment implements AdapterView.OnItemClickListener, Caller.OnCallerResultListener,
        PullToRefreshListView.OnRefreshListener, Refreshable {

    private static final String TAG = "CategoriesFragment";

    private PullToRefreshListView mPullToRefreshListView;

    private AdvancedListAdapter<Categories> mAdapter;

    private List<Categories> mCategories;

    private Request mCategoriesRequest;

    private View mViewLoading;

    private OnCategorieClickListener mOnCategorieClickListener;

    private CategoriesType[] mArray;

    public interface OnCategorieClickListener {

        public abstract void OnCategorieClick(Categories cat);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the cast fails, the error is only
            // logged, and the listener stays null.
            mOnCategorieClickListener = (OnCategorieClickListener) activity;
        } catch(ClassCastException e) {
            JLogger.d(TAG, "Your activity must implements OnCategoryClickListener !");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.screen_categories_fragment, container, false);

        mViewLoading = v.findViewById(R.id.include_load_more_news);

        mPullToRefreshListView = (PullToRefreshListView)v.findViewById(R.id.list_view_categories);

        mArray = DataManager.getInstance().getCategoryTypeArray();

        mCategories = new ArrayList<Categories>();


        // The cached array is flattened type by type, and each category gets its type's name set
        // before it is added.
        if(mArray!= null) {

            for (CategoriesType categoriesType : mArray)
            {

                for(Categories items : categoriesType.getCategoriesList()) {
                    items.setType(categoriesType.getName());
                    mCategories.add(items);
                }
            }

        }

        else {

            // Without a cached array, the categories come from the database in its order.
            mCategories = DatabaseManager.getInstance().getCategoriesOrderByNumberInWebServices();

            mArray = new CategoriesType[0];

            DatabaseManager.getInstance().getAllCategoriesType().toArray(mArray);
        }

        // The adapter keeps this list object, so onCallResult refills it in place rather than
        // replacing it.
        mAdapter = new AdvancedListAdapter<Categories>(getActivity(), R.layout.item_categories, CategoriesViewHolder.class, mCategories, mCategories);

        // Add adapter and set listener
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        // Registration is repeated in onResume and removed in onPause, so replies only arrive
        // while the fragment is active.
        Caller.getInstance().addOnCallerResultListener(this);

        DataManager.getInstance().setCurrentSection(null);

        // Fetches only when nothing is available locally and a network is present; the loading
        // view stays visible until a matching reply or its failure.
        if(mCategories.size() == 0 && Utils.isNetworkAvailable(getActivity())) {

            mViewLoading.setVisibility(View.VISIBLE);

            onRefresh();
        }

        EasyTracker.getInstance().activityStart(getActivity());
        EasyTracker.getTracker().sendView("/Categories");

        return v;
    }

    public String getName() {
        return "CategoriesFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EasyTracker.getInstance().activityStop(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, which are subtracted to index mCategories.
        Categories categ = mCategories.get(position - mPullToRefreshListView.getHeaderViewsCount());
        mOnCategorieClickListener.OnCategorieClick(categ);
    }

    @Override
    public void onRefresh() {

        // The request is kept so that onCallResult and onCallError can tell this fragment's reply
        // from others sent to every listener.
        mCategoriesRequest = Caller.getInstance().getCategories();

    }

    @Override
    public void onPause() {
        Caller.getInstance().removeOnCallerResultListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Caller.getInstance().addOnCallerResultListener(this);
        super.onResume();
    }

    @Override
    public void onCallResult(Request request, Object result) {
        // A matching reply with a null result is ignored, but the refresh button below is still
        // reset.
        if(request.equals(mCategoriesRequest) && result != null) {
            // Is this a reply to request ?

            mViewLoading.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();

            // The list is cleared and refilled in place because the adapter holds this same
            // object.
            mCategories.clear();

            // The reply to getCategories is treated as a CategoriesWrapper.
            CategoriesType[] array = ((CategoriesWrapper)result).getCategoriesTab();

            mCategories.addAll(getCategorieListFromCategType(array));

            mAdapter.notifyDataSetChanged();

            // The array is cached so the next onCreateView builds the list without the database.
            DataManager.getInstance().setCategoryTypeArray(array);

            // The database write runs in the background with no listener, after the screen has
            // already been updated.
            AsyncPutCategoriesInBase asyncPutCategorie = new AsyncPutCategoriesInBase((CategoriesWrapper)result, null);

            asyncPutCategorie.execute("");

        }

        // The refresh button stops spinning after any reply, not only this fragment's.
        if(DataManager.getInstance().getRefreshButton().getActionView() != null) {

            DataManager.getInstance().getRefreshButton().getActionView().clearAnimation();

            DataManager.getInstance().getRefreshButton().setActionView(null);

        }
    }

    @Override
    public void onCallError(Request request, Exception e) {
        // Only a failure of this fragment's own request hides the loading view and ends the
        // pull-to-refresh.
        if(request.equals(mCategoriesRequest)) {
            mViewLoading.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();
        }
        // As after any reply, the refresh button stops spinning.
        DataManager.getInstance().getRefreshButton().setActionView(null);
    }

    /**
     * Flattens the types in order and tags each category with its type's name, the same way
     * onCreateView handles the cached array.
     */
    private List<Categories> getCategorieListFromCategType(CategoriesType[] categTypes) {

        ArrayList<Categories> result = new ArrayList<Categories>();

        for (CategoriesType categoriesType : categTypes)
        {

            for(Categories items : categoriesType.getCategoriesList()) {
                items.setType(categoriesType.getName());
                result.add(items);
            }
        }

        return result;

    }

}
