/*
 * Shows a list of phone contacts under a search bar, and opens a one-item action dialog when a
 * contact row is tapped. onCreateView builds the dialog first, then wires the list, its search
 * header and a ContactListAdapter over the shared contacts list, and finally starts an
 * asynchronous task that is handed this fragment to load contacts. The tapped row's adapter index
 * is kept in selectedPosition for the dialog's click listener to read. The progress helpers show a
 * ProgressDialogFragment under a fixed tag and later find it by that same tag to dismiss it.
 */
package com.renmeren.kaoba.afrag;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.contacts.ContactListAdapter;
import com.renmeren.kaoba.contacts.PhoneContacts;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dialog.ProgressDialogFragment;
import com.dratera.lib.frag.FragBase;
import com.dratera.lib.view.search.ZHSearchBar;

import java.util.ArrayList;
import java.util.List;

public class FragContactList extends FragBase implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Items for the action dialog; onCreateView clears and refills it, so a recreated view still
	 * ends up with exactly one item.
	 */
	private List<String> inviteItems = new ArrayList<String>();
	/**
	 * Contact table columns: row id, display name, has-phone-number flag and lookup key.
	 */
	static final String[] PROJECTION = new String[] {
			ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.LOOKUP_KEY,

	};

	/**
	 * The same list instance is handed to the adapter in onCreateView, so the adapter and the load
	 * task work on one list.
	 */
	List<PhoneContacts> contacts = new ArrayList<PhoneContacts>();
	ContactListAdapter adapter;
	Dialog inviteDialog;
	/**
	 * Index of the last tapped contact among the adapter's rows, with the header already
	 * subtracted; -1 would mean the header itself was tapped.
	 */
	int selectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		container.setBackgroundResource(R.color.sty_shape_create_que_page_bg_fff0);

		View v = inflater.inflate(R.layout.layout_list, null);

		inviteItems.clear();
		inviteItems.add("邀请好友");
		// The dialog is created before it can be needed: onItemClick only shows it and never
		// builds it.
		showInviteDialog();

		listView = (ListView) v.findViewById(R.id.listContact);
		listView.setOnItemClickListener(this);
		// On Android versions before 4.4, ListView needs header views added before setAdapter, so
		// the search bar goes in first.
		addSearchBar();
		adapter = new ContactListAdapter(contacts, getActivity());
		listView.setAdapter(adapter);
		// Loading starts only after the adapter is attached, so the rows it adds land in the list
		// being shown.
		loadContacts();
		return v;
	}

	private void loadContacts() {
		new FragContactList$ParseCursorTask(this).execute();
	}

	private void addSearchBar() {
		ZHSearchBar sb = new ZHSearchBar(getActivity());
		sb.setBGResource(R.drawable.sty_shape_serch_bg);
		listView.addHeaderView(sb);
		sb.setSearchBarListener(new FragContactList$ContactSearchListener(this));
	}

	private void showInviteDialog() {
		inviteDialog = DialogUtil.createActionDialog(getActivity(), "邀请好友", "取消", null, inviteItems,
				new FragContactList$InviteClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// FragContactList$InviteClickListener reads this index of the adapter's (filtered) rows; the search bar header
		// is not one of them.
		selectedPosition = position - listView.getHeaderViewsCount();
		inviteDialog.show();

	}

	public void showLoading() {
		showProgress(this.getString(R.string.loading));
	}

	public void showProgress(String msg) {
		showProgressValue(msg, 0);
	}

	/**
	 * value is set on the fragment before show; showProgress always passes 0.
	 */
	public void showProgressValue(String msg, int value) {
		ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(null, msg);
		fragment.value = value;
		// getProgressFragment looks the dialog up by this exact tag, so the two strings must stay
		// identical.
		fragment.show(getActivity().getSupportFragmentManager(), "progess");
	}

	/**
	 * Does nothing when no fragment with the tag is attached, so calling it without a prior show
	 * is harmless.
	 */
	public void dismissProgress() {
		ProgressDialogFragment fragment = getProgressFragment();
		if (fragment != null) {
			fragment.dismiss();
		}
	}

	private ProgressDialogFragment getProgressFragment() {
		return (ProgressDialogFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag("progess");
	}

}
