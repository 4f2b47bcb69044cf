/*
 * Lays out rows normally, then moves the most recently added footer to the list's bottom edge
 * whenever the rows and dividers are shorter than the list.
 */
package fr.obteto.turf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SingleBottomFooterListView extends ListView {
	/**
	 * Holds the last footer passed to either addFooterView overload, and only this footer gets
	 * repositioned.
	 */
	private View mFooterView;

	public SingleBottomFooterListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SingleBottomFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleBottomFooterListView(Context context) {
		super(context);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();

		if (getFooterViewsCount() > 0) {
			ListAdapter adapter = getAdapter();

			int contentSize = 0;

			if (adapter != null) {
				int dividerSize = getDividerHeight();
				// Adds each child's height plus one divider, footer included; three 40px children
				// with 1px dividers give 123.
				for (int i = 0, count = getChildCount(); i < count; i++) {
					contentSize += getChildAt(i).getMeasuredHeight()
							+ dividerSize;
				}
			}

			int height = getMeasuredHeight();

			// Pin the footer to the bottom when the content doesn't fill the list
			if (contentSize < height) {
				// Replaces the footer position that super.layoutChildren set, using the full width
				// and ending at the measured height.
				mFooterView.layout(0, height - mFooterView.getMeasuredHeight(),
						getMeasuredWidth(), height);
			}

		}
	}

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
		mFooterView = v;
	}

	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		super.addFooterView(v, data, isSelectable);
		mFooterView = v;
	}
}
