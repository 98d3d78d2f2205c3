/*
 * Looks up views by id under either an Activity or a root View, and caches one ViewWrapper per id
 * so that repeated lookups skip findViewById.
 */
package framework.androidapp.UiUtils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

public  class ViewHelper {

    private static final String TAG = ViewHelper.class.getSimpleName();
    private Activity mRootActivity;
    private View mRootView;

    private SparseArray<ViewWrapper> mViewMap = new SparseArray<ViewWrapper>();

    public ViewHelper(Activity rootActivity) {
        mRootActivity = rootActivity;
    }

    public ViewHelper(View rootView) {
        mRootView = rootView;
    }

    /**
     * On the first call for an id, the root View is searched first, then the Activity. The wrapper
     * is cached even when no view is found, so later calls return the same wrapper still holding
     * null until reset.
     */
    public ViewWrapper get(int id) {
        ViewWrapper viewWrapper;
        if (mViewMap.get(id) != null) {
            viewWrapper = mViewMap.get(id);
        } else {
            View v = null;
            if (mRootView != null) {
                v = mRootView.findViewById(id);
            } else if (mRootActivity != null) {
                v = mRootActivity.findViewById(id);
            }
            viewWrapper = new ViewWrapper(v);
            mViewMap.put(id, viewWrapper);
        }

        return viewWrapper;
    }

    /**
     * Call this after the layout is replaced, so that wrappers around detached or missing views
     * are not returned.
     */
    public void reset() {
        if (mViewMap != null) {
            mViewMap.clear();
        }
    }

}
