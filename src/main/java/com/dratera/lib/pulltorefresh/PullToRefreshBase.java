/*
 * Vertical container with a header frame, the refreshable view and a footer frame. Both frames
 * start at height 0. Touch handling measures vertical drags that begin when the view is at its top
 * or bottom, grows the matching frame and starts a refresh on release past a threshold. An
 * AbsListView also triggers a pull-up refresh when scrolled to its last item, and its scroll
 * events are forwarded. refreshingDirection blocks new pulls until onRefreshComplete collapses
 * both frames. When a fling listener is set, a GestureDetector reports horizontal flings. The
 * touch that follows a fling may be swallowed whole.
 */
package com.dratera.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratera.lib.R;

/**
 * 下拉刷新、上拉加载的容器：头部、可刷新的视图、尾部。可刷新的视图是列表时，滚到最后一项也触发加载更多。
 * 横向快速滑动交给com.dratera.lib.view.OnFlingListener。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	/**
	 * 列表的滚动事件，列表自己的OnScrollListener被这里占用后由它转发
	 */
	public interface OnFlingListener extends AbsListView.OnScrollListener {
	}

	/**
	 * A drag of 120px grows the frame by 60px.
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * The signs double as multipliers, so a drag toward the direction of pull gives a positive
	 * distance.
	 */
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = -1;

	private final T refreshableView;
	private final FrameLayout contentFrame;
	private final FrameLayout headerFrame;
	private final FrameLayout footerFrame;
	private final View header;
	private final View footer;
	private final int touchSlop;
	/**
	 * 48dp floor for the release threshold, which keeps it usable when the header measures
	 * smaller.
	 */
	private final int minThreshold;

	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;

	private boolean pullDownEnabled = true;
	private boolean pullUpEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean hasMore = true;
	/**
	 * 0 means idle. Otherwise it holds PULL_DOWN or PULL_UP for the refresh that is running.
	 */
	private int refreshingDirection = 0;

	/**
	 * Direction of the drag in progress, set once movement passes touch slop. 0 means no pull yet.
	 */
	private int pullDirection = 0;
	private float initialX;
	private float initialY;

	private OnRefreshListener onRefreshListener;
	private OnFlingListener onScrollForward;
	private com.dratera.lib.view.OnFlingListener onFlingListener;
	/**
	 * Set when the fling listener accepts a fling. It is read and cleared on the next ACTION_DOWN.
	 */
	private boolean flinged;
	private boolean consumeGesture;
	/**
	 * Item count at which scrolling to the end last started a load. It prevents repeated loads at
	 * the same count.
	 */
	private int loadMoreAtCount = -1;
	private PullableView pullableView;
	private final GestureDetector gestureDetector;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		minThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);

		LayoutInflater inflater = LayoutInflater.from(context);
		headerFrame = new FrameLayout(context);
		// Gravity BOTTOM keeps the header's lower edge visible as the 0-height frame grows
		// downward.
		header = inflater.inflate(R.layout.pull_to_refresh_header, headerFrame, false);
		headerFrame.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Zero height hides the header until a pull resizes the frame.
		addView(headerFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		contentFrame = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		contentFrame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Weight 1 lets the content take all space the two frames leave.
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		footerFrame = new FrameLayout(context);
		// The footer uses the header layout with gravity TOP, so it is revealed from its top as
		// the frame grows.
		footer = inflater.inflate(R.layout.pull_to_refresh_header, footerFrame, false);
		footerFrame.addView(footer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP));
		addView(footerFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// This takes the list's only scroll-listener slot. Callers receive scroll events through
		// setOnFlingListener(OnFlingListener) instead.
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new ScrollWatcher());
		}
		gestureDetector = new GestureDetector(context, new FlingWatcher());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的视图已在顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的视图已在底部，可以上拉
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * 放在可刷新视图之上的视图(如列表为空时的提示)
	 */
	public void addContentOverlay(View view) {
		contentFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * This overload takes the scroll forwarder. The next overload takes the horizontal-fling
	 * listener.
	 */
	public void setOnFlingListener(OnFlingListener listener) {
		onScrollForward = listener;
	}

	public void setOnFlingListener(com.dratera.lib.view.OnFlingListener listener) {
		onFlingListener = listener;
	}

	public void setPullableView(PullableView view) {
		pullableView = view;
	}

	public void setPullLabel(CharSequence label) {
		pullLabel = label;
	}

	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	public void disablePullDown() {
		pullDownEnabled = false;
	}

	public void disablePullUp() {
		pullUpEnabled = false;
	}

	public void enableLoadMore() {
		loadMoreEnabled = true;
	}

	public void disableLoadMore() {
		loadMoreEnabled = false;
	}

	/**
	 * 没有更多时上拉只显示"没有更多了"，列表滚到底也不再加载
	 */
	public void setHasMore(boolean more) {
		hasMore = more;
	}

	public boolean isRefreshing() {
		return refreshingDirection != 0;
	}

	/**
	 * 显示头部的刷新状态并通知监听者，与用户下拉松手后相同
	 */
	public void setRefreshing() {
		startRefreshing(PULL_DOWN);
	}

	/**
	 * Clears both the refresh and drag state and hides both frames, whichever direction was
	 * refreshing.
	 */
	public void onRefreshComplete() {
		refreshingDirection = 0;
		pullDirection = 0;
		setFrameHeight(headerFrame, 0);
		setFrameHeight(footerFrame, 0);
	}

	/**
	 * A refresh that is running blocks both directions. A PullableView, when set, replaces this
	 * view's own edge checks.
	 */
	private boolean readyFor(int direction) {
		if (isRefreshing()) {
			return false;
		}
		if (direction == PULL_DOWN) {
			return pullDownEnabled && (pullableView != null ? pullableView.isReadyForPullDown() : isReadyForPullDown());
		}
		return pullUpEnabled && (pullableView != null ? pullableView.isReadyForPullUp() : isReadyForPullUp());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (onFlingListener != null) {
			// 快速滑动之后的下一次触摸，监听者返回true时整个手势都被吃掉
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// The decision is made once per gesture on ACTION_DOWN, and every later event of
				// that gesture follows it.
				consumeGesture = flinged && onFlingListener.onTouchedAfterFlinged(ev.getX(), ev.getY());
				flinged = false;
			}
			if (consumeGesture) {
				return true;
			}
			// FlingWatcher calls onFlingListener without a null check. The detector is fed only
			// inside this block, where the listener is set.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception starts once a move passes slop in a ready direction. From then on the
		// gesture comes to onTouchEvent instead of the child.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			pullDirection = pullDirectionOf(ev);
			break;
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			// The gesture is claimed only when a pull is possible. Otherwise later events are not
			// delivered here.
			return readyFor(PULL_DOWN) || readyFor(PULL_UP);
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0) {
				pullDirection = pullDirectionOf(ev);
			}
			if (pullDirection != 0) {
				// Negative travel is clamped to 0. For a pull-up, a dy of -90 times -1 gives 90,
				// divided by FRICTION gives 45.
				int distance = (int) (Math.max(0, (ev.getY() - initialY) * pullDirection) / FRICTION);
				View view = pullDirection == PULL_DOWN ? header : footer;
				setFrameHeight(pullDirection == PULL_DOWN ? headerFrame : footerFrame, distance);
				// Release means the frame is at least as tall as the header, or 48dp when that is
				// larger.
				boolean release = distance >= threshold(view);
				if (pullDirection == PULL_DOWN) {
					setLabel(view, release ? releaseLabel : pullLabel, false);
				} else {
					// When there is no more to load, the footer only reports that. Releasing it
					// then starts nothing, as the release check below requires hasMore.
					setLabel(view, getContext().getString(!hasMore ? R.string.pull_to_refresh_no_more_label
							: release ? R.string.pull_up_release_label : R.string.pull_up_pull_label), false);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection != 0) {
				View view = pullDirection == PULL_DOWN ? header : footer;
				FrameLayout frame = pullDirection == PULL_DOWN ? headerFrame : footerFrame;
				// The height reached on the last move decides the release. A pull-up also needs
				// hasMore.
				boolean release = frame.getLayoutParams().height >= threshold(view)
						&& (pullDirection == PULL_DOWN || hasMore);
				if (release) {
					startRefreshing(pullDirection);
				} else {
					// A short pull snaps back without notifying the listener.
					setFrameHeight(frame, 0);
				}
				pullDirection = 0;
			}
			return true;
		}
		return false;
	}

	private int pullDirectionOf(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		// The drag must pass touch slop and be more vertical than horizontal. With a slop of 8, dy
		// 20 and dx 25 gives 0.
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - initialX)) {
			return 0;
		}
		int direction = dy > 0 ? PULL_DOWN : PULL_UP;
		return readyFor(direction) ? direction : 0;
	}

	/**
	 * setRefreshing also enters here, so a programmatic refresh looks the same as a user's
	 * release.
	 */
	private void startRefreshing(int direction) {
		View view = direction == PULL_DOWN ? header : footer;
		refreshingDirection = direction;
		if (direction == PULL_DOWN) {
			// A pull-down reload resets the count guard, so reaching the same item count
			// afterwards can load more again.
			loadMoreAtCount = -1;
		}
		// The frame stays open at exactly the threshold height while refreshing.
		setFrameHeight(direction == PULL_DOWN ? headerFrame : footerFrame, threshold(view));
		setLabel(view, refreshingLabel, true);
		if (onRefreshListener != null) {
			if (direction == PULL_DOWN) {
				onRefreshListener.onPullDownToRefresh();
			} else {
				onRefreshListener.onPullUpToRefresh();
			}
		}
	}

	/**
	 * The header may not have been laid out yet, so it is measured once on demand with a width of
	 * at least 1px.
	 */
	private int threshold(View view) {
		if (view.getMeasuredHeight() == 0) {
			view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return Math.max(view.getMeasuredHeight(), minThreshold);
	}

	private static void setLabel(View view, CharSequence label, boolean refreshing) {
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(label);
		view.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? VISIBLE : GONE);
	}

	/**
	 * Layout params are reassigned only when the height changes, which avoids relayouts on
	 * repeated move events.
	 */
	private static void setFrameHeight(FrameLayout frame, int height) {
		ViewGroup.LayoutParams params = frame.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			frame.setLayoutParams(params);
		}
	}

	/**
	 * 列表滚到最后一项时加载更多，并把滚动事件转发给OnFlingListener
	 */
	private class ScrollWatcher implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollForward != null) {
				onScrollForward.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 每个数量只触发一次，空的一页不会引起连续加载
			if (loadMoreEnabled && hasMore && !isRefreshing() && totalItemCount > visibleItemCount
					&& firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount != loadMoreAtCount) {
				// Ending on the last item triggers the load, for example 20 items with first 12
				// and 8 visible. totalItemCount > visibleItemCount requires the list to overflow
				// the screen. If the next page adds nothing the count stays 20 and no load
				// repeats.
				loadMoreAtCount = totalItemCount;
				startRefreshing(PULL_UP);
			}
			if (onScrollForward != null) {
				onScrollForward.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	private class FlingWatcher extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
			// Horizontal speed must exceed twice the vertical speed. vx 1000 with vy 400 passes,
			// since 1000 > 800.
			if (down == null || Math.abs(velocityX) <= Math.abs(velocityY) * 2) {
				return false;
			}
			if (velocityX > 0) {
				// The listener's return value decides both whether the fling is consumed and
				// whether the next touch is checked.
				flinged = onFlingListener.onFlingToRight(down.getX(), up.getX(), down.getY(), up.getY());
			} else {
				flinged = onFlingListener.onFlingToLeft(down.getX(), up.getX(), down.getY(), up.getY());
			}
			return flinged;
		}
	}
}
