/*
 * Drives FragPullAbsList through its pull gestures with a stub fragment that only counts normal
 * loads and records the cursors it is asked to load more from. The test attaches the fragment to
 * an activity, feeds pages through onLoadSucessfully by hand, and sends touch drags to pullView.
 * It checks which load each gesture starts and whether a page is appended or replaces the data.
 */
package com.dratera.lib.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragPullAbsListTest {

	public static class Frag extends FragPullAbsList<String, String, ListView> {
		int normalLoads;
		final List<String> cursors = new ArrayList<String>();

		@Override
		public void loadNormal() {
			normalLoads++;
		}

		@Override
		public void loadMore(String cursor) {
			cursors.add(cursor);
		}

		@Override
		protected BaseListAdapter<String> adapterToDisplay(AbsListView listView) {
			// A bare adapter that shows each string in a new TextView; recycling has nothing to
			// free.
			return new BaseListAdapter<String>(handler, listView) {
				@Override
				protected void recycleView(View view) {
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView view = new TextView(parent.getContext());
					view.setText(getItem(position));
					return view;
				}
			};
		}
	}

	@Test
	public void pullDownLoadsFirstPageAndPullUpLoadsNextByCursor() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		Frag frag = new Frag();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// Attaching the fragment alone starts the first load.
		assertEquals(1, frag.normalLoads);

		frag.onLoadSucessfully(page("m1", false, "a", "b"));
		shadowOf(Looper.getMainLooper()).idle();
		// A drag from y 400 up to 10 asks for more, with the last page's maxId, m1, as the cursor.
		drag(frag.pullView, 400, 10);
		assertEquals(Arrays.asList("m1"), frag.cursors);

		frag.onLoadSucessfully(page("m2", true, "c"));
		// A page that answers loadMore is appended to what is shown.
		assertEquals(Arrays.asList("a", "b", "c"), frag.absProxy.getAdapter().getData());

		// A drag down from 10 to 400 reloads from the start, even though the last page said it was
		// the end.
		drag(frag.pullView, 10, 400);
		assertEquals(2, frag.normalLoads);
		frag.onLoadSucessfully(page("m9", false, "z"));
		// A page that answers that reload replaces the list rather than being appended.
		assertEquals(Arrays.asList("z"), frag.absProxy.getAdapter().getData());
	}

	private static KBPageData<String, String> page(String maxId, boolean last, String... items) {
		KBPageData<String, String> page = new KBPageData<String, String>();
		page.data = new ArrayList<String>(Arrays.asList(items));
		page.maxId = maxId;
		page.page_is_last = last;
		return page;
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Sends down, two moves through the midpoint and up, 10 ms apart at x 50, so the drag
		// arrives in steps.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
