/*
 * Expandable list whose groups are always expanded and cannot be collapsed. The header of the
 * group at the top is drawn pinned over the list. An observer on the adapter re-expands every
 * group whenever the data changes. dispatchDraw builds the pinned header from the adapter's group
 * view, caches it by group index and offsets it upward when the next group's header reaches it.
 * resetState drops the cache so the next draw rebuilds it.
 */
package com.dratera.lib.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dratera.lib.list.BaseSectionListAdapter;

/**
 * 分组列表：各组始终展开，当前组的标题钉在列表顶部
 */
public class ExpandableSectionList extends ExpandableListView {

	/**
	 * Kept so the observer can be removed from the old adapter when a new one is set.
	 */
	private ExpandableListAdapter adapter;
	private View pinnedHeader;
	/**
	 * -1 means no header is cached, which forces a rebuild on the next draw.
	 */
	private int pinnedGroup = -1;

	private final DataSetObserver expander = new DataSetObserver() {
		@Override
		public void onChanged() {
			expandAll();
		}
	};

	public ExpandableSectionList(Context context) {
		this(context, null);
	}

	public ExpandableSectionList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the indicator removed and every group click consumed, a group can never be
		// collapsed by tapping.
		setGroupIndicator(null);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Unregistering first keeps the old adapter from re-expanding this list after it has been
		// replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(expander);
		}
		this.adapter = adapter;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(expander);
			expandAll();
		}
	}

	/**
	 * 停止滚动并丢掉钉住的标题，下次绘制时按当前位置重建
	 */
	public void resetState() {
		// A zero-distance smooth scroll stops any fling that is running.
		smoothScrollBy(0, 0);
		pinnedHeader = null;
		pinnedGroup = -1;
		invalidate();
	}

	private void expandAll() {
		// The group content may have changed, so the cached header is invalidated.
		pinnedGroup = -1;
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandGroup(i);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		// Converts the first flat position into a packed group/child position. It works for both
		// header rows and child rows.
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0) {
			return;
		}
		// The header is rebuilt only when the top group changes. The old view is passed back as
		// the convertView for reuse.
		if (pinnedHeader == null || pinnedGroup != group) {
			pinnedHeader = adapter.getGroupView(group, true, pinnedHeader, this);
			if (adapter instanceof BaseSectionListAdapter) {
				((BaseSectionListAdapter<?, ?>) adapter).configureHeader(pinnedHeader);
			}
			// Width is exact to the list and height is unconstrained, so the header gets its
			// natural height.
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
			pinnedGroup = group;
		}
		// 下一组的标题到达时把当前标题推上去
		int offset = 0;
		int height = pinnedHeader.getMeasuredHeight();
		if (group + 1 < adapter.getGroupCount()) {
			// Index among the visible children of the next group's header row. It is negative or
			// past the child count when that row is off screen.
			int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
			if (next >= 0 && next < getChildCount() && getChildAt(next).getTop() < height) {
				// If the header is 40px tall and the next header's top is at 25, the offset is
				// -15, so the pinned header is drawn 15px higher.
				offset = getChildAt(next).getTop() - height;
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}
}
