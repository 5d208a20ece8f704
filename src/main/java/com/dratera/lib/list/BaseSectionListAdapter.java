/*
 * Expandable-list adapter whose groups are Groupable sections and whose children come from each
 * section's getChildren. It keeps its own copy of the section list, which setSections and clear
 * change in place. Ids are just positions, so hasStableIds is false. Subclasses supply the group
 * and child views as well as configureHeader.
 */
package com.dratera.lib.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dratera.lib.pulltorefresh.Groupable;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器：每组是一个Groupable，组内的子项来自它的getChildren
 */
public abstract class BaseSectionListAdapter<G extends Groupable<C>, C> extends BaseExpandableListAdapter {

	protected final Context context;
	protected final LayoutInflater inflater;
	protected final ExpandableListView listView;
	protected ArrayList<G> sections = new ArrayList<G>();

	public BaseSectionListAdapter(Context context, ExpandableListView listView, ArrayList<G> sections) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		// The sections are copied, so later changes to the caller's list do not reach this
		// adapter.
		if (sections != null) {
			this.sections.addAll(sections);
		}
	}

	/**
	 * 配置钉在列表顶部的组标题视图，它由getGroupView创建
	 */
	public abstract void configureHeader(View groupView);

	public ArrayList<G> getSections() {
		return sections;
	}

	public void setSections(List<G> list) {
		// The list is cleared first, so the argument must not be this adapter's own list from
		// getSections, or it would be emptied before addAll.
		sections.clear();
		if (list != null) {
			sections.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		sections.clear();
		notifyDataSetChanged();
	}

	public G getSection(int groupPosition) {
		return sections.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return sections.size();
	}

	@Override
	public G getGroup(int groupPosition) {
		return getSection(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A section whose children are null counts as having none.
		ArrayList<C> children = getSection(groupPosition).getChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return getSection(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
