/*
 * Shows a paged ranking of users' results for one question bank and opens a chat with a user when
 * their row is tapped. launch passes the bank id in the intent, and onCreate reads it back and
 * closes the activity if it is absent. loadNormal and loadMore both go through loadPage, which
 * asks the exam API for the page after a token and hands the KBPageData or Failure to the
 * pull-list base class. Rows are drawn by UserListAdapter, with one UserHolder cached per inflated
 * row view.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.uiutils.KBUIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratera.lib.async.Failure;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

public class FragOrderdUser extends FragPullAbsList {

	private static final String qbankIdKey = "extra_qbankid";
	
	private long qbankId;
	
	public static void launch(Context ctx, String title, long qbankId) {
		CommonFragActivity.CommonFragParams p = new CommonFragActivity.CommonFragParams();
		p.title = title;
		p.clsFrag = FragOrderdUser.class;
		p.enableBack = true;

		Intent i = CommonFragActivity.createIntent(ctx, p);
		i.putExtra(FragOrderdUser.qbankIdKey, qbankId);
		ctx.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 doubles as the "no extra" marker, so a real bank id of -1 would also close the page.
		this.qbankId = getActivity().getIntent().getLongExtra(qbankIdKey, -1);
		if(this.qbankId == -1) {
			getActivity().finish();
		}
	}
	
	@Override
	public void loadMore(Object pageToken) {
		// The base class supplies the token of the next page; a null token means the first page,
		// as in loadNormal.
		loadPage((String) pageToken);
	}

	@Override
	public void loadNormal() {
		loadPage(null);
	}

	public void loadPage(String token) {
		KBEngineFactory.getExamApi().getResultOrder(getActivity(), qbankId, token,
				new TaskCallback() {
					@Override
					public void onSuccess(Object result) {
						onSuccess((KBPageData) result);
					}

					@Override
					public void onFailure(Object result) {
						onFailure((Failure) result);
					}

					public void onSuccess(KBPageData result) {
						onLoadSucessfully(result);
					}

					public void onFailure(Failure reason) {
						onLoadFailed(reason);
						DialogUtil.showFailureToast(getActivity(), reason);
					}
				});
	}
	
	@Override
	protected BaseListAdapter<KBOrder> adapterToDisplay(AbsListView absListView) {
		return new UserListAdapter(handler, absListView);
	}

	@Override
	protected void onItemClick(Object dataItem) {
		this.openChat((KBOrder) dataItem);
	}
	
	/* implements */
	protected void openChat(KBOrder user) {
		// The chat target is the id of the user inside the order.
		IMUIUtils.openChat(getActivity(), user.user.user_id);
	}
	/* end. implements */
	
	static class UserListAdapter extends BaseListAdapter<KBOrder> {
		/**
		 * Holders currently bound to rows; recycleView removes entries so the list holds only live
		 * rows.
		 */
		private ArrayList<UserHolder> holders = new ArrayList<UserHolder>();
		
		public UserListAdapter(Handler handler, AbsListView listView) {
			super(handler, listView);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflating against parent with attachToRoot false gives the row the list's layout
			// params without adding it. The holder is cached in the tag so reused rows skip
			// findViewById.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.order_user_list_item, parent, false);
				UserHolder uh = new UserHolder(convertView);
				convertView.setTag(uh);
			}
			UserHolder uh = (UserHolder) convertView.getTag();
			KBOrder order = getItem(position);
			uh.bind(order);
			// bind always hides the rank first, so a recycled view that showed the first row's
			// rank does not carry it to another position; only position 0 shows it.
			if (position == 0) uh.bindRank(order);
			// The contains check keeps a reused row's holder from being listed twice.
			if (!this.holders.contains(uh)) {
				holders.add(uh);
			}
			
			return convertView;
		}
		
		@Override
		protected void recycleView(View view) {
			Object tag = view.getTag();
			if(tag instanceof UserHolder) {
				UserHolder holder = (UserHolder) tag;
				holders.remove(holder);
				holder.recycle();
			}
		}
	}
	
	static class UserHolder {
		private static final String logTag = "UserHolder";
		private static DisplayImageOptions displayOptions = KBUIUtils.createDisplayOptions(R.drawable.view_pager_mine_icon);

		private TextView rankView;
		private ImageView avatarView;
		private TextView nameView;
		private TextView scoreView;
		
		public UserHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.user_list_user_name);
			rankView = (TextView) convertView.findViewById(R.id.user_list_score_rank);
			scoreView = (TextView) convertView.findViewById(R.id.user_list_score_info);
			avatarView = (ImageView) convertView.findViewById(R.id.user_list_user_avatar);
		}
		
		public void bind(KBOrder order) {
			rankView.setVisibility(View.GONE);
			Log.i(logTag, order.toString());
			ImageLoader.getInstance().displayImage(order.user.avatar_url, avatarView, displayOptions);
			nameView.setText(order.user.name);
			// order.time is split into a quotient and a remainder by 60, so time 125 with score
			// 87.5 reads 考87.5分 共2分5秒.
			scoreView.setText(String.format("考%.1f分 共%d分%d秒", order.score, order.time/60, order.time%60));
		}
		
		public void bindRank(KBOrder order) {
			rankView.setVisibility(View.VISIBLE);
			// For example, order 1 gives 第1名.
			rankView.setText("第" + order.order + "名");
		}

		public void recycle() { }
	}
}
