/*
 * Wraps a generated group record with non-null defaults, bit flags packed into one attribute
 * integer, and member, tribe and id lists that are stored as byte blobs and decoded lazily. Server
 * data enters through updateWithProperty, which fills the fields, derives a default name and
 * avatar, and replaces the member and tribe blobs. The member methods edit the list that
 * getZHMembers decodes into the mMems cache. trySaveMembers then writes that list back to the blob
 * and rebuilds a default name. Admin, mute and business tag lists go through ByteUtil and are
 * cached on first read, and the save methods reset those caches. Nicknames come from the local
 * user table through DatabaseHelper, and the current user's id comes from AppPreference.
 */
package com.dratera.improtocol.data;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.improtocol.dao.GenGroup;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMServerConfig;
import com.dratera.improtocol.R;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto;
import com.dratera.improtocol.proto.group.ZHGroupPropertyProto;
import com.dratera.improtocol.proto.group.ZHTribeProto;
import com.dratera.improtocol.proto.store.ZHGroupMemsStoreProto;
import com.dratera.improtocol.proto.store.ZHTribesStoreProto;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.utils.DataPropertiesHelper;
import com.dratera.lib.util.ByteUtil;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so instances can go into intents or bundles. The transient-style caches below are
 * still plain fields and are serialized along with the blobs.
 */
