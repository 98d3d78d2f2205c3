/*
 * ArrayAdapter that binds rows through holder classes: a newly inflated row gets a fresh holder
 * made by reflection and stored as the view's tag, while a recycled row reuses the holder found in
 * its tag. Each bind calls setContent with the context, position, item, current getCount() and the
 * fixed optional parameter.
 */
package framework.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class AdvancedListAdapter<BuisnessObject> extends
		ArrayAdapter<BuisnessObject> {

	/**
	 * Needs an accessible no-argument constructor, since computeView creates it with newInstance.
	 */
	protected Class<? extends AbstractViewHolder<BuisnessObject>> mViewHolderClass;
	private List<BuisnessObject> mList;
	private int mElementRessourceId;
	/**
	 * Passed unchanged to every setContent call; null when built with the four-argument
	 * constructor.
	 */
	private Object mOptionalParameter;

	public AdvancedListAdapter(final Context context,
			final int elementRessourceId,
			final Class<? extends AbstractViewHolder<BuisnessObject>> viewHolder,
			final List<BuisnessObject> list) {
		this(context, elementRessourceId, viewHolder, list, null);

	}

	public AdvancedListAdapter(final Context context,
			final int elementRessourceId,
			final Class<? extends AbstractViewHolder<BuisnessObject>> viewHolder,
			final List<BuisnessObject> list, final Object optionalParameter) {
		super(context, elementRessourceId, list);
		mViewHolderClass = viewHolder;
		mElementRessourceId = elementRessourceId;
		mList = list;
		mOptionalParameter = optionalParameter;

	}

	@Override
	public int getCount() {
		// Reads the size of the list kept at construction on every call.
		return mList.size();
	}
	
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final LayoutInflater inflater;
		if (convertView == null) {
			inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(mElementRessourceId, null);
			convertView = computeView(convertView, mViewHolderClass,
					mElementRessourceId, position);

		} else {
			// A recycled row must carry a holder tag set by computeView; only setContent runs
			// here, with no new holder and no inflation.
			AbstractViewHolder<BuisnessObject> viewHolder = (AbstractViewHolder<BuisnessObject>) convertView
					.getTag();
			viewHolder.setContent(getContext(), position, mList.get(position), getCount(),
					mOptionalParameter);
		}

		return convertView;
	}

	/**
	 * Binds a caller-supplied item instead of mList.get(position); the header adapter uses it to
	 * fill section headers with their section's first item. Each call makes a new holder and
	 * replaces the tag.
	 */
	public View computeView(View convertView,
			final Class<? extends AbstractViewHolder<BuisnessObject>> viewHolderClass,
			final int elementRessourceId, final int position,
			final BuisnessObject objectJustAfterHeader) {
		try {
			final AbstractViewHolder<BuisnessObject> viewHolder = viewHolderClass
					.newInstance();
			convertView.setTag(viewHolder);
			viewHolder.setRootView(convertView);

			viewHolder.setContent(getContext(), position,
					objectJustAfterHeader, getCount(), mOptionalParameter);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public View computeView(View convertView,
			final Class<? extends AbstractViewHolder<BuisnessObject>> viewHolderClass,
			final int elementRessourceId, final int position) {
		try {
			final AbstractViewHolder<BuisnessObject> viewHolder = viewHolderClass
					.newInstance();
			convertView.setTag(viewHolder);
			viewHolder.setRootView(convertView);

			// Binds the list item at position, so position must be a valid list index.
			viewHolder.setContent(getContext(), position,
					mList.get(position), getCount(), mOptionalParameter);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
