// Stand-in for the applidium HeaderListView library class com.applidium.headerlistview.SectionAdapter.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out as one flat list: each section's header (when it has one), then its rows.
 */
public abstract class SectionAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_ROW = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	public abstract boolean hasSectionHeaderView(int section);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < numberOfSections(); section++) {
			count += (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] place = getPlace(position);
		return place[1] < 0 ? null : getRowItem(place[0], place[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getPlace(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = getPlace(position);
		if (place[1] < 0) {
			return getSectionHeaderView(place[0], convertView, parent);
		}
		return getRowView(place[0], place[1], convertView, parent);
	}

	/**
	 * The section and row at a list position; row -1 is the section's header.
	 */
	private int[] getPlace(int position) {
		for (int section = 0; section < numberOfSections(); section++) {
			if (hasSectionHeaderView(section)) {
				if (position == 0) {
					return new int[] { section, -1 };
				}
				position--;
			}
			if (position < numberOfRows(section)) {
				return new int[] { section, position };
			}
			position -= numberOfRows(section);
		}
		throw new IndexOutOfBoundsException("no item at this position");
	}
}
