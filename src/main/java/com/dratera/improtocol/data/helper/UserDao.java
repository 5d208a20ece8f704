/*
 * Keeps the local user table in step with server vcards, phonebook entries and relation changes,
 * and answers queries over that table. Every read and write goes through the generated DAO taken
 * from the session at construction. Each upsert first looks the row up with getUserById, then
 * either updates that IMUser or inserts a new one. Relation and attribute flags are bit fields, so
 * many lists use raw SQL conditions that test or clear bits, and a fixed user-id range separates
 * the public lists from ordinary contacts. Some writes then notify DataResolver observers, either
 * for one user URI or for all users.
 */
package com.dratera.improtocol.data.helper;

import android.net.Uri;

import com.improtocol.dao.DaoSession;
import com.improtocol.dao.GenUser;
import com.improtocol.dao.GenUserDao;
import com.improtocol.dao.GenUserDao.Properties;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.PhonebookItem;
import com.dratera.improtocol.proto.ZHPBUserVCardProto.ZHPBUserVCard;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.ZHUserVCardProto.ZHUserVCard;
import com.dratera.improtocol.utils.ByteArrayUtil;
import com.dratera.improtocol.utils.DataPropertiesHelper;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.util.MD5;
import com.dratera.lib.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition.StringCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDao implements IUserDao {

	/**
	 * 类名
	 */
	private static final String TAG = "UserDao";

	/**
	 * Generated DAO for the user table, shared by every method here; its session also runs the
	 * transaction in insert(List).
	 */
	private GenUserDao dao;

	public UserDao(DaoSession daoSession) {
		dao = daoSession.getGenUserDao();
	}

	public void insert(IMUser user) {
		dao.insert(user);
	}

	@Override
	public void insert(final List<ZHUserVCardLite> vcardList) {
		// A null list is ignored; all per-vcard lookups and writes run inside one session
		// transaction.
		if (vcardList != null) {
			dao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (ZHUserVCardLite vCard : vcardList) {
						insert(vCard);
					}
				}
			});
		}
	}

	/**
	 * When needClear is set, every current double-fan row loses the mark first, so users absent
	 * from vcardList end up unmarked. The list is then upserted with the mark set, and one
	 * all-users notification follows. vcardList must not be null.
	 */
	public void syncDoubleFansByVcard(List<ZHUserVCard> vcardList,
			boolean needClear) {
		if (needClear) {
			List<IMUser> fanslist = getDoubleFansList();
			for (IMUser user : fanslist) {
				user.setIsDoubleFans(false);
				dao.updateInTx(user);
			}
		}

		for (ZHUserVCard vCard : vcardList) {
			insertDoubleFans(vCard);
		}

		notifyChanged();
	}

	/**
	 * Upsert keyed on uid: an existing row is refreshed from the lite vcard, otherwise a new row
	 * is built from it; a null vcard does nothing.
	 */
	public void insert(ZHUserVCardLite vcard) {
		if (null != vcard) {
			IMUser user = getUserById(vcard.getUid());
			if (user != null) {
				user.updateWithVcardLite(vcard);
				dao.update(user);
			} else {
				dao.insert(new IMUser(vcard));
			}
		}
	}

	/**
	 * An existing uid is returned untouched, so ch_name only becomes the nickname of a newly
	 * created row.
	 */
	public IMUser createUserIfNotExist(long uid, String ch_name) {
		IMUser user = getUserById(uid);
		if (user == null) {
			user = new IMUser();
			user.setUser_id(uid);
			user.setNickname(ch_name);
			dao.insert(user);
		}
		return user;
	}

	@Override
	public void insert(ZHUserVCard vcard) {
		if (null != vcard) {
			IMUser user = getUserById(vcard.getUid());
			if (user != null) {
				user.updateWithVcard(vcard);
				dao.update(user);
			} else {
				dao.insert(new IMUser(vcard));
			}
		}
	}

	/**
	 * Same upsert as insert(ZHUserVCard), with the double-fan flag set on both paths; no
	 * notification is sent here.
	 */
	public void insertDoubleFans(ZHUserVCard vcard) {
		if (null != vcard) {
			IMUser user = getUserById(vcard.getUid());
			if (user != null) {
				user.updateWithVcard(vcard);
				user.setIsDoubleFans(true);
				dao.update(user);
			} else {
				user = new IMUser(vcard);
				user.setIsDoubleFans(true);
				dao.insert(user);
			}
		}
	}

	// 1 = friend, 2 = blocked, anything else removes the friend mark
	private void updateUserRelation(IMUser user, int type) {
		if (type == IMUser.RELA_FRIEND) {
			user.markAsFriend();
		} else if (type == IMUser.RELA_BLOCK) {
			user.markAsBlocked();
		} else {
			user.unmarkAsFriend();
		}
	}

	/**
	 * Returns the stored or new user after the relation is applied, or null when vcard is null.
	 */
	public IMUser insertByRelation(ZHUserVCard vcard, int type) {
		IMUser user = null;
		if (null != vcard) {
			user = getUserById(vcard.getUid());
			if (user != null) {
				user.updateWithVcard(vcard);
				updateUserRelation(user, type);
				dao.update(user);
			} else {
				user = new IMUser(vcard);
				updateUserRelation(user, type);
				dao.insert(user);
			}
		}
		return user;
	}

	/**
	 * Merges a phonebook vcard into the row holding the same phone code; nothing happens without a
	 * uid or without such a row. If the uid already has a row with a different phone code, that
	 * row takes the phone data and the phonebook row is removed; if the codes match, no row is
	 * removed. With no row for the uid, the phonebook row is cloned and removed.
	 */
	public void insert(ZHPBUserVCard vcard) {
		if (null != vcard && vcard.hasUid()) {
			QueryBuilder<GenUser> qb = dao.queryBuilder();
			qb.where(Properties.Phone_code.eq(vcard.getPhonenumber()));
			qb.limit(1);
			List<GenUser> listIn = qb.list();
			if (listIn != null && listIn.size() > 0) {
				IMUser user = new IMUser(listIn.get(0));
				IMUser userUpdate = getUserById(vcard.getUid());
				if (userUpdate != null) {
					if (userUpdate.getPhone_code() == null
							|| !userUpdate.getPhone_code().equals(
									user.getPhone_code())) {
						userUpdate.setPhone_num(user.getPhone_num());
						userUpdate.setPhone_code(user.getPhone_code());
						// Removes the phonebook row once its number and code sit on the uid's row,
						// so the same phone code does not stay on two rows.
						dao.delete(user);
					}
				} else {
					// The clone, updated from the vcard below, is what insertOrReplace writes back
					// after the old row is deleted.
					userUpdate = user.clone();
					dao.delete(user);
				}
				userUpdate.updateWithPBVcard(vcard);
				userUpdate.setIsPBContact(true);
				dao.insertOrReplace(userUpdate);
			}
		}
	}

	/**
	 * False for an unknown uid; otherwise IMUser decides.
	 */
	public boolean isRealFriend(long uid) {
		IMUser user = getUserById(uid);
		if (user != null) {
			return user.isRealFriend();
		}
		return false;
	}

	public void updateFriends(List<ZHUserVCardLite> vcardList) {
		insertByRelation(vcardList, IMUser.RELA_FRIEND);
	}

	public void updateBlock(List<ZHUserVCardLite> vcardList) {
		insertByRelation(vcardList, IMUser.RELA_BLOCK);
	}

	/**
	 * A null list is ignored; each vcard is upserted on its own, with no transaction and no
	 * notification.
	 */
	public void insertByRelation(List<ZHUserVCardLite> vcardList, int type) {
		if (vcardList != null) {
			for (ZHUserVCardLite vcard : vcardList) {
				insertByRelation(vcard, type);
			}
		}
	}

	public IMUser insertByRelation(ZHUserVCardLite vcard, int type) {
		return insertByRelation(vcard, type, false);
	}

	/**
	 * revertDelete also clears the deleted mark, so a user present in a full relation list is no
	 * longer marked deleted.
	 */
	private IMUser insertByRelation(ZHUserVCardLite vcard, int type,
			boolean revertDelete) {
		IMUser user = null;
		if (null != vcard) {
			user = getUserById(vcard.getUid());
			if (user != null) {
				user.updateWithVcardLite(vcard);
				updateUserRelation(user, type);
				if (revertDelete) {
					user.markFriendDeleted(false);
				}
				dao.update(user);
			} else {
				user = new IMUser(vcard);
				updateUserRelation(user, type);
				if (revertDelete) {
					user.markFriendDeleted(false);
				}
				dao.insert(user);
			}
		}
		return user;
	}

	/**
	 * Treats vcardList as the full set for the type bit: each listed user is upserted with the bit
	 * and its deleted mark cleared, then the bit is removed from every other row that has it.
	 * Example with type 2: rows 5 and 9 carry bit 2 and the list holds only uid 5, so row 9 loses
	 * bit 2. A null or empty list clears the bit on all rows.
	 */
	public void replaceByRelation(List<ZHUserVCardLite> vcardList, int type) {
		if (vcardList != null && vcardList.size() > 0) {
			List<Long> uidList = new ArrayList<Long>();
			for (ZHUserVCardLite vcard : vcardList) {
				insertByRelation(vcard, type, true);
				uidList.add(vcard.getUid());
			}
			QueryBuilder<GenUser> qb = dao.queryBuilder();
			qb.where(qb.and(new StringCondition("user_id not in ("
					+ getIdString(uidList) + ")"),
					new StringCondition(String.format("(%s & %d) > 0",
							"relation", type))));
			List<GenUser> listIn = qb.list();
			for (GenUser user : listIn) {
				// Clears only the type bit and keeps the others, e.g. relation 3 with type 2 gives
				// 3 & ~2 = 1.
				user.setRelation(user.getRelation() & (~type));
			}
			// All changed rows are written back in one transaction.
			dao.insertOrReplaceInTx(listIn);
		} else {
			QueryBuilder<GenUser> qb = dao.queryBuilder();
			qb.where(new StringCondition(String.format("(%s & %d) > 0",
					"relation", type)));
			List<GenUser> listIn = qb.list();
			for (GenUser user : listIn) {
				user.setRelation(user.getRelation() & (~type));
			}
			dao.insertOrReplaceInTx(listIn);
		}
	}

	/**
	 * Each item's hash is matched against the phone code column; a match is refreshed and flagged
	 * as a phonebook contact, otherwise a new flagged row is inserted. A null or empty list
	 * returns at once.
	 */
	public void insertFromPb(List<PhonebookItem> pbList) {
		if (pbList == null || pbList.size() == 0) {
			return;
		}
		for (PhonebookItem item : pbList) {
			QueryBuilder<GenUser> qb = dao.queryBuilder();
			qb.where(Properties.Phone_code.eq(item.pnHashCode));
			qb.limit(1);
			List<GenUser> listIn = qb.list();
			IMUser user = null;
			if (listIn != null && listIn.size() > 0) {
				user = new IMUser(listIn.get(0));
			}
			if (user != null) {
				user.updateWithPBItem(item);
				user.setIsPBContact(true);
				dao.update(user);
			} else {
				// Only new rows get a digits-only number, and the item's own field is overwritten
				// before the row is built from it.
				item.phoneNumber = keepDigits(item.phoneNumber);
				user = new IMUser(item);
				user.setIsPBContact(true);
				dao.insert(user);
			}
		}
	}

	/**
	 * Concatenates every digit in order, e.g. "+1 (23) 45" gives "12345".
	 */
	private String keepDigits(String input) {
		StringBuffer buffer = new StringBuffer();
		String regEx = "\\d";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			buffer.append(matcher.group());
		}
		return buffer.toString();
	}

	/**
	 * Phonebook contacts ordered by relation value descending, then user id descending, then name
	 * ascending.
	 */
	public List<IMUser> getSortedPbUsers() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.where(new StringCondition(String.format("(%s & %d) > 0",
				"attribute", IMUser.TYPE_PHONEBOOK_CONTACT)));
		qb.orderRaw(String.format("%s DESC, %s DESC, %s ASC",
				"relation", "user_id",
				"ch_name"));

		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	public boolean userExists(long uid) {
		return getUserById(uid) != null;
	}

	/**
	 * Wraps the first row with this uid in a new IMUser, or returns null; callers that change it
	 * must write it back with update.
	 */
	public IMUser getUserById(long uid) {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.where(Properties.User_id.eq(uid));
		qb.limit(1);
		List<GenUser> listIn = qb.list();
		if (listIn != null && listIn.size() > 0) {
			return new IMUser(listIn.get(0));
		}
		return null;
	}

	/**
	 * Counts undeleted friends whose ids lie outside the fixed range used by getPublicOPList.
	 * Relation must equal the friend value exactly, so a row with the friend bit plus other bits
	 * is not counted.
	 */
	public long getContactsCount() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.where(qb.and(qb.or(Properties.User_id.gt(7998392938210000895L),
				Properties.User_id.lt(7926335344172072960L)), Properties.Id_deleted.eq(false),
				new StringCondition(String.format("%s = %s",
						"relation", IMUser.RELA_FRIEND))));
		return qb.count();
	}

	/**
	 * Same filter as getContactsCount, with the rows returned sorted by name.
	 */
	public List<IMUser> getContactList() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.orderAsc(Properties.Ch_name);
		qb.where(qb.and(qb.or(Properties.User_id.gt(7998392938210000895L),
				Properties.User_id.lt(7926335344172072960L)), Properties.Id_deleted.eq(false),
				new StringCondition(String.format("%s = %s",
						"relation", IMUser.RELA_FRIEND))));

		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	/**
	 * Selects by the block bit alone, so blocked rows that carry other relation bits are included
	 * too.
	 */
	public List<IMUser> getBlockList() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.orderAsc(Properties.Ch_name);
		qb.where(new StringCondition(String.format("(%s & %d) > 0",
				"relation", IMUser.RELA_BLOCK)));
		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	public List<IMUser> getDoubleFansList() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.orderAsc(Properties.Ch_name);
		qb.where(new StringCondition(String.format("(%s & %d) > 0",
				"attribute", IMUser.TYPE_IS_DOUBLE_FANS)));
		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	/**
	 * Like getContactList, but only ids below the range start qualify, and ids in blockIds are
	 * left out when that list is given.
	 */
	public List<IMUser> getChatContactList(List<Long> blockIds) {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		if (blockIds == null) {
			qb.where(qb.and(
					Properties.Id_deleted.eq(false),
					new StringCondition(String.format("%s = %s",
							"relation", IMUser.RELA_FRIEND)),
					Properties.User_id.lt(7926335344172072960L)));
		} else {
			qb.where(qb
					.and(Properties.Id_deleted.eq(false),
							new StringCondition(String.format("%s = %s",
									"relation",
									IMUser.RELA_FRIEND)),
							Properties.User_id.lt(7926335344172072960L),
							new StringCondition("user_id not in ("
									+ getIdString(blockIds) + ")")));
		}

		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	/**
	 * Works only on ids inside the fixed range. With isContact it returns undeleted rows whose
	 * relation equals the friend value; otherwise rows lacking the friend bit or marked deleted.
	 */
	public List<IMUser> getPublicOPList(boolean isContact) {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		if (isContact) {
			qb.where(qb.and(
					Properties.User_id.ge(7926335344172072960L),
					Properties.User_id.le(7998392938210000895L),
					Properties.Id_deleted.eq(false),
					new StringCondition(String.format("%s = %s",
							"relation", IMUser.RELA_FRIEND))));
		} else {
			qb.where(qb.and(
					Properties.User_id.ge(7926335344172072960L),
					Properties.User_id.le(7998392938210000895L),
					new StringCondition(String
							.format("(((%s & %d) = 0) OR (%s = %d))",
									"relation",
									IMUser.RELA_FRIEND,
									"id_deleted", 1))));
		}

		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	/**
	 * Counts the same rows that getPublicOPList(true) returns.
	 */
	public long countOfPublicOP() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.where(qb.and(
				Properties.User_id.ge(7926335344172072960L),
				Properties.User_id.le(7998392938210000895L),
				Properties.Id_deleted.eq(false),
				new StringCondition(String.format("%s = %s",
						"relation", IMUser.RELA_FRIEND))));
		return qb.count();
	}

	/**
	 * A positive count becomes a limit no larger than the number of ids, e.g. count 10 with 3 ids
	 * gives limit 3; zero or below means no limit. Without sortByName the database order is kept.
	 */
	public List<IMUser> getUsersInList(List<Long> userIds, int count,
			boolean sortByName, Iterable<String> properties) {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		if (count > 0) {
			qb = qb.limit(count > userIds.size() ? userIds.size() : count);
		}
		if (sortByName) {
			qb = qb.orderAsc(Properties.Ch_name);
		}
		qb.where(new StringCondition("user_id in (" + getIdString(userIds)
				+ ")"));

		List<GenUser> listIn = qb.list();
		return userConvert(listIn);
	}

	/**
	 * Ids of rows whose type equals 100; an empty list when none match.
	 */
	public List<Long> getSystemUsers() {
		List<Long> results = new ArrayList<Long>();
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.where(Properties.Type.eq(100));
		List<GenUser> listIn = qb.list();
		if (listIn != null) {
			for (GenUser user : listIn) {
				results.add(user.getUser_id());
			}
		}
		return results;
	}

	public List<IMUser> getUsersInList(List<Long> userIds, int count,
			boolean sortByName) {
		return getUsersInList(userIds, count, sortByName,
				DataPropertiesHelper.DEFAULT_PROPERTIES);
	}

	/**
	 * Walks the ids of userIds and keeps the matching row for each, so the result follows the
	 * caller's order, not the database's.
	 */
	public List<IMUser> getUsersInIdOrder(final List<Long> userIds, int count,
			Iterable<String> properties) {
		List<IMUser> userList = getUsersInList(userIds, count, false,
				properties);
		// An empty result is returned as is, with no reordering.
		if (userList != null && userList.size() > 0) {
			IMUser user = null;
			List<IMUser> orderedList = new ArrayList<IMUser>(userList.size());
			// The nested scan costs ids times rows; null ids and ids with no row are skipped, and
			// a repeated id adds the same user again.
			for (int i = 0; i < userIds.size(); i++) {
				user = null;
				for (IMUser userTemp : userList) {
					if (userIds.get(i) != null
							&& userIds.get(i).equals(userTemp.getUser_id())) {
						user = userTemp;
						break;
					}
				}
				if (user != null) {
					orderedList.add(user);
				}
			}
			userList = orderedList;
		}
		return userList;
	}

	public List<IMUser> getUsersInIdOrder(final List<Long> userIds, int count) {
		return getUsersInIdOrder(userIds, count,
				DataPropertiesHelper.DEFAULT_PROPERTIES);
	}

	/**
	 * Looks up at most five of the ids in their given order and appends each nickname followed by
	 * div, which defaults to a comma, e.g. "a,b,".
	 */
	public String getUserNames(List<Long> userIds, String div) {
		List<IMUser> userList = getUsersInIdOrder(userIds, 5);
		if (userList == null) {
			return null;
		}

		if (div == null) {
			div = ",";
		}
		StringBuilder names = new StringBuilder();
		for (IMUser user : userList) {
			names.append(user.getNickname() + div);
		}

		return names.toString();
	}

	/**
	 * Ids that still carry the friend bit but are marked deleted.
	 */
	public List<Long> getPreDeletedFriends() {
		return getUserIds(String
				.format(Locale.getDefault(),
						"SELECT %s FROM %s WHERE (%s & %d) > 0 AND (%s = 1)",
						"user_id", "user",
						"relation", IMUser.RELA_FRIEND,
						"id_deleted"));
	}

	/**
	 * Ids whose operate_state has the pre-blocked bit.
	 */
	public List<Long> getPreBlockUsers() {
		return getUserIds(String.format(Locale.getDefault(),
				"SELECT %s FROM %s WHERE (%s & %d) > 0", "user_id",
				"user", "operate_state",
				IMUser.USER_STATE_PRE_BLOCKED));
	}

	/**
	 * Ids whose operate_state has the pre-unblocked bit.
	 */
	public List<Long> getPreUnblockUsers() {
		return getUserIds(String.format(Locale.getDefault(),
				"SELECT %s FROM %s WHERE (%s & %d) > 0", "user_id",
				"user", "operate_state",
				IMUser.USER_STATE_PRE_UNBLOCKED));
	}

	/**
	 * Reads the first column of each result row as a long and closes the cursor after the walk.
	 */
	private List<Long> getUserIds(String sql) {
		List<Long> userList = new ArrayList<Long>();
		android.database.Cursor cursor = dao.getDatabase().rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				userList.add(cursor.getLong(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return userList;
	}

	/**
	 * Writes and notifies only when the deleted mark actually changes.
	 */
	public void markContactDeleted(boolean isDeleted, long uid) {
		IMUser user = getUserById(uid);
		if (user != null && user.getId_deleted() != isDeleted) {
			user.markFriendDeleted(isDeleted);
			dao.update(user);
			notifyChanged(uid);
		}
	}

	/**
	 * For an existing user, clears the deleted mark, then sets or clears the friend relation,
	 * writes the row and notifies observers of this uid.
	 */
	public void markUserAsContact(boolean isContact, long uid) {
		IMUser user = getUserById(uid);
		if (user != null) {
			user.markFriendDeleted(false);
			if (isContact) {
				user.markAsFriend();
			} else {
				user.unmarkAsFriend();
			}
			dao.update(user);
			notifyChanged(uid);
		}
	}

	/**
	 * The pre-blocked mark is set once; calling again before finishUserBlock changes nothing.
	 * finishUserBlock clears it, and the unblock pair below works the same way.
	 */
	public void markUserBlock(long uid) {
		IMUser user = getUserById(uid);
		if (user != null && !user.isPreBlocked()) {
			user.markAsPreBlocked();
			dao.update(user);
			notifyChanged(uid);
		}
	}

	public void finishUserBlock(long uid) {
		IMUser user = getUserById(uid);
		if (user != null && user.isPreBlocked()) {
			user.unmarkAsPreBlocked();
			dao.update(user);
			notifyChanged(uid);
		}
	}

	public void markUserUnblock(long uid) {
		IMUser user = getUserById(uid);
		if (user != null && !user.isPreUnblocked()) {
			user.markAsPreUnblocked();
			dao.update(user);
			notifyChanged(uid);
		}
	}

	public void finishUserUnblock(long uid) {
		IMUser user = getUserById(uid);
		if (user != null && user.isPreUnblocked()) {
			user.unmarkAsPreUnblocked();
			dao.update(user);
			notifyChanged(uid);
		}
	}

	/**
	 * Ordering by user id makes the digest depend only on which rows have relation equal to the
	 * friend value, not on storage order.
	 */
	public String hashCodeForContacts() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.orderAsc(Properties.User_id);
		qb.where(new StringCondition(String.format("%s = %s",
				"relation", IMUser.RELA_FRIEND)));

		List<GenUser> listIn = qb.list();
		return hashCodeForUsers(userConvert(listIn));
	}

	public String hashCodeForBlocks() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.orderAsc(Properties.User_id);
		qb.where(new StringCondition(String.format("(%s & %d) > 0",
				"relation", IMUser.RELA_BLOCK)));
		List<GenUser> listIn = qb.list();
		return hashCodeForUsers(userConvert(listIn));
	}

	/**
	 * Selects by type 99 rather than by the id range the public lists use.
	 */
	public String hashCodeForPublicOP() {
		QueryBuilder<GenUser> qb = dao.queryBuilder();
		qb.orderAsc(Properties.User_id);
		qb.where(Properties.Type.eq(99));

		List<GenUser> listIn = qb.list();
		return hashCodeForUsers(userConvert(listIn));
	}

	/**
	 * Writes without notifying observers; null is ignored.
	 */
	public void updateUserNoNotify(IMUser user) {
		if (user != null) {
			dao.update(user);
		}
	}

	// MD5 over all user ids, each written as 8 bytes
	private String hashCodeForUsers(List<IMUser> users) {
		// Null for an empty list; two users fill a 16-byte buffer, the second id at offset 8, and
		// the hex digest is lower-cased.
		String hashcode = null;
		if (users != null && users.size() > 0) {
			byte[] md5Bytes = new byte[users.size() * 8];
			int index = 0;
			for (IMUser user : users) {
				ByteArrayUtil.putLong(user.getUser_id(), md5Bytes,
						index);
				index += 8;
			}
			hashcode = MD5.getMD5(md5Bytes).toLowerCase(Locale.getDefault());
		}

		return hashcode;
	}

	/**
	 * Notifies observers of this one user's URI.
	 */
	private void notifyChanged(long uid) {
		Uri uri = IMUri.getUserUri(uid);
		DataResolver.getInstance().notifyObservers(uri, null);
	}

	private void notifyChanged() {
		Uri uri = IMUri.URI_USER_ALL;
		DataResolver.getInstance().notifyObservers(uri, null);
	}

	/**
	 * A null or empty nickname keeps the stored one, but title and avatar are overwritten with
	 * whatever is passed, including null.
	 */
	public void updateUser(long uid, String nickname, String title,
			String avatar) {
		IMUser user = getUserById(uid);
		if (user != null) {
			if (!StringUtil.isNullOrEmpty(nickname)) {
				user.setNickname(nickname);
			}
			user.setTitle(title);
			user.setAvatar_url(avatar);
			dao.update(user);
			notifyChanged(uid);
		}
	}

	public void update(IMUser user) {
		dao.update(user);
	}

	/**
	 * Wraps each row in a new IMUser, keeping the order; listIn must not be null.
	 */
	private List<IMUser> userConvert(List<GenUser> listIn) {
		List<IMUser> listOut = new ArrayList<IMUser>();
		for (GenUser gen : listIn) {
			listOut.add(new IMUser(gen));
		}
		return listOut;
	}

	/**
	 * Joins ids with commas for an SQL in-list, e.g. [3, 7] gives "3,7"; an empty list gives an
	 * empty string.
	 */
	private String getIdString(List<Long> idList) {
		StringBuilder sb = new StringBuilder();
		for (Long id : idList) {
			sb.append(id).append(",");
		}
		String res = sb.toString();
		return res.length() > 0 ? res.substring(0, res.length() - 1) : res;
	}
}
