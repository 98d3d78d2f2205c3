/*
 * Base for row holders: the adapters create one by reflection with a no-argument constructor, tag
 * the row view with it, set that view as root, then call setContent.
 */
package framework.androidapp.adapter;

import android.content.Context;
import android.view.View;

import framework.androidapp.UiUtils.ViewHelper;
import framework.androidapp.UiUtils.ViewWrapper;

public abstract class AbstractViewHolder<BuisnessObject> {

	private View mRootView;
	private ViewHelper mViewHelper;

	/**
	 * @param view
	 *            the view to set
	 */
	public void setRootView(final View view) {
		mRootView = view;
	}

	/**
	 * @return the view
	 */
	public View getRootView() {
		return mRootView;
	}

	public abstract void setContent(Context context, int position,
			BuisnessObject content,int count, Object optionalParameter);
	/**
	 * The helper is built from the root view on first call and then kept, so setRootView must run
	 * first; a later root change never reaches it.
	 */
	protected ViewWrapper get(final int id) {
		if (mViewHelper == null)
			mViewHelper = new ViewHelper(mRootView);
		return mViewHelper.get(id);
	}
}