public class IMGroup extends GenGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Privacy codes stored in the privacy field. They are paired with display labels in
	 * mPrivacyList so the label and the code can be converted in either direction.
	 */
	public static final int GROUP_PUBLIC = 0;
	public static final int GROUP_PRIVATE = 2;

	public static final String TABLE_NAME = "im_group";

	public static final String GROUP_ID = "group_id";
	public static final String GROUP_NAME = "group_name";
	public static final String GROUP_INTRO = "intro";
	public static final String GROUP_HOST_ID = "group_host_id";
	public static final String MAX_MEMBER_COUNT = "max_member_count";
	public static final String LAST_MESSAGE = "last_msg";
	// group attribute is an enum flag, you can only add new flag bit to add new
	// attribute.
	public static final String GROUP_ATTRIBUTE = "group_attribute";
	public static final String AVATAR_URL = "avatar_url";
	public static final String MESSAGE_NOTIFY = "msg_notify";
	public static final String TOP_TIME = "top_time";

	public static final String GROUP_MEMBERS = "members";
	public static final String GROUP_PROFILE = "profile";
	public static final String GROUP_PRIVACY = "privacy";
	public static final String GROUP_AUTH_TYPE = "auth_type";
	public static final String GROUP_BULLETIN = "group_bulletin";
	public static final String GROUP_BULLETIN_TIME = "group_bulletin_time";
	public static final String GROUP_MUTE_TYPE = "group_mute_type";
	public static final String GROUP_BUSINESS = "business_tags";
	public static final String GROUP_ADMIN_IDS = "group_admin_ids";
	public static final String GROUP_MUTE_IDS = "group_mute_ids";

	// 粗范围
	public static final String GROUP_AERA = "aera";

	public static final String GROUP_RULE = "rule";

	// 群关联的同业圈
	public static final String GROUP_TRIBES = "tribes";
	public static final String GROUP_TYPE = "type";

	// group attribute flag bits
	public static final int GROUP_IS_USING_DEFAULT_NAME = 1;

	/**
	 * Set means "not a member". A zero attribute, as set by initValue, therefore counts as a
	 * member.
	 */
	public static final int GROUP_NOT_GROUP_MEMBER = 2;

	/**
	 * Example: starting from 0, setUsingDefaultName(true) gives 1. setUsingDefaultAvatar(true)
	 * then gives 5, and setGroupLinkEnabled(false) gives 13. isGroupMember stays true because bit
	 * 2 is clear.
	 */
	public static final int GROUP_IS_USING_DEFAULT_AVATAR = 4;

	/**
	 * Set means the link is disabled, so isGroupLinkEnabled is true for a cleared bit.
	 */
	public static final int GROUP_IS_LINK_DISABLE = 8;

	// mute types
	public static final int MUTE_ALL = 1;

	/**
	 * The values that can be stored in the mute type field. updateWithProperty stores -1 when the
	 * server sends no one-click command.
	 */
	public static final int MUTE_NONE = 2;

	/**
	 * Sort keys for preContactsWithCount. Joined time keeps the stored member order, and anything
	 * else takes the nickname lookup path.
	 */
	public static final int GROUP_SORT_TYPE_JOINED_TIME = 0;
	public static final int GROUP_SORT_TYPE_NICK_NAME = 1;

	private static final String SEPARATOR_OF_TYPE = ",";

	/**
	 * Caps the nicknames joined into a generated name at four, and also caps the members returned
	 * by defaultName and getUsersByJoinTime.
	 */
	private static final int GROUP_DEFAULT_NAME_MAX_COUNT = 4;

	/**
	 * Caps the user list in defaultNicknameWhithinContacts at nine entries before the nicknames
	 * are joined.
	 */
	private static final int GROUP_AVATAR_MAX_COUNT = 9;

	/**
	 * Generated names longer than this are cut to nine characters plus an ellipsis, so the result
	 * is at most ten characters.
	 */
	private static final int GROUP_DEFAULT_NAME_MAX_LEN = 10;

	/**
	 * Maps each display label to its privacy code. It is filled once by every constructor and used
	 * by setPrivacy(String) and getPrivacy(int).
	 */
	private final ArrayList<Pair<String, Integer>> mPrivacyList = new ArrayList<Pair<String, Integer>>();
	/**
	 * Decoded copy of the members blob. It is null until getZHMembers parses the blob, and
	 * invalidateMembers clears it. Callers change this list in place, and trySaveMembers writes it
	 * back.
	 */
	private List<ZHGroupMemsStoreProto.ZHGroupMember> mMems = null;
	/**
	 * Decoded copy of the tribes blob, filled by getZHTribes and cleared by invalidateTribes.
	 */
	private List<ZHTribeProto.ZHTribe> mTribes = null;
	//群行业
	private List<String> busTags = null;
	//群管理员id
	private List<Long> adminIds = null;
	//禁言id
	private List<Long> muteIds = null;

	public IMGroup() {
		super();
		initValue();
		initPrivacyList();
	}

	public IMGroup(GenGroup gen) {
		super(gen.getGroup_id(), gen.getGroup_name(), gen.getGroup_host_id(),
				gen.getMax_member_count(), gen.getGroup_attribute(),
				gen.getAvatar_url(), gen.getMsg_notify(), gen.getProfile(),
				gen.getLast_msg(), gen.getCh_name(), gen.getAera(),
				gen.getRule(), gen.getPrivacy(), gen.getAuth_type(),
				gen.getGroup_bulletin(), gen.getGroup_bulletin_time(),
				gen.getGroup_mute_type(), gen.getMembers(), gen.getTribes(),
				gen.getBusiness_tags(), gen.getGroup_admin_ids(),
				gen.getGroup_mute_ids());

		// The generated constructor can leave wrapper fields null. initValue replaces them with
		// defaults so that later unboxing, such as the attribute bit tests, never meets null.
		initValue();
		initPrivacyList();
	}

	public IMGroup(ZHGroupPropertyProto.ZHGroupProperty groupProp) {
		super();
		// initValue must run before updateWithProperty, because the flag setters read
		// getGroup_attribute() and would unbox null.
		initValue();
		updateWithProperty(groupProp);
		initPrivacyList();
	}

	/**
	 * Fills only fields that are still null, so values copied from a GenGroup are kept. Message
	 * notification defaults to true and mute type defaults to -1.
	 */
	private void initValue() {
		if (super.getGroup_id() == null)
			super.setGroup_id(0l);
		if (super.getGroup_host_id() == null)
			super.setGroup_host_id(0l);
		if (super.getMax_member_count() == null)
			super.setMax_member_count(0);
		if (super.getGroup_attribute() == null)
			super.setGroup_attribute(0);
		if (super.getMsg_notify() == null)
			super.setMsg_notify(true);
		if (super.getPrivacy() == null)
			super.setPrivacy(0);
		if (super.getAuth_type() == null)
			super.setAuth_type(0);
		if (super.getGroup_bulletin_time() == null)
			super.setGroup_bulletin_time(0l);
		if (super.getGroup_mute_type() == null)
			super.setGroup_mute_type(-1l);
	}

	private void initPrivacyList() {
		Pair<String, Integer> public_priv = new Pair<String, Integer>("公开",
				GROUP_PUBLIC);
		Pair<String, Integer> private_priv = new Pair<String, Integer>("私有",
				GROUP_PRIVATE);
		mPrivacyList.add(public_priv);
		mPrivacyList.add(private_priv);
	}

	/**
	 * Fields whose has-check fails are left as they were. The name, avatar, tag, admin, mute and
	 * mute-id fields are always rewritten, and members and tribes are always replaced at the end.
	 */
	public void updateWithProperty(ZHGroupPropertyProto.ZHGroupProperty groupProp) {
		// The group id is set first because the default avatar URL below is built from
		// getGroup_id().
		if (groupProp.hasGroupId())
			setGroup_id(groupProp.getGroupId());

		if (groupProp.hasEnableAPNS()) {
			setMsgNotifyEnabled(groupProp.getEnableAPNS());
		}

		String groupName = groupProp.getName();
		if (!StringUtil.isNullOrEmpty(groupName)) {
			setName(groupName);
			setUsingDefaultName(false);
		} else {
			// With no name from the server, the nicknames of up to four other members are joined
			// with a separator. Example: members self, A, B, C, D, E give "A、B、C、D". If the member
			// list is empty, the name is unchanged but the default-name flag is still set.
			List<ZHUserVCardLiteProto.ZHUserVCardLite> members = groupProp
					.getMembersList();
			if (members != null && members.size() > 0) {
				int memberCount = members.size();
				if (memberCount > GROUP_DEFAULT_NAME_MAX_COUNT)
					memberCount = GROUP_DEFAULT_NAME_MAX_COUNT;

				StringBuilder nicks = new StringBuilder();
				int index = 0;
				// The index counts only appended nicknames, so entries whose uid equals
				// AppPreference.getInstance().getUserId() are skipped without using up one of the four slots.
				for (ZHUserVCardLiteProto.ZHUserVCardLite member : members) {
					if (index == memberCount) {
						break;
					}
					if (member.getUid() != AppPreference.getInstance().getUserId()) {
						if (index != 0)
							nicks.append("、");
						nicks.append(member.getNickname());
						index++;
					}
				}

				// Example: 14 joined characters are longer than 10, so the name becomes the first
				// 9 characters plus "…".
				if (nicks.length() > GROUP_DEFAULT_NAME_MAX_LEN) {
					setName(nicks.substring(0, GROUP_DEFAULT_NAME_MAX_LEN - 1)
							+ "…");
				} else {
					setName(nicks.toString());
				}
			}
			setUsingDefaultName(true);
		}

		if (groupProp.hasAvatarUrl()) {
			setAvatar_url(groupProp.getAvatarUrl());
			setUsingDefaultAvatar(false);
		} else {
			// Without a server avatar, a URL is built from the group id and the current user's id,
			// and the default-avatar flag records this.
			setAvatar_url(IMServerConfig.getGroupAvatarUrl(getGroup_id(), AppPreference.getInstance()
					.getUserId()));
			setUsingDefaultAvatar(true);
		}

		if (groupProp.hasOwner())
			setGroup_host_id(groupProp.getOwner());
		if (groupProp.hasMaxMemberCount())
			setMax_member_count(groupProp.getMaxMemberCount());
		if (groupProp.hasProfile())
			setProfile(groupProp.getProfile());
		if (groupProp.hasEnableLink()) {
			setGroupLinkEnabled(groupProp.getEnableLink());
		}
		//群行业
		if (groupProp.getBusTagsList() != null) {
			// These lists are stored as serialized bytes. getBusTags, getAdminIds and getMuteIds
			// decode them on first read.
			setBusiness_tags(ByteUtil.toBytes(groupProp.getBusTagsList()));
		} else {
			setBusiness_tags(null);
		}
		//群管理员id
		if (groupProp.getAdminsList() != null) {
			setGroup_admin_ids(ByteUtil.toBytes(groupProp.getAdminsList()));
		} else {
			setGroup_admin_ids(null);
		}
		//全员禁言
		if (groupProp.hasOneClickCmd()) {
			setGroup_mute_type(Long.valueOf(groupProp.getOneClickCmd()));
		} else {
			setGroup_mute_type(-1l);
		}
		//禁言的群成员id
		if (groupProp.getMutesList() != null) {
			setGroup_mute_ids(ByteUtil.toBytes(groupProp.getMutesList()));
		} else {
			setGroup_mute_ids(null);
		}
		//群隐私
		if (groupProp.hasPrivacy())
			setPrivacy(groupProp.getPrivacy());
		//群验证模式
		if (groupProp.hasAuthType()){
			setAuth_type((int)groupProp.getAuthType());
		}
		// The members are replaced last, so the generated name above comes from the server's
		// nicknames and not from defaultName.
		updateMembers(groupProp.getMembersList());
		updateTribes(groupProp.getRelatedTribesList());
	}

	public void setName(String name) {
		super.setGroup_name(name);
	}

	public boolean isCreatedBySelf() {
		// The group is created by the current user when the host id equals the id from
		// AppPreference. isAdmin falls back to this check.
		return getGroup_host_id() == AppPreference.getInstance().getUserId();
	}

	public boolean isUsingDefaultName() {
		return (getGroup_attribute() & GROUP_IS_USING_DEFAULT_NAME) > 0;
	}

	public void setUsingDefaultName(boolean usingDefaultName) {
		if (usingDefaultName) {
			setGroup_attribute(getGroup_attribute()
					| GROUP_IS_USING_DEFAULT_NAME);
		} else {
			setGroup_attribute(getGroup_attribute()
					& (~GROUP_IS_USING_DEFAULT_NAME));
		}
	}

	// the attribute bit marks "not a member", so membership is the cleared bit
	public boolean isGroupMember() {
		// Example: an attribute of 2 gives false, and an attribute of 5 gives true because bit 2
		// is clear.
		return (getGroup_attribute() & GROUP_NOT_GROUP_MEMBER) == 0;
	}

	public void setIsGroupMember(boolean value) {
		if (value) {
			setGroup_attribute(getGroup_attribute() & (~GROUP_NOT_GROUP_MEMBER));
		} else {
			setGroup_attribute(getGroup_attribute() | GROUP_NOT_GROUP_MEMBER);
		}
	}

	public boolean isUsingDefaultAvatar() {
		return (getGroup_attribute() & GROUP_IS_USING_DEFAULT_AVATAR) != 0;
	}

	public void setUsingDefaultAvatar(boolean usingDefaultAvatar) {
		if (usingDefaultAvatar) {
			setGroup_attribute(getGroup_attribute()
					| GROUP_IS_USING_DEFAULT_AVATAR);
		} else {
			setGroup_attribute(getGroup_attribute()
					& (~GROUP_IS_USING_DEFAULT_AVATAR));
		}
	}

	public boolean isGroupLinkEnabled() {
		return (getGroup_attribute() & GROUP_IS_LINK_DISABLE) == 0;
	}

	public void setGroupLinkEnabled(boolean enabled) {
		if (enabled) {
			setGroup_attribute(getGroup_attribute() & (~GROUP_IS_LINK_DISABLE));
		} else {
			setGroup_attribute(getGroup_attribute() | GROUP_IS_LINK_DISABLE);
		}
	}

	public boolean msgNotifyEnabled() {
		return getMsg_notify();
	}

	public void setMsgNotifyEnabled(boolean enabled) {
		// The message feed is told about the change only when the value actually changes, so
		// setting the same value twice triggers no notification.
		if (getMsg_notify() != enabled) {
			setMsg_notify(enabled);
			DatabaseHelper.getHelper().getMsgFeedDao()
					.notifyChanged(getGroup_id(), 2);
		}
	}

	public String getHostUserName() {
		// Returns null when the host is not in the local user table.
		IMUser user = DatabaseHelper.getHelper().getUserDao()
				.getUserById(getGroup_host_id());
		if (user != null)
			return user.getNickname();
		return null;
	}

	/**
	 * Joins nicknames in list order, then truncates to the ten-character limit. A null or empty
	 * list gives the group_default_name string resource.
	 */
	public String defaultNicknameInContacts(List<IMUser> users) {
		StringBuilder nickname = new StringBuilder();
		boolean first = true;

		if (users != null) {
			for (IMUser user : users) {
				if (first) {
					first = false;
				} else {
					nickname.append("、");
				}
				nickname.append(user.getNickname());
			}
		}

		if (nickname.length() > GROUP_DEFAULT_NAME_MAX_LEN) {
			nickname.delete(GROUP_DEFAULT_NAME_MAX_LEN - 1, nickname.length());
			nickname.append("…");
		}

		if (nickname.length() == 0) {
			nickname.append(IMService.context.getString(R.string.group_default_name));
		}

		return nickname.toString();
	}

	/**
	 * Builds the name from the first four members in stored order, excluding the current user,
	 * using the nicknames found in the local user table.
	 */
	public String defaultName() {
		List<IMUser> users = preContactsWithCount(
				GROUP_DEFAULT_NAME_MAX_COUNT, GROUP_SORT_TYPE_JOINED_TIME,
				DataPropertiesHelper.NAME_PROPERTIES, false);
		return defaultNicknameInContacts(users);
	}

	/**
	 * users must not be null, since size() is called on it. At most nine users are joined, and the
	 * result is still truncated to ten characters.
	 */
	public String defaultNicknameWhithinContacts(List<IMUser> users) {
		if (users.size() <= GROUP_AVATAR_MAX_COUNT) {
			return defaultNicknameInContacts(users);
		} else {
			return defaultNicknameInContacts(users.subList(0,
					GROUP_AVATAR_MAX_COUNT));
		}
	}

	/**
	 * Every member gets the current time as its joined time, so the order of the list is the only
	 * order kept. An empty or null list clears the blob.
	 */
	public void updateMembers(List<ZHUserVCardLiteProto.ZHUserVCardLite> members) {
		if (members != null && members.size() > 0) {
			List<ZHGroupMemsStoreProto.ZHGroupMember> memList = new ArrayList<>();
			for (ZHUserVCardLiteProto.ZHUserVCardLite user : members) {
				memList.add(ZHGroupMemsStoreProto.ZHGroupMember.newBuilder()
						.setUserId(user.getUid())
						.setJoinedTime(new Date().getTime()).build());
			}
			ZHGroupMemsStoreProto.ZHGroupMemsStore ms = ZHGroupMemsStoreProto.ZHGroupMemsStore
					.newBuilder().addAllMembers(memList).build();
			setMembers(ms.toByteArray());
		} else {
			setMembers(null);
		}

		// The cache is dropped, so the next getZHMembers call parses the new blob instead of
		// returning the old list.
		invalidateMembers();
	}
	
	public void updateMembersEx(List<ZHGroupMemsStoreProto.ZHGroupMember> members) {
		if (members != null && members.size() > 0) {
			ZHGroupMemsStoreProto.ZHGroupMemsStore ms = ZHGroupMemsStoreProto.ZHGroupMemsStore
					.newBuilder().addAllMembers(members).build();
			setMembers(ms.toByteArray());
		} else {
			setMembers(null);
		}

		invalidateMembers();
	}

	/**
	 * A linear search over the decoded list. It returns null when the id is absent or the blob
	 * cannot be parsed.
	 */
	public ZHGroupMemsStoreProto.ZHGroupMember getMemberById(long memberId) {
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		if (members != null) {
			for (ZHGroupMemsStoreProto.ZHGroupMember mem : members) {
				if (mem.getUserId() == memberId)
					return mem;
			}
		}
		return null;
	}

	public boolean containMember(long memberId) {
		return null != getMemberById(memberId);
	}

	public void addMember(long memberId) {
		// The membership flag for the current user is set even when that user is already in the
		// list.
		if (memberId == AppPreference.getInstance().getUserId()) {
			setIsGroupMember(true);
		}
		if (null == getMemberById(memberId)) {
			List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
			if (null == members) {
				members = new ArrayList<>();
			}
			members.add(ZHGroupMemsStoreProto.ZHGroupMember
					.newBuilder()
					.setUserId(memberId)
					.setJoinedTime(
							new Date().getTime()).build());
			// A newly created list is stored in mMems so that trySaveMembers serializes it. An
			// existing list is already mMems and is updated in place.
			mMems = members;
			trySaveMembers();
		}
	}

	public void addMember(ZHUserVCardLiteProto.ZHUserVCardLite user) {
		if (user != null) {
			addMember(user.getUid());
		}
	}

	/**
	 * memberIds must not be null. It is saved only once after the loop, and only when at least one
	 * new id was appended.
	 */
	public void addMembersWithIds(List<Long> memberIds) {
		boolean memberChanged = false;
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();

		for (long memberId : memberIds) {
			if (memberId == AppPreference.getInstance().getUserId()) {
				setIsGroupMember(true);
			}
			if (null == getMemberById(memberId)) {
				if (null == members) {
					members = new ArrayList<>();
				}
				members.add(ZHGroupMemsStoreProto.ZHGroupMember.newBuilder()
						.setUserId(memberId)
						.setJoinedTime(new Date().getTime()).build());
				memberChanged = true;
			}
		}

		if (memberChanged) {
			mMems = members;
			trySaveMembers();
		}
	}

	/**
	 * The same steps as addMembersWithIds, but each id is taken from a vCard's uid. members must
	 * not be null.
	 */
	public void addMembers(List<ZHUserVCardLiteProto.ZHUserVCardLite> members) {
		boolean memberChanged = false;
		List<ZHGroupMemsStoreProto.ZHGroupMember> savedMembers = getZHMembers();

		for (ZHUserVCardLiteProto.ZHUserVCardLite user : members) {
			long memberId = user.getUid();
			if (memberId == AppPreference.getInstance().getUserId()) {
				setIsGroupMember(true);
			}
			if (null == getMemberById(memberId)) {
				if (null == savedMembers) {
					savedMembers = new ArrayList<>();
				}
				savedMembers.add(ZHGroupMemsStoreProto.ZHGroupMember
						.newBuilder().setUserId(memberId)
						.setJoinedTime(new Date().getTime()).build());
				memberChanged = true;
			}
		}

		if (memberChanged) {
			mMems = savedMembers;
			trySaveMembers();
		}
	}

	public void removeMember(long memberId) {
		boolean memberChanged = false;
		// getZHMembers returns the cached mMems, so removing from it also updates the cache.
		// trySaveMembers then only needs to serialize it.
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		if (members != null) {
			ZHGroupMemsStoreProto.ZHGroupMember removedMember = null;
			for (ZHGroupMemsStoreProto.ZHGroupMember mem : members) {
				if (mem.getUserId() == memberId) {
					removedMember = mem;
					break;
				}
			}

			if (removedMember != null) {
				memberChanged = true;
				// Removing the current user marks the group as not joined, which sets the
				// not-a-member bit.
				if (memberId == AppPreference.getInstance().getUserId()) {
					setIsGroupMember(false);
				}
				members.remove(removedMember);
			}
		}

		if (memberChanged) {
			trySaveMembers();
		}
	}

	public void removeMembers(List<Long> memberIds) {
		boolean memberChanged = false;
		// Each id is searched for and removed on its own. Ids that are not found are skipped, and
		// the blob is saved once at the end if anything was removed.
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		if (members != null) {
			for (long memberId : memberIds) {
				ZHGroupMemsStoreProto.ZHGroupMember removedMember = null;
				for (ZHGroupMemsStoreProto.ZHGroupMember mem : members) {
					if (mem.getUserId() == memberId) {
						removedMember = mem;
						break;
					}
				}

				if (removedMember != null) {
					memberChanged = true;
					if (memberId == AppPreference.getInstance().getUserId()) {
						setIsGroupMember(false);
					}
					try {
						members.remove(removedMember);
					} catch (Exception ex) {
						continue;
					}
				}
			}
		}

		if (memberChanged) {
			trySaveMembers();
		}
	}

	/**
	 * Sends an in-process broadcast carrying the group id under "gid". A receiver can use it to
	 * fetch fresh group properties after the user rejoins.
	 */
	private void handleUserRejoinGroup(long gid){
		Intent i = new Intent("com.renmeren.kaoba.intent.action.GET_GROUP_PROPERTY");
		i.putExtra("gid", gid);
		LocalBroadcastManager.getInstance(IMService.context).sendBroadcast(i);
	}
	
	/**
	 * Leaves are applied before additions. A uid found in both lists is therefore removed and then
	 * added back with a new joined time. Either list may be null.
	 */
	public void changeMembers(
			List<ZHUserVCardLiteProto.ZHUserVCardLite> addedMembers,
			List<ZHUserVCardLiteProto.ZHUserVCardLite> leaveMembers) {
		boolean memberChanged = false;
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		if (leaveMembers != null && members != null) {
			for (ZHUserVCardLiteProto.ZHUserVCardLite leaveMember : leaveMembers) {
				for (ZHGroupMemsStoreProto.ZHGroupMember mem : members) {
					if (mem.getUserId() == leaveMember.getUid()) {
						memberChanged = true;
						if (mem.getUserId() == AppPreference.getInstance().getUserId()) {
							setIsGroupMember(false);
						}
						// The break right after the removal stops the for-each loop before it can
						// advance over the changed list.
						members.remove(mem);
						break;
					}
				}
			}
		}

		if (addedMembers != null) {
			for (ZHUserVCardLiteProto.ZHUserVCardLite addedMember : addedMembers) {
				// 如果再次加入群，请求刷新群属性
				long memberId = addedMember.getUid();
				// The refresh broadcast is sent whenever the current user appears among the
				// additions, even if that user is already listed.
				if (memberId == AppPreference.getInstance().getUserId()) {
					setIsGroupMember(true);
					handleUserRejoinGroup(getGroup_id());
				}

				if (null == getMemberById(memberId)) {
					if (null == members) {
						members = new ArrayList<>();
					}
					members.add(ZHGroupMemsStoreProto.ZHGroupMember
							.newBuilder().setUserId(memberId)
							.setJoinedTime(new Date().getTime()).build());
					memberChanged = true;
				}
			}
		}

		if (memberChanged) {
			mMems = members;
			trySaveMembers();
		}
	}

	public void invalidateMembers() {
		mMems = null;
	}

	/**
	 * Returns 0 when there is no blob or it cannot be parsed.
	 */
	public int getMemberCount() {
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		return null == members ? 0 : members.size();
	}

	/**
	 * Returns null, not an empty list, when there are no members. Callers must check for null.
	 */
	public ArrayList<Long> getMemberIDs() {
		ArrayList<Long> memberIDs = null;
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		if (members != null && members.size() > 0) {
			int memberCount = members.size();
			memberIDs = new ArrayList<Long>(memberCount);
			for (ZHGroupMemsStoreProto.ZHGroupMember mem : members) {
				memberIDs.add(mem.getUserId());
			}
		}
		return memberIDs;
	}

	/**
	 * The blob is parsed once into a mutable ArrayList so that callers can add and remove entries.
	 * On a parse failure null is returned and nothing is cached, so the next call tries again.
	 */
	public List<ZHGroupMemsStoreProto.ZHGroupMember> getZHMembers() {
		if (mMems == null && getMembers() != null) {
			ZHGroupMemsStoreProto.ZHGroupMemsStore ms;
			try {
				ms = ZHGroupMemsStoreProto.ZHGroupMemsStore
						.parseFrom(getMembers());
				mMems = new ArrayList<>(
						ms.getMembersList());
			} catch (InvalidProtocolBufferException e) {
				return null;
			}
		}
		return mMems;
	}

	public List<IMUser> allMembersSortByName() {
		return preContactsWithCount(getMemberCount(), GROUP_SORT_TYPE_NICK_NAME, DataPropertiesHelper.CONTACT_PROPERTIES, true);
	}
	
	public List<IMUser> allMembersSortByNameNotIncludeMe() {
		return preContactsWithCount(getMemberCount(), GROUP_SORT_TYPE_NICK_NAME, DataPropertiesHelper.CONTACT_PROPERTIES, false);
	}

	/**
	 * The count is capped at the member count. With includeSelf, the id from AppPreference.getInstance().getUserId() is
	 * placed first and counts toward the limit: with count 4 it is followed by up to 3 other
	 * members. That id is skipped in the loop so it never appears twice. Returns null when there
	 * is no member data.
	 */
	public List<IMUser> preContactsWithCount(int count, int sortType,
			Iterable<String> props, boolean includeSelf) {
		List<IMUser> contacts = null;
		List<ZHGroupMemsStoreProto.ZHGroupMember> members = getZHMembers();
		if (members != null) {
			int memberCount = members.size();
			if (count > memberCount) {
				count = memberCount;
			}

			// Example: with count 4, ten members and includeSelf true, the ids start as [self]
			// with index 1. The loop then adds three other members and stops once index reaches 4.
			ArrayList<Long> memberIds = new ArrayList<>(count);
			int index = 0;

			if (includeSelf) {
				index = 1;
				memberIds.add(AppPreference.getInstance().getUserId());
			}

			for (ZHGroupMemsStoreProto.ZHGroupMember mem : members) {
				if (index >= count) {
					break;
				}

				if (mem.getUserId() == AppPreference.getInstance().getUserId()) {
					continue;
				}

				memberIds.add(mem.getUserId());
				index++;
			}

			// The joined-time path calls getUsersInIdOrder with the ids in stored order. The other
			// path calls getUsersInList.
			if (sortType == GROUP_SORT_TYPE_JOINED_TIME) {
				contacts = DatabaseHelper.getHelper().getUserDao()
						.getUsersInIdOrder(memberIds, -1, props);
			} else {
				contacts = DatabaseHelper.getHelper().getUserDao()
						.getUsersInList(memberIds, -1, true, props);
			}
		}

		return contacts;
	}

	/**
	 * An empty or null list is stored as a null blob, which matches what updateMembers does. If
	 * the name is generated, it is rebuilt from the new member list.
	 */
	private void trySaveMembers() {
		if (mMems != null) {
			if (mMems.size() > 0) {
				ZHGroupMemsStoreProto.ZHGroupMemsStore ms = ZHGroupMemsStoreProto.ZHGroupMemsStore
						.newBuilder().addAllMembers(mMems).build();
				setMembers(ms.toByteArray());
			} else {
				setMembers(null);
			}
		} else {
			setMembers(null);
		}

		if (isUsingDefaultName())
			setName(defaultName());
	}

	/**
	 * Replaces the tribes blob the same way as updateMembers and then drops the decoded cache so
	 * the next read reparses it.
	 */
	public void updateTribes(List<ZHTribeProto.ZHTribe> tribes) {
		if (tribes != null && tribes.size() > 0) {
			ZHTribesStoreProto.ZHTribesStore tribeStore = ZHTribesStoreProto.ZHTribesStore
					.newBuilder().addAllTribes(tribes).build();
			setTribes(tribeStore.toByteArray());
		} else {
			setTribes(null);
		}

		invalidateTribes();
	}

	/**
	 * Parses the blob into a cached ArrayList. On a parse failure it returns null without caching.
	 */
	public List<ZHTribeProto.ZHTribe> getZHTribes() {
		if (mTribes == null && getTribes() != null) {
			ZHTribesStoreProto.ZHTribesStore tribeStore;
			try {
				tribeStore = ZHTribesStoreProto.ZHTribesStore
						.parseFrom(getTribes());
				mTribes = new ArrayList<ZHTribeProto.ZHTribe>(
						tribeStore.getTribesList());
			} catch (InvalidProtocolBufferException e) {
				return null;
			}
		}
		return mTribes;
	}

	/**
	 * Decoded once and cached. saveBusTags clears the cache so the next call decodes the new
	 * bytes.
	 */
	public List<String> getBusTags() {
		if (busTags == null && getBusiness_tags() != null){
			busTags = (List<String>) ByteUtil.toObject(getBusiness_tags());
		}
		return busTags;
	}
	
	public List<Long> getAdminIds() {
		if (adminIds == null && getGroup_admin_ids() != null){
			// Only an ArrayList result is accepted. An empty list is turned back to null, so null
			// means there are no admins. An empty list is never returned.
			Object obj = ByteUtil.toObject(getGroup_admin_ids());
			if (obj instanceof ArrayList){
				adminIds = (ArrayList<Long>) obj;
				if (adminIds.size() < 1)
					adminIds = null;
			}
		}
		return adminIds;
	}
	
	public boolean isAdmin(){
		List<Long> ids = getAdminIds();
		// The group owner counts as an admin even when not listed in the admin ids.
		if (ids != null && ids.contains(AppPreference.getInstance().getUserId()))
			return true;
		else
			return isCreatedBySelf();
	}
	
	public List<Long> getMuteIds() {
		if (muteIds == null && getGroup_mute_ids() != null){
			// Decoded the same way as getAdminIds: only an ArrayList is accepted, and an empty
			// list becomes null.
			Object obj = ByteUtil.toObject(getGroup_mute_ids());
			if (obj instanceof ArrayList){
				muteIds = (ArrayList<Long>) obj;
				if (muteIds.size() < 1)
					muteIds = null;
			}
		}
		return muteIds;
	}
	
	/**
	 * Example: ["a","b","c"] gives "a,b,c". A null or empty tag list gives "".
	 */
	public String getBusTagsInString() {
		List<String> types = getBusTags();
		String result = "";
		if (types != null && types.size() > 0) {
			int size = types.size();
			for(int i=0; i<size; i++){
				result += types.get(i);
				if (i != size - 1)
					result += SEPARATOR_OF_TYPE;
			}
		}
		return result;
	}
	
	/**
	 * 保存行业属性
	 */
	public void saveBusTags(List<String> types){
		// A null list is ignored, so the previously stored tags are kept. This differs from
		// saveAdminIds and saveMuteIds, where null clears the stored ids.
		if (types != null){
			busTags = null;
			setBusiness_tags(ByteUtil.toBytes(types));
		}
	}
	
	/**
	 * 保存管理员Ids
	 */
	public void saveAdminIds(List<Long> ids){
		// The cache and bytes are cleared first, so a null list leaves no admin ids and the next
		// getAdminIds returns null.
		adminIds = null;
		setGroup_admin_ids(null);
		if(ids != null)
			setGroup_admin_ids(ByteUtil.toBytes(ids));
	}
	
	/**
	 * 保存被禁言的成员Ids
	 */
	public void saveMuteIds(List<Long> ids){
		// The same steps as saveAdminIds, applied to the muted member ids.
		muteIds = null;
		setGroup_mute_ids(null);
		if(ids != null)
			setGroup_mute_ids(ByteUtil.toBytes(ids));
	}
	
	public int getTribesCount() {
		List<ZHTribeProto.ZHTribe> tribes = getZHTribes();
		return tribes == null ? 0 : tribes.size();
	}

	public boolean hasRelatedTribe() {
		return getTribesCount() > 0;
	}

	public void invalidateTribes() {
		mTribes = null;
	}

	public boolean isPublic() {
		return getPrivacy() == GROUP_PUBLIC;
	}

	/**
	 * privacy must not be null, because equals is called on it. An unknown label leaves the
	 * privacy code at -1.
	 */
	public void setPrivacy(String privacy) {
		this.setPrivacy(-1);
		int len = mPrivacyList.size();
		for (int i = 0; i < len; i++) {
			if (privacy.equals(mPrivacyList.get(i).first)) {
				this.setPrivacy((int) mPrivacyList.get(i).second);
			}
		}
	}

	/**
	 * Returns the display label for a code, or null when the code matches no entry.
	 */
	public String getPrivacy(int privacy) {
		String result = null;
		int len = mPrivacyList.size();
		for (int i = 0; i < len; i++) {
			if (privacy == mPrivacyList.get(i).second) {
				result = mPrivacyList.get(i).first;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the same selection as defaultName: up to four members other than the current user,
	 * in stored order.
	 */
	public List<IMUser> getUsersByJoinTime() {
		return preContactsWithCount(GROUP_DEFAULT_NAME_MAX_COUNT,
				GROUP_SORT_TYPE_JOINED_TIME, DataPropertiesHelper.NAME_PROPERTIES, false);
	}

	/**
	 * Looks up the message feed whose uid equals this group's id.
	 */
	public IMMsgFeed getMsgFeed() {
		return DatabaseHelper.getHelper().getMsgFeedDao()
				.getFeedByUid(getGroup_id());
	}
}
