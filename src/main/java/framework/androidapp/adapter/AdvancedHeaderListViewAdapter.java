/*
 * List adapter that inserts one separator row before each run of items sharing a section key, and
 * supplies the pinned-header list view with the header for the top visible row. Adapter positions
 * count headers and items together. An inner indexer, rebuilt on every notifyDataSetChanged, maps
 * each position to a section ordinal, and getRealPosition turns a position back into a list index,
 * or -1 for a header. Item rows are drawn by the parent adapter at that list index, while header
 * rows and the pinned header are bound by the header holder with the first item of their section.
 */
package framework.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import framework.androidapp.views.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * For an headerSeparator, the associate int is 0.
 * 
 */

public class AdvancedHeaderListViewAdapter<TBOItem> extends
		AdvancedListAdapter<TBOItem> implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter {

	public static final int TYPE_SEPARATOR = 0;
	/**
	 * Separator rows report view type 0 and item rows type 1, so the list view recycles each kind
	 * only into its own kind.
	 */
	private static final int TYPE_TAKING_REFERENCE = TYPE_SEPARATOR + 1;
	private static final String TAG = "EfficientHeaderListViewAdapter<TBOItem>";

	/**
	 * Null only until the constructor's notifyDataSetChanged runs; getCount dereferences it
	 * without a check.
	 */
	private TBOItemIndexer<TBOItem> mIndexer;
	private SectionIndexerHelper<TBOItem> mSectionIndexerHelper;
	/**
	 * The same list handed to the parent; after changing it, call notifyDataSetChanged so the
	 * indexer and the count follow.
	 */
	private List<TBOItem> mListTBOItem;
	private int mHeaderResLayoutId;

	private Class<? extends AbstractViewHolder<TBOItem>> mHeaderViewHolderClass;
	private View mViewHeader;
	private LayoutInflater mInflater;

	public AdvancedHeaderListViewAdapter(final Context context,
			final SectionIndexerHelper<TBOItem> sectionIndexerHelper,
			final int elementResLayoutId,
			final Class<? extends AbstractViewHolder<TBOItem>> elementViewHolderClass,
			final List<TBOItem> listTBOItem, final int headerResLayoutId,
			final Class<? extends AbstractViewHolder<TBOItem>> headerViewHolderClass) {
		super(context, elementResLayoutId, elementViewHolderClass,
				listTBOItem);

		mSectionIndexerHelper = sectionIndexerHelper;
		mListTBOItem = listTBOItem;
		mHeaderResLayoutId = headerResLayoutId;
		mHeaderViewHolderClass = headerViewHolderClass;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Builds the indexer now, before the list view first asks for getCount.
		notifyDataSetChanged();
	}

	/**
	 * Inflates the header layout once, with its own holder as tag, and returns that same view on
	 * every later call; configurePinnedHeader rebinds its content.
	 */
	public View getPinnedHeaderView(final ViewGroup parent) {
		if (mViewHeader == null) {
			mViewHeader = mInflater.inflate(mHeaderResLayoutId, parent, false);
			try {
				final AbstractViewHolder<TBOItem> viewHolder = mHeaderViewHolderClass
						.newInstance();
				mViewHeader.setTag(viewHolder);
				viewHolder.setRootView(mViewHeader);
			} catch (InstantiationException e) {

			} catch (IllegalAccessException e) {

			}

		}
		return mViewHeader;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final int type = getItemViewType(position);
		View view;
		if (type == TYPE_SEPARATOR) {
			// A header row shows data from the first item of its section, found at the next
			// adapter position; with section keys [A,A,B], position 3 binds list item 2.
			final TBOItem objectJustAfterHeader = getItem(getRealPosition(position + 1));
			if (convertView == null)
				convertView = mInflater.inflate(mHeaderResLayoutId, null);

			convertView = computeView(convertView, mHeaderViewHolderClass,
					mHeaderResLayoutId, position, objectJustAfterHeader);
			view = convertView;
		} else {

			// Item rows are mapped to their list index before the parent draws them, because the
			// parent reads its list at that index.
			view = super.getView(getRealPosition(position), convertView, parent);
		}
		return view;
	}

	@Override
	public int getItemViewType(final int position) {
		return getRealPosition(position) == -1 ? TYPE_SEPARATOR
				: TYPE_TAKING_REFERENCE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Separator rows cannot be clicked or selected.
		return getItemViewType(position) != TYPE_SEPARATOR;
	}

	@Override
	public int getPositionForSection(final int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(final int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
	}

	@Override
	public void notifyDataSetChanged() {
		// The indexer is rebuilt from the whole list before listeners are told, so counts and
		// positions are current when they query.
		mIndexer = new TBOItemIndexer<TBOItem>(mListTBOItem,
				mSectionIndexerHelper);
		super.notifyDataSetChanged();
	}

	/**
	 * A position equal to its own section's first position is a header (-1); otherwise it drops
	 * one header per section up to and including its own. With keys [A,A,B], positions are 0
	 * header, 1, 2, 3 header, 4, and position 4 (section 1) gives 4 - 2 = 2.
	 */
	public int getRealPosition(final int position) {
		return position == getPositionForSection(getSectionForPosition(position)) ? -1
				: position - (getSectionForPosition(position) + 1);
	}

	@Override
	public int getCount() {
		// Each section adds one header row to the item count.
		return super.getCount() + mIndexer.getNbSections();
	}

	@Override
	public int getPinnedHeaderState(final int position) {

		if (mIndexer == null || position < 0)
			return PINNED_HEADER_GONE;

		// The header should get pushed up if the top item shown
		// is the last item in a section.
		final int section = getSectionForPosition(position);
		// The next section's first position is its header, so being the row just before it means
		// this is the last row of the section. In the last section indexOf finds nothing and gives
		// -1, so the header stays visible.
		final int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(final View header, final int position,
			final int alpha) {
		// Takes the row after the top one, which is the section's first item when the top row is a
		// header; if that next row is itself a header, the top row is its section's last item and
		// is used instead.
		int realPosition = getRealPosition(position + 1);
		if (realPosition == -1)
			realPosition = getRealPosition(position);
		if (realPosition == -1 || realPosition >= getCount())
			return;
		final TBOItem objectJustAfterHeader = getItem(realPosition);

		computeView(header, mHeaderViewHolderClass, mHeaderResLayoutId,
				position, objectJustAfterHeader);
	}

	/**
	 * Builds one entry per adapter position holding a 0-based section ordinal, adding an extra
	 * entry for the header whenever the key changes. Keys [A,A,B] give [0,0,0,1,1] and two
	 * sections. Ordinals count key changes, so a key that reappears after another one opens a new
	 * section.
	 */
	private static class TBOItemIndexer<TBOItem> implements SectionIndexer {
		private List<Integer> mListSectionsForPosition = new ArrayList<Integer>();
		private int mNbSections = 0;

		public TBOItemIndexer(final List<TBOItem> list,
				final SectionIndexerHelper<TBOItem> helper) {
			int previousSection = -1;
			int sectionItem;
			if (list != null) {
				for (TBOItem tBOItem : list) {
					sectionItem = helper.getSection(tBOItem);
					if (sectionItem != previousSection) {
						mNbSections++;
						previousSection = sectionItem;
						// add an extra position for header
						mListSectionsForPosition.add(mNbSections - 1);
					}
					mListSectionsForPosition.add(mNbSections - 1);
				}
			}
		}

		public int getPositionForSection(final int section) {
			// The first position carrying a section ordinal is that section's header; -1 if there
			// is no such section.
			return mListSectionsForPosition.indexOf(section);
		}

		public int getSectionForPosition(final int position) {
			// Positions past the end map to -1.
			return position < mListSectionsForPosition.size() ? mListSectionsForPosition
					.get(position) : -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		public int getNbSections() {
			return mNbSections;
		}

	}

	/**
	 * Gives each item an int section key, compared only with the previous item's key, so the list
	 * must be grouped by key.
	 */
	public static interface SectionIndexerHelper<TBOItem> {
		int getSection(TBOItem tBOItem);
	}

}
