/*
 * Shows exam subjects grouped into categories, with an optional header button that runs a bulk
 * action. A tap on a group opens the subject list for that group. What is listed and what the
 * header does come from an ExamSubListener that launch puts into the intent as a Serializable and
 * onAttach reads back. The three listeners here group a bank's subjects by section from the local
 * database: all of them, the wrong ones or the favourites. The list is a single page: load more is
 * turned off, and loadNormal builds the groups on a worker thread and posts them back through
 * handler; confirming the header action runs it and reloads the list.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamSubCategory;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragSubCategory extends FragPullAbsList implements View.OnClickListener {

	private static final String listenerKey = "ink_listener";
	
	/**
	 * Null when the intent carries none; then nothing is loaded and no header is built.
	 */
	ExamSubListener listener;
	
	public static void launch(Context ctx, String title, ExamSubListener listener) {

		CommonFragActivity.CommonFragParams p = new CommonFragActivity.CommonFragParams();
		p.enableBack = true;
		p.title = title;
		p.clsFrag = FragSubCategory.class;

		Intent i = CommonFragActivity.createIntent(ctx, p);
		// The listener travels as a Serializable extra, so its state must live in serializable
		// fields such as libId.
		i.putExtra(listenerKey, listener);
		ctx.startActivity(i);
	}
	
	@Override
	public void loadMore(Object pageToken) {
		// loadPage does nothing, because all data arrives in one page.
		loadPage((String) pageToken);
	}

	@Override
	protected void onItemClick(Object dataItem) {
		this.openCategory((ExamSubCategory) dataItem);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read in onAttach so it is set before onCreateView decides on the header.
		this.listener = (ExamSubListener) getActivity().getIntent().getSerializableExtra(listenerKey);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Every group arrives in one load, so paging is disabled.
		pullProxy.disableLoadMore();
		// A header is built only when the listener names an action; SectionExamSubListener returns
		// null and gets none.
		if (listener != null && listener.headerTxt() != null) {
			LinearLayout headerView = new LinearLayout(getActivity());
			headerView.setBackgroundResource(R.color.app_common_bg);
			headerView.setGravity(Gravity.CENTER);
			
			TextView recycleTxt = new TextView(getActivity());
			recycleTxt.setText(listener.headerTxt());
			recycleTxt.setTextColor(getResources().getColor(R.color.bg_white));
			recycleTxt.setTextSize(16);
			recycleTxt.setCompoundDrawablePadding(DensityUtil.dip2px(5));
			recycleTxt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_exam_recyclebin), null, null, null);
			recycleTxt.setBackgroundResource(R.drawable.header_bar_box);
			recycleTxt.setOnClickListener(this);
			
			headerView.addView(recycleTxt, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Added after super.onCreateView, once the internal list exists.
			this.addHeaderView(headerView);
		}
		// Styles the pull container and the internal list; the casts below require internalView to
		// be a ListView.
		pullProxy.setBackgroundColor(getResources().getColor(R.color.app_common_bg));
		((ListView)this.internalView).setBackgroundColor(Color.WHITE);
		((ListView)this.internalView).setDivider(new ColorDrawable(getResources().getColor(R.color.sys_common_line)));
		((ListView)this.internalView).setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.sys_common_line));
		((ListView)this.internalView).setHeaderDividersEnabled(true);
		return result;
	}
	
	@Override
	public void onClick(View view) {		
		if (listener != null) {
			// The confirm text is 确定 followed by the header text, for example 确定清空错题.
			DialogUtil.createConfirmDialog(
					    getActivity(), "确定" + listener.headerTxt(),
					    new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The dialog is dismissed for any button; only the positive one
								// runs the action, and pullToRefresh then reloads so the emptied
								// list is shown.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									listener.onRecycleClicked();
									pullToRefresh();
								}
							}
					    }).show();
		}
	}

	@Override
	public void loadNormal() {
		if (listener != null) {
			// getDatas reads the database, so it runs on a ThreadManager worker. Its result is
			// posted to handler so that onLoadSucessfully runs on handler's thread rather than the
			// worker.
			ThreadManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {

					final List<ExamSubCategory> results = listener.getDatas();
					FragSubCategory.this.handler.post(new Runnable() {
						@Override
						public void run() {
							FragSubCategory.this.onLoadSucessfully(results);
						}
					});
				}
			}, 4, null);
		}
	}
	 
	public void loadPage(String token) {
		// only has one page
	}
	
	protected void openCategory(ExamSubCategory dataItem) {
		// Groups with a null or empty subject list open nothing.
		if (dataItem.subjects != null && dataItem.subjects.size() > 0) {
			FragSubjectList.launch(getActivity(), dataItem.catName, dataItem.subjects);
		}
	}

	@Override
	protected BaseListAdapter<ExamSubCategory> adapterToDisplay(
	        AbsListView absListView) {
		return new ExamSubAdapter(handler, absListView);
	}

	static class ExamSubAdapter extends BaseListAdapter<ExamSubCategory> {
		public ExamSubAdapter(Handler handler, AbsListView listView) {
			super(handler, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the row uses default layout params.
				convertView = inflater.inflate(R.layout.exam_sub_item, null);
				Holder holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			holder.bind(getItem(position));
			
			return convertView;
		}
		
		@Override
		protected void recycleView(View view) {
			// Rows without a holder tag are skipped.
			Holder holder = (Holder)view.getTag();
			if (holder != null)
				holder.recycle();
		}
	}

	static class Holder {
		private TextView nameView;
		private TextView countView;

		public Holder(View convertView) {
			nameView = (TextView) convertView
			        .findViewById(R.id.exam_sub_cat_name);
			countView = (TextView) convertView
			        .findViewById(R.id.exam_sub_cat_count);
		}

		public void bind(ExamSubCategory dataItem) {
			nameView.setText(dataItem.catName);
			// Concatenating with "" turns the count into text; setText(int) would instead look it
			// up as a string resource id.
			countView.setText(dataItem.count() + "");
		}

		public void recycle() {
		}
	}

	/**
	 * Gives the groups of subjects the list shows; headerTxt names the action of the header
	 * button (null for none), which onRecycleClicked carries out.
	 */
	public interface ExamSubListener extends Serializable {
		List<ExamSubCategory> getDatas();

		String headerTxt();

		void onRecycleClicked();
	}

	/**
	 * A bank's subjects by section.
	 */
	public static class SectionExamSubListener implements ExamSubListener {
		private static final long serialVersionUID = 1L;
		/**
		 * The bank id is the only state kept, and it is what survives the trip through the intent.
		 */
		final long libId;

		public SectionExamSubListener(long libId) {
			this.libId = libId;
		}

		protected List<ExamSubject> subjects() {
			return ExamDbHelper.getInstance().getSubjectDao().getSubjects(libId);
		}

		@Override
		public List<ExamSubCategory> getDatas() {
			// Groups consecutive subjects that share a section_id into one category, in the DAO's
			// order. A section that recurs after another starts a new group, so section ids
			// 1,1,2,1 yield three groups of sizes 2, 1 and 1. The cat == null test forces a first
			// group even when the first section_id equals the starting 0.
			List<ExamSubCategory> result = new ArrayList<ExamSubCategory>();
			ExamSubCategory cat = null;
			int sectionId = 0;
			for (ExamSubject s : subjects()) {
				if (cat == null || s.section_id != sectionId) {
					cat = new ExamSubCategory();
					cat.catName = s.section_name;
					cat.subjects = new ArrayList<ExamSubject>();
					sectionId = s.section_id;
					result.add(cat);
				}
				cat.subjects.add(s);
			}
			return result;
		}

		@Override
		public String headerTxt() {
			return null;
		}

		@Override
		public void onRecycleClicked() {
		}
	}

	/**
	 * The subjects of a bank answered wrong, by section; the header empties the list.
	 */
	public static class WrongExamSubListener extends SectionExamSubListener {
		private static final long serialVersionUID = 1L;

		public WrongExamSubListener(long libId) {
			super(libId);
		}

		@Override
		protected List<ExamSubject> subjects() {
			// Uses the parent's grouping, over the wrong-answer subjects only.
			return ExamDbHelper.getInstance().getSubjectDao().getWrongSubjects(libId);
		}

		@Override
		public String headerTxt() {
			return "清空错题";
		}

		@Override
		public void onRecycleClicked() {
			// Calls the DAO's clear for this bank with ExamSubject.WRONG_TIME and 0; onClick
			// reloads the list afterwards.
			ExamDbHelper.getInstance().getSubjectDao().clear(libId, ExamSubject.WRONG_TIME, 0);
		}
	}

	/**
	 * The favourite subjects of a bank, by section; the header empties the list.
	 */
	public static class FavoExamSubListener extends SectionExamSubListener {
		private static final long serialVersionUID = 1L;

		public FavoExamSubListener(long libId) {
			super(libId);
		}

		@Override
		protected List<ExamSubject> subjects() {
			// Uses the parent's grouping, over the favourite subjects only.
			return ExamDbHelper.getInstance().getSubjectDao().getFavedSubjects(libId);
		}

		@Override
		public String headerTxt() {
			return "清空收藏";
		}

		@Override
		public void onRecycleClicked() {
			// Calls the DAO's clear for this bank with ExamSubject.FAVED and false; onClick
			// reloads the list afterwards.
			ExamDbHelper.getInstance().getSubjectDao().clear(libId, ExamSubject.FAVED, false);
		}
	}
}
