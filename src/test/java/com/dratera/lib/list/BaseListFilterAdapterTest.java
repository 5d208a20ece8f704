/*
 * Checks that BaseListFilterAdapter keeps the whole list beside the filtered one. getData and
 * getCount show only matches while a filter is set, and removals and new data that arrive during
 * filtering are kept in step.
 */
package com.dratera.lib.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseListFilterAdapterTest {

	static class Names extends BaseListFilterAdapter<String> {
		Names() {
			// No handler is passed; the ListView comes from the Robolectric application.
			super(null, new ListView(RuntimeEnvironment.getApplication()));
		}

		@Override
		protected boolean matchFilter(String item, String text) {
			// Substring match, so "ann" matches both "ann" and "anna".
			return item.contains(text);
		}

		@Override
		protected void recycleView(View view) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}

	@Test
	public void filterShowsMatchesAndKeepsWholeList() {
		Names adapter = new Names();
		adapter.setData(new ArrayList<String>(Arrays.asList("ann", "bob", "anna")));
		adapter.filter("ann");
		assertEquals(Arrays.asList("ann", "anna"), adapter.getData());
		// removed while filtered: gone from the whole list as well
		adapter.removeItem("anna");
		adapter.clearFilter();
		assertEquals(Arrays.asList("ann", "bob"), adapter.getData());
		// new data arriving while filtered is filtered too
		adapter.filter("b");
		adapter.setData(new ArrayList<String>(Arrays.asList("bea", "cy")));
		assertEquals(Arrays.asList("bea"), adapter.getData());
		assertEquals(1, adapter.getCount());
	}
}
