/*
 * One fragment serves four lists, chosen by listType before the list loads. fetchUsers reads the
 * matching users from the local database, and loadNormal asks the server to refresh that data. A
 * row tap is routed by onUserClicked. For the blacklist, and from a row's context menu, a
 * MenuHelper is created. It is kept so that results of activities it starts come back to it
 * through onActivityResult.
 */
package com.renmeren.kaoba.contacts;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.proto.friend.ZHGetPublicOPListResponseProto.ZHGetPublicOPListResponse;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.list.BaseSectionListAdapter;

import java.util.List;

/**
 * The list of UserListFragActivity: 1 contacts, 2 blacklist, 3 pick a friend, 4 public accounts.
 */
public class UserListFragment extends UserListBaseFragment {
	/**
	 * Defaults to 1. Type 3 uses the contact list as its data, like the default.
	 */
	int listType = 1;
	private MenuHelper menuHelper;

	public void setListType(int listType) {
		this.listType = listType;
	}

	@Override
	public List<IMUser> fetchUsers() {
		UserDao dao = DatabaseHelper.getHelper().getUserDao();
		switch (listType) {
		case 2:
			// getUserDao() must not be null here; unlike the follow listener, this code has no
			// null check.
			return dao.getBlockList();
		case 4:
			return dao.getPublicOPList(true);
		default:
			return dao.getContactList();
		}
	}

	@Override
	protected BaseSectionListAdapter<ContactsGroup, IMUser> createAdapter(AbsListView listView) {
		return new UsersSectionListAdapter(getActivity(), (ExpandableListView) listView, this);
	}

	/**
	 * A pull asks the server for the list; the stored answer reaches the list through the fetcher.
	 */
	@Override
	public void loadNormal() {
		switch (listType) {
		case 2:
			// The blacklist fetch passes no listener. Only the stored data, read again by
			// fetchUsers, updates the list.
			IMClient.getInstance().getMessageModule().fetchBlockList(this, null);
			break;
		case 4:
			IMClient.getInstance().getMessageModule().fetchPublicOPList(this,
					new IMTransactionListener<ZHGetPublicOPListResponse>() {
						@Override
						public void onSuccess(IMTransaction transaction, ZHGetPublicOPListResponse response) {
							if (response != null) {
								// The returned vcards are written as friends, and the all-users
								// URI is notified so observing lists reload.
								DatabaseHelper.getHelper().getUserDao().updateFriends(response.getUserVcardLitesList());
								DataResolver.getInstance().notifyObservers(IMUri.URI_USER_ALL, null);
							}
						}

						@Override
						public void onFailure(IMTransaction transaction) {
						}
					});
			break;
		default:
			// Contacts (1) and the friend picker (3) both sync the contact list.
			IMClient.getInstance().getFriendModule().syncContacts();
			break;
		}
		// The pull ends right after the requests are sent, before any answer arrives.
		pullProxy.onRefreshComplete();
	}

	void onUserClicked(IMUser user) {
		Activity activity = getActivity();
		switch (listType) {
		case 2:
			showUserMenu(user);
			break;
		case 3: {
			Intent data = new Intent();
			// The user id is a Long and is unboxed here, so a null id would throw
			// NullPointerException.
			data.putExtra("selected_id", user.getUser_id().longValue());
			data.putExtra("selected_is_group", false);
			// The caller receives the id and a false group flag, and this screen closes.
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			break;
		}
		case 4: {
			Intent intent = new Intent(activity, PublicOPDetailFragActivity.class);
			intent.putExtra("friend_uid", user.getUser_id().longValue());
			startActivity(intent);
			break;
		}
		default:
			IMUIUtils.openChat(activity, user);
			break;
		}
	}

	/** Share, delete, block or unblock the user (MenuHelper). */
	void showUserMenu(IMUser user) {
		// A new helper replaces the previous one each time, so only the last menu opened receives
		// activity results.
		menuHelper = new MenuHelper(getActivity(), user.getUser_id());
		menuHelper.showMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results before any menu was shown are ignored.
		if (menuHelper != null) {
			menuHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
