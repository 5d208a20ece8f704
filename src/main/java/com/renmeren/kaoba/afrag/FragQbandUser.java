/*
 * Lists the users of one question bank page by page and opens a chat with the tapped user. The
 * bank id travels in the intent from launch to onCreate, which closes the activity if it is
 * missing. loadNormal and loadMore both call loadPage, which fetches a page from the exam API and
 * passes the KBPageData or Failure to the pull-list base class. UserListAdapter binds each row's
 * avatar and name through a UserHolder kept in the row's tag.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.KBUser;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.dratera.lib.async.Failure;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.frag.FragPullAbsList;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

public class FragQbandUser extends FragPullAbsList {

	private static final String qbankIdKey = "extra_qbankid";
	
	private long qbankId;
	
	public static void launch(Context ctx, String title, long qbankId) {
		CommonFragActivity.CommonFragParams p = new CommonFragActivity.CommonFragParams();
		p.title = title;
		p.clsFrag = FragQbandUser.class;
		p.enableBack = true;

		Intent i = CommonFragActivity.createIntent(ctx, p);
		i.putExtra(FragQbandUser.qbankIdKey, qbankId);
		ctx.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default when the extra is absent and closes the page, so this screen depends
		// on the id that launch puts in.
		this.qbankId = getActivity().getIntent().getLongExtra(qbankIdKey, -1);
		if(this.qbankId == -1) {
			getActivity().finish();
		}
	}
	
	@Override
	public void loadMore(Object pageToken) {
		// The token comes from the base class; loadNormal passes null instead to start from the
		// first page.
		loadPage((String) pageToken);
	}

	@Override
	public void loadNormal() {
		loadPage(null);
	}

	public void loadPage(String token) {
		// Passes null as the third argument and the page token as the fourth. The callback's
		// Object overloads cast and forward to the typed ones, and a failure updates the list
		// state and shows a toast.
		KBEngineFactory.getExamApi().getBankUser(getActivity(), qbankId, null, token,
				new TaskCallback() {
					@Override
					public void onSuccess(Object result) {
						onSuccess((KBPageData) result);
					}

					@Override
					public void onFailure(Object result) {
						onFailure((Failure) result);
					}

					public void onSuccess(KBPageData<String, KBUser> result) {
						onLoadSucessfully(result);
					}

					public void onFailure(Failure reason) {
						onLoadFailed(reason);
						DialogUtil.showFailureToast(getActivity(), reason);
					}
				});
	}
	
	@Override
	protected BaseListAdapter<KBUser> adapterToDisplay(AbsListView absListView) {
		return new UserListAdapter(handler, absListView);
	}

	@Override
	protected void onItemClick(Object dataItem) {
		this.openChat((KBUser) dataItem);
	}
	
	/* implements */
	protected void openChat(KBUser user) {
		// The user_id of the tapped row selects the chat partner.
		IMUIUtils.openChat(getActivity(), user.user_id);
	}
	/* end. implements */
	
	static class UserListAdapter extends BaseListAdapter<KBUser> {
		/**
		 * Holders currently bound to rows; recycleView removes them again so the list holds only
		 * live rows.
		 */
		private ArrayList<UserHolder> holders = new ArrayList<UserHolder>();
		
		public UserListAdapter(Handler handler, AbsListView listView) {
			super(handler, listView);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.question_bank_user_list_item, parent, false);
				UserHolder uh = new UserHolder(convertView);
				convertView.setTag(uh);
			}
			UserHolder uh = (UserHolder) convertView.getTag();
			// Every bind overwrites both avatar and name, so a reused row never keeps data from
			// its previous position.
			uh.bind(getItem(position));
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
		private ImageView avatarView;
		private TextView nameView;
		
		public UserHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.user_list_user_name);
			avatarView = (ImageView) convertView.findViewById(R.id.user_list_user_avatar);
		}
		
		public void bind(KBUser user) {
			ImageWorkFactory.getImageWorker().loadImage(
					user.avatar_url, avatarView, R.drawable.avatar_def_normal);
			nameView.setText(user.name);
		}
		
		public void recycle() {}
	}
}
