/*
 * Adapts ContactsGroup sections to an ExpandableListView. Each group header is a single TextView
 * showing the group's name, and each child row is a recycled view whose UserItemHolder is rebound
 * to the user at that position. setGroups and getGroups pass straight through to the base class's
 * sections.
 */
package com.renmeren.kaoba.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.dratera.improtocol.data.IMUser;
import com.dratera.lib.list.BaseSectionListAdapter;

import java.util.ArrayList;

/**
 * Users grouped by letter: a letter header per group and a UserItemHolder row per user.
 */
public class UsersSectionListAdapter extends BaseSectionListAdapter<ContactsGroup, IMUser> {
	private final UserListFragment fragment;

	public UsersSectionListAdapter(Context context, ExpandableListView listView, UserListFragment fragment) {
		super(context, listView, null);
		this.fragment = fragment;
	}

	public void setGroups(ArrayList<ContactsGroup> groups) {
		setSections(groups);
	}

	public ArrayList<ContactsGroup> getGroups() {
		return getSections();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The group layout's root must be a TextView, because the cast below assumes it.
			convertView = inflater.inflate(R.layout.p_user_group, parent, false);
		}
		((TextView) convertView).setText(getSection(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		UserItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.p_user_item, parent, false);
			// The holder is created once per inflated row and kept in the view's tag. It carries
			// the fragment, so clicks and menus reach UserListFragment.
			holder = new UserItemHolder(convertView, fragment);
			convertView.setTag(holder);
		} else {
			holder = (UserItemHolder) convertView.getTag();
		}
		// Binding on every call, including for reused views, moves the row to the new user and
		// clears a delete dialog built for another user.
		holder.bind(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public void configureHeader(View groupView) {
	}
}
