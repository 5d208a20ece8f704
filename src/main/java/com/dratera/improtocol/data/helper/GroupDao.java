/*
 * Keeps the local group table in step with group data and notifies observers of every insert,
 * update or member-driven delete. Most mutators follow the same path: look the row up with
 * getGroupById, change the IMGroup wrapper, write it back through the generated DAO, then call
 * notifyChanged with the group's URI and a change type. Creating a group also records unknown
 * members as stranger users and back-fills message feed entries. Membership of the current user is
 * a bit in group_attribute, set or cleared by updateRelation and setIsGroupMember and used by the
 * listing, counting and hashing queries.
 */
package com.dratera.improtocol.data.helper;

import android.net.Uri;

import com.improtocol.dao.DaoSession;
import com.improtocol.dao.GenGroup;
import com.improtocol.dao.GenGroupDao;
import com.improtocol.dao.GenGroupDao.Properties;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto;
import com.dratera.improtocol.proto.group.ZHGroupBulletinNotificationProto;
import com.dratera.improtocol.proto.group.ZHGroupProChangedNotificationProto;
import com.dratera.improtocol.proto.group.ZHGroupPropertyProto.ZHGroupProperty;
import com.dratera.improtocol.proto.group.ZHTribeProto.ZHTribe;
import com.dratera.improtocol.proto.store.ZHGroupMemsStoreProto;
import com.dratera.improtocol.utils.ByteArrayUtil;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.util.MD5;
import com.dratera.lib.util.MLog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GroupDao {

	private static final String TAG = "GroupDao";

	/**
	 * Sorts members by descending user id. It never returns 0, so two equal ids compare as -1 in
	 * either order.
	 */
	private static final Comparator<ZHGroupMemsStoreProto.ZHGroupMember> MEMBER_ID_DESC_COMPARATOR = new Comparator<ZHGroupMemsStoreProto.ZHGroupMember>() {
		@Override
		public int compare(ZHGroupMemsStoreProto.ZHGroupMember lhs,
				ZHGroupMemsStoreProto.ZHGroupMember rhs) {
			return lhs.getUserId() - rhs.getUserId() < 0 ? 1 : -1;
		}
	};

	/**
	 * Generated data-access object that all reads and writes go through; it comes from the session
	 * passed to the constructor.
	 */
	GenGroupDao dao;

	public GroupDao(DaoSession session) {
		dao = session.getGenGroupDao();
	}

	/**
	 * Unknown members are stored as users before the group row is written. A missing group is
	 * inserted, gets its feed back-filled and sends type 0; an existing one is updated in place
	 * and sends type 2.
	 */
	public IMGroup insertOrUpdate(ZHGroupProperty property) {
		int type = 2;
		// 存到user表里面
		tryStoreGroupMembers(property.getMembersList());
		IMGroup group = getGroupById(property.getGroupId());
		if (group != null) {
			group.updateWithProperty(property);
			dao.update(group);
			type = 2;
		} else {
			group = new IMGroup(property);
			dao.insert(group);
			type = 0;
			handleGroupCreated(group);
		}
		notifyChanged(group.getGroup_id(), type);
		return group;
	}

	/**
	 * Unlike the proto overload, this one stores no member users; it only decides between insert
	 * and update by checking whether the id already exists.
	 */
	public IMGroup insertOrUpdate(IMGroup group) {
		int type = 2;
		if (getGroupById(group.getGroup_id()) != null) {
			dao.update(group);
			type = 2;
		} else {
			dao.insert(group);
			type = 0;
			handleGroupCreated(group);
		}
		notifyChanged(group.getGroup_id(), type);
		return group;
	}
	
	public void updateGroupAndNotify(IMGroup group){
		if(group!=null){
			dao.update(group);
			notifyChanged(group.getGroup_id(), 2);
		}
	}

	/**
	 * Returns a new IMGroup around the first matching row, or null when none exists. Changes to it
	 * reach the database only through a later dao.update.
	 */
	public IMGroup getGroupById(long groupId) {
		QueryBuilder<GenGroup> qb = dao.queryBuilder();
		qb.where(Properties.Group_id.eq(groupId));
		qb.limit(1);
		List<GenGroup> list = qb.list();
		IMGroup group = null;
		if (list != null && list.size() > 0) {
			group = new IMGroup(list.get(0));
		}
		return group;
	}

	/**
	 * Only groups whose group_attribute lacks the IMGroup.GROUP_NOT_GROUP_MEMBER bit are listed.
	 */
	public List<IMGroup> getAllGroups() {
		QueryBuilder<GenGroup> qb = dao.queryBuilder();
		// Raw SQL condition that keeps rows whose group_attribute has the GROUP_NOT_GROUP_MEMBER
		// bit clear.
		qb.where(new WhereCondition.StringCondition(String.format(
				"(%s & %d) = 0", "group_attribute",
				IMGroup.GROUP_NOT_GROUP_MEMBER)));
		return groupConvert(qb.list());
	}

	/**
	 * Uses the same filter as getAllGroups but counts rows instead of loading them.
	 */
	public long countOfGroup() {
		QueryBuilder<GenGroup> qb = dao.queryBuilder();
		qb.where(new WhereCondition.StringCondition(String.format(
				"(%s & %d) = 0", "group_attribute",
				IMGroup.GROUP_NOT_GROUP_MEMBER)));
		return qb.count();
	}

	public String groupsHashCode() {
		QueryBuilder<GenGroup> qb = dao.queryBuilder();
		qb.where(new WhereCondition.StringCondition(String.format(
				"(%s & %d) = 0", "group_attribute",
				IMGroup.GROUP_NOT_GROUP_MEMBER)));
		// Ascending id order keeps the digest independent of row order. For example, three groups
		// fill a 24-byte buffer with ids at offsets 0, 8 and 16.
		qb.orderAsc(Properties.Group_id);
		List<GenGroup> list = qb.list();
		String md5 = "";
		if (list != null && list.size() > 0) {
			int len = 8;// 每个 long 占 8 字节
			byte[] buffer = new byte[list.size() * len];
			int index = 0;
			for (GenGroup group : list) {
				ByteArrayUtil.putLong(group.getGroup_id(), buffer, index * len);
				index++;
			}
			// Returns the lowercase MD5 of the packed ids, or the empty string when the user is in
			// no groups.
			md5 = MD5.getMD5(buffer).toLowerCase(Locale.getDefault());
		}
		return md5;
	}

	/**
	 * Returns null when the group is missing or has no members. Otherwise ids are packed in
	 * descending order, 8 bytes each, and hashed.
	 */
	public String groupMembersHashCode(long groupId) {
		IMGroup group = getGroupById(groupId);
		String md5 = null;
		if (group != null) {
			List<ZHGroupMemsStoreProto.ZHGroupMember> zhGroupMembs = group
					.getZHMembers();
			if (zhGroupMembs != null && zhGroupMembs.size() > 0) {
				Collections.sort(zhGroupMembs, MEMBER_ID_DESC_COMPARATOR);
				int len = 8;// 每个 long 占 8 字节
				byte[] buffer = new byte[zhGroupMembs.size() * len];
				int index = 0;
				for (ZHGroupMemsStoreProto.ZHGroupMember member : zhGroupMembs) {
					ByteArrayUtil.putLong(member.getUserId(), buffer, index * len);
					index++;
				}
				md5 = MD5.getMD5(buffer).toLowerCase(Locale.getDefault());
			}
		}
		return md5;
	}

	public void setIsGroupMember(boolean isGroupMember, long groupId) {
		IMGroup group = getGroupById(groupId);
		setIsGroupMember(isGroupMember, group);
	}

	public void setIsGroupMember(boolean isGroupMember, IMGroup group) {
		// Writes and notifies only when the flag actually changes, so repeated calls with the same
		// value cause no update.
		if (group != null && group.isGroupMember() != isGroupMember) {
			group.setIsGroupMember(isGroupMember);
			dao.update(group);
			notifyChanged(group.getGroup_id(), 2);
		}
	}

	public void changeGroupMember(
			List<ZHUserVCardLiteProto.ZHUserVCardLite> addedMembers,
			List<ZHUserVCardLiteProto.ZHUserVCardLite> removedMembers,
			long groupId) {
		IMGroup group = getGroupById(groupId);
		if (group != null) {
			// New members are recorded as users before the group's member list changes.
			tryStoreGroupMembers(addedMembers);
			group.changeMembers(addedMembers, removedMembers);
			dao.update(group);
			notifyChanged(groupId, 2);
		}
	}

	public void changeGroupTribes(List<ZHTribe> tribes, long groupId) {
		IMGroup group = getGroupById(groupId);
		if (group != null) {
			group.updateTribes(tribes);
			dao.update(group);
			notifyChanged(groupId, 2);
		}
	}

    /**
     * 群名称修改时调用
     */
	public void updateGroupName(String groupName, boolean isUsingDefaultName, IMGroup group) {
		updateGroup(groupName, isUsingDefaultName, null, null, group);
	}

    /**
     * 群描述修改时调用
     */
	public void updateGroupProfile(String profile, IMGroup group){
		updateGroup(null, false, profile, null, group);
	}

	public void updateGroup(String groupName, boolean isUsingDefaultName, String profile, String avatarUrl, long groupId) {
		IMGroup group = getGroupById(groupId);
		updateGroup(groupName, isUsingDefaultName, profile, avatarUrl, group);
	}
	
	/**
	 * A null argument leaves that field unchanged. isUsingDefaultName is applied only together
	 * with a name, and a new avatar always clears the default-avatar flag. The row is written and
	 * observers are told at most once, and only if some field was set.
	 */
	public void updateGroup(String groupName, boolean isUsingDefaultName, String profile, String avatarUrl, IMGroup group){
		if (group != null) {
			boolean needUpdate = false;
			if(groupName != null){
				group.setGroup_name(groupName);
				group.setUsingDefaultName(isUsingDefaultName);
				needUpdate = true;
			}
			if(profile != null){
				group.setProfile(profile);
				needUpdate = true;
			}
			if(avatarUrl != null){
				group.setAvatar_url(avatarUrl);
				group.setUsingDefaultAvatar(false);
				needUpdate = true;
			}
			if(needUpdate){
				dao.update(group);
				notifyChanged(group.getGroup_id(), 2);
			}
		}
	}

	/**
	 * Only fields present in the notification are copied. A received name always clears the
	 * default-name flag.
	 */
	public void updateGroup(ZHGroupProChangedNotificationProto.ZHGroupProChangedNotification notification) {
		IMGroup group = getGroupById(notification.getGroupId());
		if (group != null) {
			boolean needUpdate = false;
			if (notification.hasName()) {
				needUpdate = true;
				group.setGroup_name(notification.getName());
				group.setUsingDefaultName(false);
			}

			if (notification.hasProfile()) {
				needUpdate = true;
				group.setProfile(notification.getProfile());
			}

			if (notification.hasAvatarUrl()) {
				needUpdate = true;
				group.setAvatar_url(notification.getAvatarUrl());
				group.setUsingDefaultAvatar(false);
			}

			if(notification.hasEnableLink()){
				needUpdate = true;
				group.setGroupLinkEnabled(notification.getEnableLink());
			}

			if (needUpdate) {
				dao.update(group);
				notifyChanged(group.getGroup_id(), 2);
			}
		}
	}

	public void updateGroup(ZHGroupBulletinNotificationProto.ZHGroupBulletinNotification notification) {
		if(notification != null){
			IMGroup group = getGroupById(notification.getGroupId());
			if (group != null) {
				// Content and timestamp are always both overwritten, even if the content is empty.
				group.setGroup_bulletin(notification.getContent());
				group.setGroup_bulletin_time(notification.getTimestamp());
				dao.update(group);
				notifyChanged(group.getGroup_id(), 2);
			}
		}
	}
	
	public void removeGroup(long groupId) {
			// Bulk delete by id that sends no change notification and leaves any cached entity
			// objects attached to the session.
			dao.queryBuilder().where(Properties.Group_id.eq(groupId)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * Deletes only a stored group the user no longer belongs to, and then sends a type 1 change.
	 */
	public void removeGroupIfNotMember(long groupId){
		IMGroup group = getGroupById(groupId);
		if(group!=null && !group.isGroupMember()){
			dao.delete(group);
			notifyChanged(groupId, 1);
		}
	}

	public void addGroupMember(long uid, long groupId) {
		IMGroup group = getGroupById(groupId);
		addGroupMember(uid, group);
	}

	public void addGroupMember(long uid, IMGroup group) {
		if (group != null) {
			group.addMember(uid);
			dao.update(group);
			notifyChanged(group.getGroup_id(), 2);
		}
	}

	public void addGroupMembers(List<Long> uids, long groupId) {
		IMGroup group = getGroupById(groupId);
		addGroupMembers(uids, group);
	}

	public void addGroupMembers(List<Long> uids, IMGroup group) {
		if (group != null && uids != null && uids.size() > 0) {
			group.addMembersWithIds(uids);
			dao.update(group);
			notifyChanged(group.getGroup_id(), 2);
		}
	}

	public void removeGroupMembers(List<Long> uids, long groupId) {
		IMGroup group = getGroupById(groupId);
		removeGroupMembers(uids, group);
	}

	public void removeGroupMembers(List<Long> uids, IMGroup group) {
		if (group != null && uids != null && uids.size() > 0) {
			group.removeMembers(uids);
			dao.update(group);
			notifyChanged(group.getGroup_id(), 2);
		}
	}

	/**
	 * Same write as the other updates but without telling observers.
	 */
	public void updateGroupNoNotify(IMGroup group) {
		if (group != null) {
			dao.update(group);
		}
	}

	/**
	 * Collects the members the user table lacks and inserts them in one batch as strangers. The
	 * list is created lazily, so nothing is inserted when every member is already known.
	 */
	private void tryStoreGroupMembers(
			List<ZHUserVCardLiteProto.ZHUserVCardLite> members) {
		if (members != null && members.size() > 0) {
			UserDao userDao = DatabaseHelper.getHelper().getUserDao();
			List<ZHUserVCardLiteProto.ZHUserVCardLite> unknownMembers = null;
			for (ZHUserVCardLiteProto.ZHUserVCardLite member : members) {
				if (!userDao.userExists(member.getUid())) {
					if (unknownMembers == null) {
						unknownMembers = new ArrayList<ZHUserVCardLiteProto.ZHUserVCardLite>();
					}
					unknownMembers.add(member);
				}
			}
			if (unknownMembers != null) {
				userDao.insertByRelation(unknownMembers, IMUser.RELA_STRANGER);
			}
		}
	}

	/**
	 * For a group created by someone else, existing messages for this group id are turned into
	 * message feed entries, each using the message's own timestamp.
	 */
	private void handleGroupCreated(IMGroup group) {
		boolean isCreatedBySelf = group.isCreatedBySelf();
		if (!isCreatedBySelf) {
			List<IMMessage> messages = DatabaseHelper.getHelper().getMsgDao()
					.allMessageFromFriend(group.getGroup_id(), true);
			if (messages != null) {
				MsgFeedDao feedDao = DatabaseHelper.getHelper().getMsgFeedDao();
				for (IMMessage message : messages) {
					feedDao.insert(message, message.getTimestamp(),
							message.getGroup_msg(), false);
				}
			}
		}
	}

	// type: 0 插入, 1 删除, 2 更新
	private void notifyChanged(long groupId, int type) {
		Uri uri = IMUri.getGroupUri(groupId);
		IMChange change = new IMChange(type);
		DataResolver.getInstance().notifyObservers(uri, change);
	}

	/**
	 * Each group is stored on its own, and a failing entry is logged and skipped so the rest still
	 * sync. A null list does nothing.
	 */
	public void sync(List<ZHGroupProperty> groups) {
		if (groups == null) {
			return;
		}
		for (ZHGroupProperty property : groups) {
			try {
				insertOrUpdate(property);
			} catch (Exception e) {
				MLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Both lists are read before the transaction. First every group is flagged as not joined, then
	 * the flag is cleared for the given ids, so that afterwards only those ids count as joined;
	 * reversing the loops would leave every group flagged. No observers are notified.
	 */
	public void updateRelation(List<Long> ids) {
		final List<GenGroup> allGroups = dao.loadAll();
		QueryBuilder qb = dao.queryBuilder();
		qb.where(new WhereCondition.StringCondition("group_id in ("
				+ getIdString(ids) + ")"));
		final List<GenGroup> groupsInIds = qb.list();
		dao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (GenGroup group : allGroups) {
					group.setGroup_attribute(group.getGroup_attribute()
							| IMGroup.GROUP_NOT_GROUP_MEMBER);
					dao.update(group);
				}
				for (GenGroup group : groupsInIds) {
					group.setGroup_attribute(group.getGroup_attribute()
							& ~IMGroup.GROUP_NOT_GROUP_MEMBER);
					dao.update(group);
				}
			}
		});
	}

	public List<IMGroup> getMyGroup() {
		QueryBuilder<GenGroup> qb = dao.queryBuilder();
		qb.where(new WhereCondition.StringCondition(String.format(
				"%s & %d = 0",
				"group_attribute",
				IMGroup.GROUP_NOT_GROUP_MEMBER)));

		return groupConvert(qb.list());
	}

	public List<Long> getGroupsByTribeId(long tribeId) {

		QueryBuilder<GenGroup> qb = dao.queryBuilder();
		// The SQL only drops rows with no tribes; the tribe id is matched after decoding. A group
		// is added once for each matching tribe entry.
		qb.where(new WhereCondition.StringCondition(String.format(
				"%s  IS  NOT  NULL", "tribes")));
		List<IMGroup> groups = groupConvert(qb.list());
		List<Long> groupIDs = new ArrayList<Long>();
		for (IMGroup group : groups) {

			List<ZHTribe> tribes = group.getZHTribes();
			boolean isHasTribes = (tribes != null) && (tribes.size() > 0);
			if (isHasTribes) {
				for (ZHTribe zhTribe : tribes) {
					if (zhTribe.getTribeId() == tribeId) {
						groupIDs.add(group.getGroup_id());
					}
				}
			}
		}
		return groupIDs;
	}

	/**
	 * Plain write with no notification.
	 */
	public void update(IMGroup group) {
		dao.update(group);
	}

	private List<IMGroup> groupConvert(List<GenGroup> list) {
		List<IMGroup> groups = new ArrayList<IMGroup>();
		for (GenGroup genGroup : list) {
			groups.add(new IMGroup(genGroup));
		}
		return groups;
	}

	/**
	 * Joins ids with commas for the IN clause, so [3, 7] gives "3,7". An empty list gives an empty
	 * string.
	 */
	private String getIdString(List<Long> ids) {
		StringBuilder builder = new StringBuilder();
		for (Long id : ids) {
			builder.append(id).append(",");
		}
		String str = builder.toString();
		if (str.length() > 0) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
