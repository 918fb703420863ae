// Stand-in for the applidium HeaderListView library class com.applidium.headerlistview.HeaderListView
// (not served here): a ListView showing a SectionAdapter's section headers and rows.
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {

	private final ListView listView;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(SectionAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * The header comes before section 0, so it takes list position 0.
	 */
	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public void removeDivider() {
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	public ListView getListView() {
		return listView;
	}
}
