/*
 * Lays out one view per ZHTabInfo in a horizontal row and tracks which one is selected.
 * setCreateListener must be called before setTabs, because setTabs builds every view through it.
 * Clicks, selectTabById and setSelectedIndex all end in markSelected, which restyles views through
 * the TabBarViewListener and stores selectedIndex. The tabs and tabViews lists share the same
 * indices. dispatchDraw uses selectedIndex to draw an underline under the selected view, plus an
 * optional one-pixel bottom divider.
 */
package com.dratera.lib.tabpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 横排的标签栏：标签视图由TabBarOnCreateListener创建，选中的变化交给TabBarViewListener
 */
public class TabBarView extends LinearLayout implements View.OnClickListener {

	private final ArrayList<ZHTabInfo> tabs = new ArrayList<ZHTabInfo>();
	private final ArrayList<View> tabViews = new ArrayList<View>();
	private TabBarOnCreateListener createListener;
	private TabBarViewListener listener;
	/**
	 * -1 means no tab is selected; the value stays -1 only while the bar has no tabs.
	 */
	private int selectedIndex = -1;

	private boolean bottomIndicator = true;
	private final Paint indicatorPaint = new Paint();
	private final Paint dividerPaint = new Paint();
	private final int indicatorHeight;

	public TabBarView(Context context) {
		this(context, null);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		// 3dp converted to pixels and truncated; at density 2.0 this gives 6 px.
		indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(0xff2a9ae6);
		// Colour 0 turns the divider off, because dispatchDraw skips the divider while its colour
		// is 0.
		dividerPaint.setColor(0);
	}

	public void setCreateListener(TabBarOnCreateListener createListener) {
		this.createListener = createListener;
	}

	public void setListener(TabBarViewListener listener) {
		this.listener = listener;
	}

	public void setBottomIndicator(boolean show) {
		bottomIndicator = show;
		invalidate();
	}

	public void setBottomDividerColor(int color) {
		dividerPaint.setColor(color);
		invalidate();
	}

	/**
	 * 重建全部标签视图，第一个标签显示为选中(不通知didSelectTabBar)
	 */
	public void setTabs(ArrayList<ZHTabInfo> list) {
		removeAllViews();
		tabs.clear();
		tabViews.clear();
		// Reset before the loop, so markSelected(0) below does not try to unselect a view from the
		// previous list.
		selectedIndex = -1;
		tabs.addAll(list);
		for (int i = 0; i < tabs.size(); i++) {
			// createListener must already be set, or this throws NullPointerException for any
			// non-empty list.
			View view = createListener.createTabView(this, tabs.get(i), i);
			view.setOnClickListener(this);
			// Views without their own layout params share the row width equally, using width 0 and
			// weight 1.
			if (view.getLayoutParams() == null) {
				addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			} else {
				addView(view);
			}
			tabViews.add(view);
			if (listener != null) {
				// Every new view starts styled as unselected; markSelected then restyles the first
				// one.
				listener.unSelectTabView(view);
			}
		}
		if (!tabs.isEmpty()) {
			// Only restyles the view and stores the index; didSelectTabBar is not called here.
			markSelected(0);
		}
	}

	public View getTabView(int index) {
		return tabViews.get(index);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void selectTabById(int tabId) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).tabId == tabId) {
				// Selects the first tab with that id without asking the listener; an unknown id
				// changes nothing.
				setSelectedIndex(i, false, false);
				return;
			}
		}
	}

	/**
	 * @param ask   先用shouldSelectTab询问
	 * @param force 已选中时也再通知一次
	 */
	public void setSelectedIndex(int index, boolean ask, boolean force) {
		// Out-of-range indices are ignored, including -1 from a click on a view not in tabViews.
		// Reselecting the current tab is also ignored unless force is set.
		if (index < 0 || index >= tabs.size() || (index == selectedIndex && !force)) {
			return;
		}
		ZHTabInfo info = tabs.get(index);
		// A listener that answers false vetoes the change, and the old selection stays.
		if (ask && listener != null && !listener.shouldSelectTab(this, info, index)) {
			return;
		}
		markSelected(index);
		if (listener != null) {
			listener.didSelectTabBar(this, info, index);
		}
	}

	@Override
	public void onClick(View v) {
		// ask is true, so a click can be vetoed through shouldSelectTab.
		setSelectedIndex(tabViews.indexOf(v), true, false);
	}

	private void markSelected(int index) {
		if (listener != null) {
			// Skipped when the same index is marked again (through force), so that view is not
			// unselected and then reselected.
			if (selectedIndex >= 0 && selectedIndex != index) {
				listener.unSelectTabView(tabViews.get(selectedIndex));
			}
			listener.selectTabView(tabViews.get(index), tabs.get(index));
		}
		selectedIndex = index;
		// Redraws the bar, so the underline moves to the newly selected view.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dividerPaint.getColor() != 0) {
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
		}
		// Drawn after the children, so the underline lies on top of them. It spans the selected
		// view's left and right edges and rises indicatorHeight pixels from the bar's bottom.
		if (bottomIndicator && selectedIndex >= 0) {
			View view = tabViews.get(selectedIndex);
			canvas.drawRect(view.getLeft(), getHeight() - indicatorHeight, view.getRight(), getHeight(),
					indicatorPaint);
		}
	}
}
