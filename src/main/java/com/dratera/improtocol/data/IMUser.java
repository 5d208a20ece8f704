/*
 * Holds one user of the messaging layer on top of the persisted GenUser fields, filling null
 * fields with defaults and merging protobuf vcards, phone-book entries and property edits into
 * them. Region, trades, vcard property and certificate lists are stored as protobuf-encoded byte
 * arrays and decoded lazily into cache fields, which the update, save and invalidate methods
 * reset. Relation, attribute and operate_state are bit sets read and written through masks.
 * Changes to the block bit or the notification bit are reported to the message-feed DAO from
 * DatabaseHelper, so those flags should be changed through the methods here rather than the
 * GenUser setters.
 */
package com.dratera.improtocol.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.improtocol.dao.GenUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.ZHPBUserVCardProto;
import com.dratera.improtocol.proto.ZHSupplyDemandLiteProto;
import com.dratera.improtocol.proto.ZHUserInfoItemProto;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto;
import com.dratera.improtocol.proto.ZHUserVCardPropertyProto;
import com.dratera.improtocol.proto.ZHUserVCardProto;
import com.dratera.improtocol.proto.store.ZHUserAuthStoreProto;
import com.dratera.improtocol.proto.store.ZHUserInfoItemsStoreProto;
import com.dratera.improtocol.utils.IMUtils;
import com.dratera.improtocol.utils.PinYin;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMUser extends GenUser implements Serializable, Cloneable {

	/**
	 * Keys named after the GenUser fields, for example "user_id" for getUser_id and "ch_name" for
	 * getCh_name.
	 */
	public static final String USER_ID = "user_id";
	public static final String NICKNAME = "nickname";
	public static final String TITLE = "title";
	public static final String NAME_PRESS = "name_press";
	public static final String AVATAR_URL = "avatar_url";
	public static final String RELATION = "relation";

	public static final String REGION = "region";
	public static final String TRADES = "trades";
	public static final String PHONE_NUM = "phone_num";
	public static final String PHONE_HASHCODE = "phone_code";
	public static final String USER_DESC = "user_desc";
	public static final String VIP_TYPE = "vip_type";
	public static final String TYPE = "type";
	public static final String TOP_TIME = "top_time";
	public static final String LAST_MESSAGE = "last_msg";
	public static final String CHINESE_NAME = "ch_name";
	public static final String ID_DELETED = "id_deleted";
	public static final String VCARD_PROPERTY = "vcard_property";
	public static final String USER_BGPIC = "user_bgpic";

	public static final String ATTRIBUTE = "attribute";

	public static final String TABLE_NAME = "user";

	public static final String OPERATE_STATE = "operate_state";
	public static final String USER_WEIBO_CERT_ARRAY = "weibo_cert_array";

	/*
	 * 关系列表，备选项如下
	 */

	public static final int RELA_FRIEND = 1; // 好友
	/**
	 * Relation values are tested bitwise by isFriend and isBlocked, so a relation of 3 counts as
	 * both friend and blocked.
	 */
	public static final int RELA_BLOCK = 2; // 被屏蔽
	public static final int RELA_STRANGER = -2; // 未知

	/*
	 * 属性值列表，备选项如下
	 */

	public static final int TYPE_HAS_USED_IM = 1 << 16; // 是否已开启IM功能
	/**
	 * Attribute flags start at bit 16, so TYPE_IS_DOUBLE_FANS is 131072 and TYPE_SEX_FEMALE is
	 * 524288; several can be set in one attribute value.
	 */
	public static final int TYPE_IS_DOUBLE_FANS = 1 << 17; // 是否是双向好友
	public static final int TYPE_PHONEBOOK_CONTACT = 1 << 18; // 是否通过phonebook匹配
	public static final int TYPE_SEX_FEMALE = 1 << 19; // 0：男 1：女

	/*
	 * gender
	 */
	public static final int GENDER_MALE = 1;
	/**
	 * Only getGender and setGender use these values; they are not stored directly but mapped to
	 * the TYPE_SEX_FEMALE bit.
	 */
	public static final int GENDER_FEMALE = 2;

	/*
	 * 属性值列表，备选项如下
	 */
	public static final int USER_VIP_TYPE_ZHD = 1;
	public static final int USER_VIP_TYPE_ZHT = 2;

	/*
	 * 属性值列表，备选项如下
	 */
	public static final int USER_STATE_PRE_BLOCKED = 1;
	/**
	 * Operate_state bits: pre-blocked is bit value 1, pre-unblocked is 2, and the value 4 below
	 * turns message notification off; all three share one integer.
	 */
	public static final int USER_STATE_PRE_UNBLOCKED = 2;
	public static final int USER_STATE_NOT_NOTIFYMSG = 1 << 2;

	private static final long serialVersionUID = 1L;

	/**
	 * Decoded caches of the region and trades byte arrays; null means not yet decoded, and they
	 * are cleared by updateRegion, updateTrades and the invalidate methods.
	 */
	private ZHUserInfoItemProto.ZHUserInfoItem mRegionItem = null;
	private List<ZHUserInfoItemProto.ZHUserInfoItem> mTradeItems = null;

	/**
	 * Decoded cache of vcard_property; setProperty keeps it and the stored bytes in step, while
	 * invalidateProperty forces a re-decode on the next getProperty call.
	 */
	private ZHUserVCardPropertyProto.ZHUserVCardProperty property = null;

	/**
	 * Decoded cache of weibo_cert_array, rebuilt by getCertArray after saveCertArray clears it.
	 */
	private List<ZHUserVCardProto.ZHAuthentication> mAuthItems = null;

	public IMUser() {
		super();
		initValue();
	}

	/**
	 * Copies every stored field from the given user; the decoded caches start empty and are filled
	 * from the copied byte arrays on first access.
	 */
	public IMUser(GenUser user) {
		super(user.getUser_id(), user.getNickname(), user.getTitle(),
				user.getAvatar_url(), user.getName_press(), user.getRelation(),
				user.getAttribute(), user.getUser_desc(), user.getVip_type(),
				user.getType(), user.getRegion(), user.getTrades(),
				user.getVcard_property(), user.getOperate_state(),
				user.getCh_name(), user.getPhone_num(), user.getPhone_code(),
				user.getLast_msg(), user.getId_deleted(),
				user.getUser_bgpic(), user.getWeibo_cert_array());

		initValue();
	}

	/**
	 * The user id is the negated phone number, e.g. "13800138000" gives -13800138000, so
	 * hasUserCount is false for such users; phoneNumber is parsed as it is, whereas
	 * updateWithPBItem strips non-digits first.
	 */
	public IMUser(PhonebookItem item) {
		initValue();
		this.setNickname(item.nickName);
		this.setPhone_num(item.phoneNumber);
		this.setPhone_code(item.pnHashCode);
		this.setUser_id(-Long.parseLong(item.phoneNumber));
	}

	public IMUser(ZHUserVCardLiteProto.ZHUserVCardLite vcardLite) {
		initValue();
		updateWithVcardLite(vcardLite);
	}

	public IMUser(ZHUserVCardProto.ZHUserVCard vcard) {
		initValue();
		updateWithVcard(vcard);
	}

	/**
	 * Replaces null wrapper values with 0 or false so that later unboxing in isFriend, isBlocked,
	 * getGender and the flag setters cannot hit null. It calls the GenUser setters through super,
	 * so the private setRelation(int) and its feed DAO call are not reached.
	 */
	private void initValue() {
		if (super.getUser_id() == null) {
			super.setUser_id(0L);
		}
		if (super.getRelation() == null) {
			super.setRelation(0);
		}

		if (super.getAttribute() == null) {
			super.setAttribute(0);
		}

		if (super.getVip_type() == null) {
			super.setVip_type(0);
		}

		if (super.getType() == null) {
			super.setType(0);
		}

		if (super.getOperate_state() == null) {
			super.setOperate_state(0);
		}

		if (super.getId_deleted() == null) {
			super.setId_deleted(false);
		}

	}

	public void updateWithPBItem(PhonebookItem item) {
		this.setNickname(item.nickName);
		this.setPhone_num(item.phoneNumber);
		this.setPhone_code(item.pnHashCode);
		// keepDigits drops separators first, e.g. "+86 138-0013" becomes "860138"… the id is the
		// negative of the digits left, and an input with no digits makes parseLong throw.
		this.setUser_id(-Long.parseLong(keepDigits(item.phoneNumber)));
	}

	/**
	 * Collects every single-digit match in order, e.g. "(010) 1234" gives "0101234"; an input with
	 * no digits returns an empty string.
	 */
	private String keepDigits(String input) {
		StringBuffer result = new StringBuffer();
		Pattern p = Pattern.compile("\\d");
		Matcher m = p.matcher(input);
		while (m.find()) {
			result.append(m.group());
		}
		return result.toString();
	}

	/**
	 * Merges only the fields the lite vcard carries, so absent fields keep their current values; a
	 * null vcard changes nothing. The enableAPNS flag is routed through setMsgNotifyEnabled, which
	 * can write to the feed DAO.
	 */
	public void updateWithVcardLite(
			ZHUserVCardLiteProto.ZHUserVCardLite vcardLite) {

		if (vcardLite != null) {
			if (vcardLite.hasUid()) {
				this.setUser_id(vcardLite.getUid());
			}
			if (vcardLite.hasNickname()) {
				this.setNickname(vcardLite.getNickname());
			}
			if (vcardLite.hasNicknameSpell()) {
				this.setName_press(vcardLite.getNicknameSpell());
			}

			// Applied even when the vcard has no spelling, so after this call name_press is never
			// null or empty.
			if (StringUtil.isNullOrEmpty(getName_press())) {
				this.setName_press("#");
			}
			if (vcardLite.hasTitle()) {
				this.setTitle(vcardLite.getTitle());
			}
			if (vcardLite.hasAvatarUrl()) {
				this.setAvatar_url(vcardLite.getAvatarUrl());
			}
			if (vcardLite.hasRelation()) {
				this.setRelation(vcardLite.getRelation());
			}
			if (vcardLite.hasUserType()) {
				this.setType(vcardLite.getUserType());
			}
			if (vcardLite.hasVipType()) {
				this.setVip_type(vcardLite.getVipType());
			}
			if (vcardLite.hasEnableAPNS()) {
				this.setMsgNotifyEnabled(vcardLite.getEnableAPNS());
			}
			if (vcardLite.hasProperty()) {
				this.setProperty(vcardLite.getProperty());
			}
		}
	}

	/**
	 * Stores the list re-encoded as one store message and drops the decoded cache so getUserTrades
	 * decodes the new bytes; an empty list still stores a non-null byte array.
	 */
	public void updateTrades(List<ZHUserInfoItemProto.ZHUserInfoItem> trades) {
		if (trades != null) {
			this.setTrades(ZHUserInfoItemsStoreProto.ZHUserInfoItemsStore
					.newBuilder().addAllItems(trades).build().toByteArray());
		} else {
			this.setTrades(null);
		}

		// Without this the cached list from before would still be returned, because getUserTrades
		// only decodes while the cache is null.
		this.invalidateTrades();
	}

	public void updateRegion(ZHUserInfoItemProto.ZHUserInfoItem region) {
		if (region != null) {
			this.setRegion(region.toByteArray());
		} else {
			this.setRegion(null);
		}

		this.invalidateRegion();
	}

	/**
	 * Needed whenever the trades bytes are set directly through GenUser, since that setter does
	 * not touch this cache.
	 */
	public void invalidateTrades() {
		this.mTradeItems = null;
	}

	public void invalidateRegion() {
		this.mRegionItem = null;
	}

	/**
	 * Same field-by-field merge as updateWithVcardLite, plus description; region, trades and
	 * notification state are not touched by this vcard form.
	 */
	public void updateWithVcard(ZHUserVCardProto.ZHUserVCard vcard) {
		if (vcard != null) {
			if (vcard.hasUid()) {
				this.setUser_id(vcard.getUid());
			}
			if (vcard.hasNickname()) {
				this.setNickname(vcard.getNickname());
			}
			if (vcard.hasNicknameSpell()) {
				this.setName_press(vcard.getNicknameSpell());
			}
			if (StringUtil.isNullOrEmpty(getName_press())) {
				this.setName_press("#");
			}
			if (vcard.hasTitle()) {
				this.setTitle(vcard.getTitle());
			}
			if (vcard.hasAvatarUrl()) {
				this.setAvatar_url(vcard.getAvatarUrl());
			}
			if (vcard.hasRelation()) {
				this.setRelation(vcard.getRelation());
			}

			if (vcard.hasProperty()) {
				this.setProperty(vcard.getProperty());
			}

			if (vcard.hasDescription()) {
				this.setUser_desc(vcard.getDescription());
			}

			if (vcard.hasVipType()) {
				this.setVip_type(vcard.getVipType());
			}

			if (vcard.hasUserType()) {
				this.setType(vcard.getUserType());
			}
		}
	}

	/**
	 * Full merge of a phone-book vcard, including region and trades, which go through updateRegion
	 * and updateTrades so their caches are reset.
	 */
	public void updateWithPBVcard(ZHPBUserVCardProto.ZHPBUserVCard vcard) {
		if (vcard != null) {
			if (vcard.hasUid()) {
				this.setUser_id(vcard.getUid());
			}
			if (vcard.hasNickname()) {
				this.setNickname(vcard.getNickname());
			}
			if (vcard.hasNicknameSpell()) {
				this.setName_press(vcard.getNicknameSpell());
			}
			if (StringUtil.isNullOrEmpty(getName_press())) {
				this.setName_press("#");
			}
			if (vcard.hasTitle()) {
				this.setTitle(vcard.getTitle());
			}
			if (vcard.hasAvatarUrl()) {
				this.setAvatar_url(vcard.getAvatarUrl());
			}
			if (vcard.hasRelation()) {
				this.setRelation(vcard.getRelation());
			}

			if (vcard.hasRegion()) {
				this.updateRegion(vcard.getRegion());
			}

			// The generated repeated-field getter returns a list rather than null, so trades are
			// replaced on every call, with an empty list when the vcard carries none.
			List<ZHUserInfoItemProto.ZHUserInfoItem> tradesProto = vcard.getTradesList();
			if (tradesProto != null) {
				this.updateTrades(tradesProto);
			}

			if (vcard.hasDescription()) {
				this.setUser_desc(vcard.getDescription());
			}

			if (vcard.hasVipType()) {
				this.setVip_type(vcard.getVipType());
			}

			if (vcard.hasUserType()) {
				this.setType(vcard.getUserType());
			}
		}
	}

	/**
	 * Keeps ch_name derived from the nickname; setting an equal nickname is skipped so
	 * PinYin.getPinYin is not rerun.
	 */
	@Override
	public void setNickname(String nickname) {
		// A null nickname is still written when the current one is null or different, but ch_name
		// then keeps its previous value.
		if (getNickname() == null || !getNickname().equals(nickname)) {
			super.setNickname(nickname);
			if (getNickname() != null) {
				// 同步保存昵称的拼音
				this.setCh_name(PinYin.getPinYin(getNickname()));
			}
		}
	}

	/**
	 * Decodes once and reuses the result; if the bytes fail to parse, the exception is swallowed,
	 * null is returned and decoding is retried on the next call.
	 */
	public ZHUserInfoItemProto.ZHUserInfoItem getUserRegion() {
		if (mRegionItem == null && getRegion() != null) {
			try {
				mRegionItem = ZHUserInfoItemProto.ZHUserInfoItem
						.parseFrom(getRegion());
			} catch (InvalidProtocolBufferException e) {
			}
		}

		return mRegionItem;
	}

	/**
	 * Same lazy pattern as getUserRegion, reading the item list out of the store message written
	 * by updateTrades.
	 */
	public List<ZHUserInfoItemProto.ZHUserInfoItem> getUserTrades() {
		if (mTradeItems == null && getTrades() != null) {
			try {
				mTradeItems = ZHUserInfoItemsStoreProto.ZHUserInfoItemsStore
						.parseFrom(getTrades()).getItemsList();
			} catch (InvalidProtocolBufferException e) {
			}
		}

		return mTradeItems;
	}

	/**
	 * Joins item descriptions with "、", e.g. items A and B give "A、B"; returns null, not an empty
	 * string, when there are no trades.
	 */
	public String getUserTradesDesc() {
		String result = null;

		List<ZHUserInfoItemProto.ZHUserInfoItem> trades = getUserTrades();
		if (trades != null && trades.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < trades.size(); ++i) {
				if (i != 0) {
					sb.append("、");
				}
				sb.append(trades.get(i).getItemDesc());
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * The uid is always set; string fields are copied only when non-empty, so unset fields stay
	 * absent in the vcard rather than being empty strings.
	 */
	public ZHUserVCardProto.ZHUserVCard convertToVcard() {
		ZHUserVCardProto.ZHUserVCard.Builder builder = ZHUserVCardProto.ZHUserVCard
				.newBuilder().setUid(getUser_id());
		if (!StringUtil.isNullOrEmpty(getTitle())) {
			builder.setTitle(getTitle());
		}
		if (!StringUtil.isNullOrEmpty(getAvatar_url())) {
			builder.setAvatarUrl(getAvatar_url());
		}

		if (!StringUtil.isNullOrEmpty(getNickname())) {
			builder.setNickname(getNickname());
		}

		if (!StringUtil.isNullOrEmpty(getUser_desc())) {
			builder.setDescription(getUser_desc());
		}

		if (!StringUtil.isNullOrEmpty(getName_press())) {
			builder.setNicknameSpell(getName_press());
		}

		builder.setVipType(getVip_type()).setRelation(getRelation())
				.setVipType(getVip_type()).setUserType(getType());

		return builder.build();
	}

	/**
	 * Unlike convertToVcard, every string field is passed to its setter without an emptiness
	 * check.
	 */
	public ZHUserVCardLiteProto.ZHUserVCardLite convertToVcardLite() {
		return ZHUserVCardLiteProto.ZHUserVCardLite.newBuilder()
				.setUid(getUser_id()).setTitle(getTitle())
				.setAvatarUrl(getAvatar_url()).setNickname(getNickname())
				.setNicknameSpell(getName_press()).setRelation(getRelation())
				.setVipType(getVip_type()).setUserType(getType()).build();
	}

	public int getUserType() {
		return getType();
	}

	/**
	 * Phone-book users carry negative ids and new users id 0, so only positive ids pass.
	 */
	public boolean hasUserCount() {
		return this.getUser_id() > 0;
	}

	/**
	 * 是否是双向好友
	 */
	public boolean isDoubleFans() {
		// Tests one bit of attribute, so other attribute bits do not affect the result.
		return (this.getAttribute() & TYPE_IS_DOUBLE_FANS) > 0;
	}

	public int getGender() {
		boolean is_female = (this.getAttribute() & TYPE_SEX_FEMALE) > 0;
		return is_female ? GENDER_FEMALE : GENDER_MALE;
	}

	/**
	 * Any value other than GENDER_FEMALE clears the female bit, so getGender then reports
	 * GENDER_MALE.
	 */
	public void setGender(int gender) {
		if (gender == GENDER_FEMALE) {
			this.setAttribute(this.getAttribute() | TYPE_SEX_FEMALE);
		} else {
			this.setAttribute(this.getAttribute()
					& ~TYPE_SEX_FEMALE);
		}
	}

	public void setIsDoubleFans(boolean is_double_fans) {
		if (is_double_fans) {
			this.setAttribute(this.getAttribute()
					| TYPE_IS_DOUBLE_FANS);
		} else {
			this.setAttribute(this.getAttribute()
					& ~TYPE_IS_DOUBLE_FANS);
		}
	}

	/**
	 * 是否是从通讯录生成的联系人
	 */
	public boolean isPBContact() {
		return (this.getAttribute() & TYPE_PHONEBOOK_CONTACT) > 0;
	}

	public void setIsPBContact(boolean is_pb_contact) {
		if (is_pb_contact) {
			this.setAttribute(this.getAttribute()
					| TYPE_PHONEBOOK_CONTACT);
		} else {
			this.setAttribute(this.getAttribute()
					& ~TYPE_PHONEBOOK_CONTACT);
		}
	}

	public boolean isVIP() {
		return getUserType() == 2;
	}

	public boolean isZHDVIP() {
		return getVip_type() == USER_VIP_TYPE_ZHD;
	}

	public boolean isZHTVIP() {
		return getVip_type() == USER_VIP_TYPE_ZHT;
	}

	public boolean isService() {
		return getUserType() == 1;
	}

	public boolean isSystem() {
		return getUserType() == 100;
	}

	public boolean isRealFriend() {
		return isFriend() && !isFriendDeleted();
	}

	/**
	 * Reads bit 1 of relation only; isRealFriend additionally requires that id_deleted is false.
	 */
	public boolean isFriend() {
		return (getRelation() & RELA_FRIEND) > 0;
	}

	public void markAsFriend() {
		setRelation(getRelation() | RELA_FRIEND);
	}

	public void unmarkAsFriend() {
		setRelation(getRelation() & ~RELA_FRIEND);
	}

	/**
	 * Replaces the whole relation with 1, clearing the block bit; if the user was blocked,
	 * setRelation reports the unhide to the feed DAO.
	 */
	public void setAsFriend() {
		setRelation(RELA_FRIEND);
	}

	/**
	 * Unboxes id_deleted, which initValue guarantees is non-null for users built through these
	 * constructors.
	 */
	public boolean isFriendDeleted() {
		return getId_deleted();
	}

	public void markFriendDeleted(boolean is_deleted) {
		setId_deleted(is_deleted);
	}

	public boolean isBlocked() {
		return (getRelation() & RELA_BLOCK) > 0;
	}

	public void markAsBlocked() {
		setRelation(getRelation() | RELA_BLOCK);
	}

	public void unmarkAsBlocked() {
		setRelation(getRelation() & ~RELA_BLOCK);
	}

	public boolean isPreBlocked() {
		return (getOperate_state() & USER_STATE_PRE_BLOCKED) > 0;
	}

	/**
	 * Does nothing if already blocked. Otherwise sets the pre-blocked bit, clears pre-unblocked
	 * and sets the block bit, e.g. operate_state 2 becomes (2|1)&~2 = 1, and markAsBlocked then
	 * hides the feed.
	 */
	public void markAsPreBlocked() {
		if (!isBlocked()) {
			Integer operate_state = getOperate_state()
					| USER_STATE_PRE_BLOCKED;
			operate_state = operate_state & ~USER_STATE_PRE_UNBLOCKED;
			setOperate_state(operate_state);

			markAsBlocked();
		}
	}

	public void unmarkAsPreBlocked() {
		setOperate_state(getOperate_state()
				& ~USER_STATE_PRE_BLOCKED);
	}

	public boolean isPreUnblocked() {
		return (getOperate_state() & USER_STATE_PRE_UNBLOCKED) > 0;
	}

	/**
	 * Mirror of markAsPreBlocked: acts only while blocked, e.g. operate_state 1 becomes (1|2)&~1 =
	 * 2, then clears the block bit, which unhides the feed.
	 */
	public void markAsPreUnblocked() {
		if (isBlocked()) {
			Integer operate_state = getOperate_state()
					| USER_STATE_PRE_UNBLOCKED;

			operate_state = operate_state & ~USER_STATE_PRE_BLOCKED;
			setOperate_state(operate_state);

			unmarkAsBlocked();
		}
	}

	public void unmarkAsPreUnblocked() {
		setOperate_state(getOperate_state()
				& ~USER_STATE_PRE_UNBLOCKED);
	}

	public String getAvatar_M_Url() {
		return IMUtils.escapeString(this.getAvatar_url());
	}

	public String getAvatar_L_Url() {
		return IMUtils.unescapeString(this.getAvatar_url());
	}

	/**
	 * operate_state 未设置 USER_STATE_NOT_NOTIFYMSG 时返回 true
	 */
	public boolean msgNotifyEnabled() {
		return (getOperate_state() & USER_STATE_NOT_NOTIFYMSG) == 0;
	}

	/**
	 * Writes and notifies the feed DAO only when the state actually changes, so repeated calls
	 * with the same value touch neither the field nor the database.
	 */
	public void setMsgNotifyEnabled(boolean enable) {
		if (msgNotifyEnabled() != enable) {
			if (enable) {
				setOperate_state(getOperate_state()
						& ~USER_STATE_NOT_NOTIFYMSG);
			} else {
				setOperate_state(getOperate_state()
						| USER_STATE_NOT_NOTIFYMSG);
			}
			DatabaseHelper.getHelper().getMsgFeedDao()
					.notifyChanged(getUser_id(), 2);
		}
	}

	/**
	 * Same lazy decode as getUserRegion; a parse failure leaves the cache null and returns null.
	 */
	public ZHUserVCardPropertyProto.ZHUserVCardProperty getProperty() {
		if (property == null && getVcard_property() != null) {
			try {
				property = ZHUserVCardPropertyProto.ZHUserVCardProperty
						.parseFrom(getVcard_property());
			} catch (InvalidProtocolBufferException e) {
			}
		}
		return property;
	}

	/**
	 * The decoded list is copied into an ArrayList that is cached and returned, so callers receive
	 * the cached instance itself.
	 */
	public List<ZHUserVCardProto.ZHAuthentication> getCertArray() {
		if (mAuthItems == null && getWeibo_cert_array() != null) {
			try {
				ZHUserAuthStoreProto.ZHUserAuthStore userAuthStore = ZHUserAuthStoreProto.ZHUserAuthStore
						.parseFrom(getWeibo_cert_array());
				mAuthItems = new ArrayList<ZHUserVCardProto.ZHAuthentication>(
						userAuthStore.getAuthsList());
			} catch (InvalidProtocolBufferException e) {
			}
		}
		return mAuthItems;
	}

	/**
	 * A null or empty list clears the stored bytes rather than storing an empty store message; the
	 * cache is dropped so the next getCertArray decodes again.
	 */
	public void saveCertArray(List<ZHUserVCardProto.ZHAuthentication> authItems) {
		if (authItems != null && authItems.size() > 0) {
			setWeibo_cert_array(ZHUserAuthStoreProto.ZHUserAuthStore
					.newBuilder().addAllAuths(authItems).build().toByteArray());
		} else {
			setWeibo_cert_array(null);
		}
		mAuthItems = null;
	}

	private ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder createPropertyBuilder() {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		return temp != null ? temp.toBuilder()
				: ZHUserVCardPropertyProto.ZHUserVCardProperty.newBuilder();
	}

	/**
	 * If both arguments are null the whole property is removed. Otherwise phone and business tags
	 * are both replaced on a copy of the current property: phones are joined with commas, e.g.
	 * ["a","b"] gives "a,b", and a null or empty phones list or a null busTags list clears that
	 * part.
	 */
	public void updateProperty(List<String> phones,
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> busTags) {
		ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder builder = null;
		String phoneStr = null;
		if (phones != null || busTags != null) {
			if (phones != null) {
				StringBuilder sb = null;
				for (String item : phones) {
					if (sb == null) {
						sb = new StringBuilder();
						sb.append(item);
					} else {
						sb.append(",").append(item);
					}
				}
				if (sb != null) {
					phoneStr = sb.toString();
				}
			}

			// Starting from the existing property keeps any other fields it holds; only phone and
			// bus tags are rewritten below.
			builder = createPropertyBuilder();
			builder.clearPhone();
			if (phoneStr != null) {
				builder.setPhone(phoneStr);
			}

			builder.clearBusTags();
			if (busTags != null) {
				builder.addAllBusTags(busTags);
			}
		}
		this.setProperty(builder == null ? null : builder.build());
	}

	/**
	 * Splits the comma-joined phone string written by updateProperty back into its parts; returns
	 * null when there is no property.
	 */
	public String[] getPhones() {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			String phones = temp.getPhone();
			if (phones != null) {
				return phones.split(",");
			}
		}
		return null;
	}

	/**
	 * Only entries of type 1 are returned; the result is null rather than an empty array when none
	 * match.
	 */
	public String[] getSupplyBusinessTags() {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null && liteList.size() > 0) {
				ArrayList<String> result = null;
				for (ZHSupplyDemandLiteProto.ZHSupplyDemandLite lite : liteList) {
					if (lite.getType() == 1) {
						if (result == null) {
							result = new ArrayList<String>();
						}
						result.add(lite.getBusinessTag());
					}
				}
				if (result != null) {
					return result.toArray(new String[result.size()]);
				}
			}
		}
		return null;
	}

	/**
	 * Counts the same type 1 entries that getSupplyBusinessTags returns, returning 0 when there is
	 * no property.
	 */
	public int countOfSupplyBusinessTags() {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null) {
				int n = 0;
				for (ZHSupplyDemandLiteProto.ZHSupplyDemandLite lite : liteList) {
					if (lite.getType() == 1) {
						n++;
					}
				}
				return n;
			}
		}
		return 0;
	}

	public List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> getSupplyDemandLites() {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			return temp.getBusTagsList();
		}
		return null;
	}

	/**
	 * Takes the first entry of any type, unlike the type 1 filter used by the other tag methods;
	 * returns "" when there are none.
	 */
	public String getFirstSupplyBusiness() {
		List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> lites = getSupplyDemandLites();
		return lites != null && lites.size() > 0 ? lites.get(0)
				.getBusinessTag() : "";
	}

	public boolean containSupplyBusinessTag(String businessTag) {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null) {
				for (ZHSupplyDemandLiteProto.ZHSupplyDemandLite lite : liteList) {
					if (lite.getType() == 1
							&& lite.getBusinessTag().equals(businessTag)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Removes only the first entry whose sdId matches; later entries with the same id stay, and a
	 * missing id leaves the property unchanged.
	 */
	public void removeBusinessTag(long sd_id) {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null) {
				ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder builder = temp
						.toBuilder();
				int index = -1;
				for (int i = 0; i < liteList.size(); ++i) {
					if (liteList.get(i).getSdId() == sd_id) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					builder.removeBusTags(index);
					this.setProperty(builder.build());
				}
			}
		}
	}

	/**
	 * Appends without checking for an existing entry with the same sd_id, and creates a property
	 * if none exists yet.
	 */
	public void addBusinessTag(long sd_id, String title, String businessTag,
			int type) {
		ZHSupplyDemandLiteProto.ZHSupplyDemandLite lite = ZHSupplyDemandLiteProto.ZHSupplyDemandLite
				.newBuilder().setSdId(sd_id).setTitle(title)
				.setBusinessTag(businessTag).setType(type).build();

		ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder builder = createPropertyBuilder();
		builder.addBusTags(lite);

		this.setProperty(builder.build());
	}

	/**
	 * Replaces the first entry with this sd_id at the same index so list order is kept; if none
	 * matches, nothing is added.
	 */
	public void updateBusinessTag(long sd_id, String title,
			String businessTag, int type) {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null) {
				ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder builder = temp
						.toBuilder();
				int index = -1;
				for (int i = 0; i < liteList.size(); ++i) {
					if (liteList.get(i).getSdId() == sd_id) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					builder.removeBusTags(index);
					builder.addBusTags(index,
							ZHSupplyDemandLiteProto.ZHSupplyDemandLite
									.newBuilder().setSdId(sd_id)
									.setTitle(title).setBusinessTag(businessTag)
									.setType(type).build());
					this.setProperty(builder.build());
				}
			}
		}
	}

	public void removeAllBusinessTags() {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null) {
				ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder builder = temp
						.toBuilder();
				builder.clearBusTags();
				this.setProperty(builder.build());
			}
		}
	}

	/**
	 * Does nothing when the user has no property yet, so unlike addBusinessTag it never creates
	 * one.
	 */
	public void replaceBussinessTags(
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> supplyDemans) {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			ZHUserVCardPropertyProto.ZHUserVCardProperty.Builder builder = temp
					.toBuilder();
			builder.clearBusTags();
			builder.addAllBusTags(supplyDemans);
			this.setProperty(builder.build());
		}
	}

	/**
	 * Matches on business tag alone, of any type, and returns the first match or null.
	 */
	public ZHSupplyDemandLiteProto.ZHSupplyDemandLite sdLiteForBusinessTag(
			String businessTag) {
		ZHUserVCardPropertyProto.ZHUserVCardProperty temp = getProperty();
		if (temp != null) {
			List<ZHSupplyDemandLiteProto.ZHSupplyDemandLite> liteList = temp
					.getBusTagsList();
			if (liteList != null) {
				for (ZHSupplyDemandLiteProto.ZHSupplyDemandLite lite : liteList) {
					if (lite.getBusinessTag().equals(businessTag)) {
						return lite;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Needed after vcard_property bytes are changed through the GenUser setter, because
	 * getProperty keeps returning the cached message otherwise.
	 */
	public void invalidateProperty() {
		this.property = null;
	}

	/**
	 * Updates the cache and the stored bytes together; null clears both.
	 */
	public void setProperty(
			ZHUserVCardPropertyProto.ZHUserVCardProperty property) {
		this.property = property;
		if (property != null) {
			this.setVcard_property(property.toByteArray());
		} else {
			this.setVcard_property(null);
		}
	}

	/**
	 * Returns null if super.clone throws CloneNotSupportedException; the cached decoded fields are
	 * carried over to the copy by super.clone.
	 */
	@Override
	public IMUser clone() {
		IMUser targetObject = null;
		try {
			targetObject = (IMUser) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return targetObject;
	}

	/**
	 * Int arguments from this class bind to this overload rather than the GenUser setter. It
	 * compares the block bit before and after writing and reports only a flip, e.g. relation 1
	 * becomes 3 through markAsBlocked, so hideFeed(uid, true) is called.
	 */
	private void setRelation(int relation) {
		boolean preBlocked = isBlocked();
		super.setRelation(relation);
		boolean blockedNow = isBlocked();
		if (preBlocked != blockedNow) {
			DatabaseHelper.getHelper().getMsgFeedDao()
					.hideFeed(getUser_id(), blockedNow);
		}
	}

	/**
	 * Looks the feed up by user id on every call; nothing is cached in this object.
	 */
	public IMMsgFeed getMsgFeed() {
		return DatabaseHelper.getHelper().getMsgFeedDao()
				.getFeedByUid(getUser_id());
	}
}
