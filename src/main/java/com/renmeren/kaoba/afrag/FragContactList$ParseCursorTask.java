/*
 * Loads phone contacts off the main thread. It queries the Contacts provider sorted by display
 * name, and for each contact with numbers it runs a second query for those numbers. onPostExecute
 * then replaces the fragment's contacts list and applies an empty filter so the adapter shows all
 * of them. The resolver is taken in the constructor, so the task must be created while the
 * fragment is attached.
 */
package com.renmeren.kaoba.afrag;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renmeren.kaoba.contacts.PhoneContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (FragContactList.PROJECTION) with their numbers in the background,
 * one row per number, and hands them to the list.
 */
class FragContactList$ParseCursorTask extends AsyncTask<Void, Void, List<PhoneContacts>> {
	final FragContactList list;
	private final ContentResolver resolver;

	FragContactList$ParseCursorTask(FragContactList fragment) {
		list = fragment;
		resolver = fragment.getActivity().getContentResolver();
	}

	@Override
	protected List<PhoneContacts> doInBackground(Void... params) {
		List<PhoneContacts> result = new ArrayList<PhoneContacts>();
		Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, FragContactList.PROJECTION, null,
				null, ContactsContract.Contacts.DISPLAY_NAME);
		// A null cursor yields an empty list rather than failing the task.
		if (contacts == null) {
			return result;
		}
		try {
			while (contacts.moveToNext()) {
				// Columns 0, 1 and 2 follow the order of FragContactList.PROJECTION: 0 is used as
				// the contact id, 1 as the name, and 2 as a count where 0 or less skips the
				// contact without a second query.
				if (contacts.getInt(2) <= 0) {
					continue;
				}
				String name = contacts.getString(1);
				Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contacts.getString(0) }, null);
				// A contact whose number query returns null is skipped.
				if (phones == null) {
					continue;
				}
				while (phones.moveToNext()) {
					// A contact with two numbers gives two entries sharing the same name.
					result.add(new PhoneContacts(name, phones.getString(0)));
				}
				phones.close();
			}
		} finally {
			// The outer cursor is closed even if a number query throws.
			contacts.close();
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<PhoneContacts> result) {
		// Replaces rather than appends, so running the task again does not duplicate contacts.
		list.contacts.clear();
		list.contacts.addAll(result);
		list.adapter.filterContacts("");
	}
}
