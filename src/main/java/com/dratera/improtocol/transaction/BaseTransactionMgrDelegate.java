package com.dratera.improtocol.transaction;

import android.net.Uri;
import android.util.Base64;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMProtocolUtils;
import com.dratera.improtocol.R;
import com.dratera.improtocol.UserPreference;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.AttachmentDao;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.GroupDao;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.data.helper.MessageDao;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.module.IMTranNewMessageNotify;
import com.dratera.improtocol.proto.ZHEventUnreadCountProto.ZHEventUnreadCount;
import com.dratera.improtocol.proto.ZHMessageBlogCommonProto.ZHMessageBlogCommon;
import com.dratera.improtocol.proto.ZHMessageBlogCountHintProto.ZHMessageBlogCountHint;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageFriendProto.ZHMessageFriend;
import com.dratera.improtocol.proto.ZHMessageFriendaddProto.ZHMessageFriendadd;
import com.dratera.improtocol.proto.ZHMessageFriendaddRepProto.ZHMessageFriendaddRep;
import com.dratera.improtocol.proto.ZHMessageGroupAuthProto.ZHMessageGroupAuth;
import com.dratera.improtocol.proto.ZHMessageLbsProto.ZHMessageLbs;
import com.dratera.improtocol.proto.ZHMessageMultiNewsProto.ZHMessageMultiNews;
import com.dratera.improtocol.proto.ZHMessageNewsProto.ZHMessageNews;
import com.dratera.improtocol.proto.ZHMessageOperationProto.ZHMessageOperation;
import com.dratera.improtocol.proto.ZHMessagePicProto.ZHMessagePic;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageTextProto.ZHMessageText;
import com.dratera.improtocol.proto.ZHMessageTribeFeedProto.ZHMessageTribeFeed;
import com.dratera.improtocol.proto.ZHMessageURLVoiceProto.ZHMessageURLVoice;
import com.dratera.improtocol.proto.ZHMessageVcardProto.ZHMessageVcard;
import com.dratera.improtocol.proto.ZHMessageVideoProto.ZHMessageVideo;
import com.dratera.improtocol.proto.ZHMessageVoiceProto.ZHMessageVoice;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.ZHUserVCardProto.ZHUserVCard;
import com.dratera.improtocol.proto.group.ZHGroupBulletinNotificationProto.ZHGroupBulletinNotification;
import com.dratera.improtocol.proto.group.ZHGroupKickoffNotifyProto.ZHGroupKickoffNotify;
import com.dratera.improtocol.proto.group.ZHGroupMemberCRCCheckProto.ZHGroupMemberCRCCheck;
import com.dratera.improtocol.proto.group.ZHGroupMemberChangeNotificationProto.ZHGroupMemberChangeNotification;
import com.dratera.improtocol.proto.group.ZHGroupProChangedNotificationProto.ZHGroupProChangedNotification;
import com.dratera.improtocol.proto.group.ZHGroupTribeChangedNotificationProto.ZHGroupTribeChangedNotification;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.utils.FileManager;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.util.MD5;
import com.dratera.lib.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class BaseTransactionMgrDelegate extends IMTransactionMgrDelegate
{

	protected IMService service;

	public BaseTransactionMgrDelegate(IMService service)
	{
		this.service = service;
	}

	@Override
	public boolean isSupported(int subType)
	{
		// Subtypes 552 and 553 are accepted here but have no case in handleResponse, so they are
		// received and then ignored.
		return subType == 65284
				|| subType == 546
				|| subType == 545
				|| subType == 547
				|| subType == 548
				|| subType == 549
				|| subType == 550
				|| subType == 1025
				|| subType == 65286
				|| subType == 552
				|| subType == 554
				|| subType == 553;
	}

	@Override
	public IMTranReq createRequest()
	{
		return ZHIMTransReqCreator.createRequest();
	}

	@Override
	public IMTranReq createBatchRequest()
	{
		return ZHIMTransReqCreator.createBatchRequest();
	}

	/**
	 * Dispatches a server push by subtype. Subtypes 1025, 65284 and 546 arrive as
	 * IMTranNewMessageNotify and are stored as chat messages. The others carry a protobuf body for
	 * group or unread-count updates.
	 */
	@Override
	public void handleResponse(IMTranResponse response, int subType)
	{
		switch (subType)
		{
			case 547:
				handleMemberCrcCheck((ZHGroupMemberCRCCheck) response.body);
				break;
			case 1025:
			case 65284:
			case 546:
			{
				IMTranNewMessageNotify notification = (IMTranNewMessageNotify) response;
				ZHMessage message = notification.getMessage();

				// friendId is the conversation the message is filed under: the group for 546,
				// otherwise the other party.
				long friendId = 0;
				long senderId = 0;
				boolean isGroup = false;
				// 546 carries group messages
				if (subType == 546)
				{
					friendId = message.getTo();
					senderId = message.getFrom();
					isGroup = true;
				}
				else
				{
					friendId = message.getFrom();
					senderId = message.getFrom();
					// A message sent by the current user, for example from another session of the
					// same account, belongs to the conversation with its recipient. The sender
					// stays the current user.
					if (friendId == AppPreference.getInstance().getUserId())
					{
						friendId = message.getTo();
						senderId = message.getFrom();
					}

				}

				saveNewMessage(notification, friendId, senderId, isGroup);

			}
				break;
			case 548:
				handleProChanged((ZHGroupProChangedNotification) response.body);
				break;
			case 549:
				handleKickoff((ZHGroupKickoffNotify) response.body);
				break;
			case 550:
				handleTribeChanged((ZHGroupTribeChangedNotification) response.body);
				break;
			case 545:
				handleMemberChange((ZHGroupMemberChangeNotification) response.body);
				break;
			case 554:
				handleBulletinChanged((ZHGroupBulletinNotification) response.body);
				break;
			case 65286:
				handleUnreadCount((ZHEventUnreadCount) response.body);
			default:
				break;
		}
	}

	/**
	 * Remote ids of 30 characters or less are made unique by hashing them
	 * together with the timestamp.
	 */
	private String getMessageKey(ZHMessage message)
	{
		String key = message.getMessageId();
		if (key.length() <= 30)
		{
			// Short ids are combined with the timestamp before hashing, so id "abc" at timestamp
			// 1400000000 is keyed as MD5 of "abc1400000000". Ids longer than 30 characters are
			// used unchanged.
			key = MD5.getMD5(key + message.getTimestamp());
		}
		return key;
	}

	/**
	 * Stores one incoming message under its conversation according to its message type. Types that
	 * do not create a message row, such as a non-final voice chunk, 327682, or 131074 outside
	 * groups, leave no key for the duplicate check.
	 */
	private void saveNewMessage(IMTranNewMessageNotify msgNotify, long friendId, long senderId,
			boolean isGroup)
	{
		MessageDao msgDao = DatabaseHelper.getHelper().getMsgDao();
		ZHMessage message = msgNotify.getMessage();
		String key = getMessageKey(message);
		// Duplicate delivery of a message whose key is already stored is dropped here, before
		// anything is written.
		if (msgDao.existRemoteMsg(key))
			return;

		// messages of the chat that is not currently open stay unread
		int unread = 0;
		if (friendId != service.getCurrentChatId())
			unread = 1;

		// The server timestamp is in seconds; it is stored in milliseconds, so 1400000000 becomes
		// 1400000000000. Multiplying by 1000L keeps the product in long arithmetic.
		long time = message.getTimestamp() * 1000L;
		switch (message.getMessageType())
		{
			case 65537:
			{
				ZHMessageText messageText = (ZHMessageText) msgNotify.payload;
				msgDao.insertMessage(key, friendId, senderId, message.getMessageType(),
						messageText.getText(), isGroup, 0, time, message.getMsgProperty(), unread == 0);
			}
				break;
			case 131079:
			{
				ZHMessageEmotion emotion = (ZHMessageEmotion) msgNotify.payload;
				String text = null;
				if (emotion != null)
				{
					// 检查表情是否存在,如果存在就作为表情显示，不存在就作为文本显示
					if (FileManager.emotionAssetExists(IMService.context, emotion.getName(),
							emotion.getPkgName()))
					{
						msgDao.insertMessage(key, emotion, false, friendId, senderId, 0, time,
								isGroup, unread == 0);
					}
					else
					{
						text = emotion.getEmotionName();
						if (StringUtil.isNullOrEmpty(text))
						{
							text = "贴图表情";
						}
					}
				}
				else
				{
					text = "贴图表情";
				}
				// text stays null only when the emotion asset exists and was stored as an emotion.
				// Otherwise the emotion is stored as a plain text message, type 65537.
				if (!StringUtil.isNullOrEmpty(text))
				{
					msgDao.insertMessage(key, friendId, senderId, 65537, text,
							isGroup, 0, time, message.getMsgProperty(), unread == 0);
				}
			}
				break;
			case 131073:
			{
				ZHMessagePic pic = (ZHMessagePic) msgNotify.payload;
				// The message row is inserted first because the attachment is linked to its msg
				// id.
				IMMessage msg = msgDao.insertMessage(key, friendId, senderId,
						131073, null, isGroup, 0, time, null, unread == 0);
				AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();

				byte[] bin = null;
				try
				{
					// An undecodable thumbnail leaves bin null, and the attachment is stored
					// without one.
					bin = Base64.decode(pic.getThumb(), Base64.DEFAULT);
				}
				catch (Exception e)
				{
				}
				IMAttachment attachment = attachmentDao.insert(msg.getMsg_id(), null,
						pic.getUrl(), IMProtocolUtils.buildLocalFileName(senderId, friendId), bin);

				attachment.setPicSrcUrl(pic.getSrcUrl());
				attachment.update(attachment);
				attachmentDao.update(attachment);
			}
				break;
			case 131074:
			{
				// Type 131074 is stored only for group messages with a URL voice payload. Anything
				// else is dropped.
				if (isGroup && msgNotify.payload instanceof ZHMessageURLVoice)
				{
					ZHMessageURLVoice urlVoice = (ZHMessageURLVoice) msgNotify.payload;
					IMMessage msg = new IMMessage();
					msg.setFriend_id(friendId);
					msg.setSender_id(senderId);
					msg.setOutgoing(false);
					msg.setState(IMMessage.MSG_STATE_FINISHED);
					msg.setGroup_msg(true);
					msg.setTimestamp(time);
					msg.setReaded(false);
					msg.setMsg_type(131074);
					IMAttachment attachment = new IMAttachment();
					attachment.setRemote_url(urlVoice.getUrl());
					attachment.setTime(urlVoice.getTime());
					DatabaseHelper.getHelper().getMsgDao()
							.insertMessage(key, msg, msg.getTimestamp(), unread == 0);
					// The attachment takes msg's id only after the insert, so this order must be
					// kept.
					attachment.setMsg_id(msg.getMsg_id());
					DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
				}
			}
				break;
			case 131077:
				if (msgNotify.payload instanceof ZHMessageVoice)
				{
					ZHMessageVoice voiceMessage = (ZHMessageVoice) msgNotify.payload;
					String hashCode = voiceMessage.getVoiceHashCode();
					// The voice hash comes from the message and becomes a file name. Only a name
					// with no directory part is accepted, so "ab12.amr" passes and "x/ab12.amr" is
					// rejected, because new File("x/ab12.amr").getName() is "ab12.amr". The file
					// is then created directly in the friend's audio directory.
					if (!isPlainFileName(hashCode + ".amr"))
						break;
					IMAttachment att = DatabaseHelper.getHelper().getAttachmentDao()
							.getAttachByHashcode(hashCode);
					// The first chunk for a hash creates the attachment, with the current time as
					// a placeholder msg id. Later chunks find that attachment again by hash and
					// add their duration to it.
					if (att == null)
					{
						File file = new File(FileManager.getAudioDir(friendId), hashCode + ".amr");
						att = new IMAttachment();
						att.setMsg_id(System.currentTimeMillis());
						att.setHashcode(hashCode);
						att.setLocalFileName(file.getAbsolutePath());
						att.setTime(att.getTime() + voiceMessage.getTime());
						DatabaseHelper.getHelper().getAttachmentDao().insert(att);
					}
					else
					{
						att.setTime(att.getTime() + voiceMessage.getTime());
						// The running duration is only saved for chunks that are not the last one.
						// On the last chunk, att carries the total straight into
						// insertOtherAudioMessage.
						if (!voiceMessage.getIsLast())
							DatabaseHelper.getHelper().getAttachmentDao().update(att);
					}

					// voice data arrives in chunks that are appended to the file
					byte[] buffer = voiceMessage.getVoiceData().toByteArray();
					RandomAccessFile raf = null;
					try
					{
						raf = new RandomAccessFile(att.getLocalFileName(), "rw");

						// Appends the chunk at the current end of the file. For example, a
						// 4000-byte file with a 1200-byte chunk is grown to 5200 bytes and written
						// from offset 4000. Chunks must therefore arrive in order.
						long pos = raf.length();
						raf.setLength(pos + buffer.length);
						raf.seek(pos);
						raf.write(buffer);
					}
					catch (FileNotFoundException e)
					{
					}
					catch (IOException e)
					{
					}
					finally
					{
						if (raf != null)
						{
							try
							{
								raf.close();
							}
							catch (IOException e)
							{
							}
						}
					}

					// A message row for a voice note exists only once its last chunk has arrived.
					// Before that, only the attachment and the file exist.
					if (voiceMessage.getIsLast())
					{
						msgDao.insertOtherAudioMessage(key, att, senderId, friendId, time,
								unread == 0);
					}
				}
				break;
			case 131075:
			{
				ZHMessageVideo video = (ZHMessageVideo) msgNotify.payload;
				// A video without a URL is not stored at all.
				if (video != null && !StringUtil.isNullOrEmpty(video.getUrl()))
				{
					IMMessage msg = msgDao.insertMessage(key, friendId, senderId,
							131075, null, isGroup, 0, time, null, unread == 0);
					AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();

					byte[] bin = null;
					try
					{
						bin = Base64.decode(video.getThumb(), Base64.DEFAULT);
					}
					catch (Exception e)
					{

					}
					try
					{
						IMAttachment attachment = attachmentDao.insert(msg.getMsg_id(), null,
								video.getUrl(), IMProtocolUtils.buildLocalFileName(senderId, friendId), bin);
						attachment.setSize(video.getSize());
						attachment.setTime(video.getTime());
						attachment.update(attachment);
						attachmentDao.update(attachment);
					}
					catch (Exception e)
					{
						// If the attachment cannot be stored, the message row inserted above is
						// removed, so no video message is left without its attachment.
						msgDao.deleteMessageById(msg.getMsg_id());
						e.printStackTrace();
					}
				}
			}
				break;
			case 131076:
			{
				ZHMessageLbs lbs = (ZHMessageLbs) msgNotify.payload;
				IMMessage msg = msgDao.insertMessage(key, friendId, senderId,
						131076, null, isGroup, 0, time, null, unread == 0);
				DatabaseHelper.getHelper().getAttachmentDao()
						.insert(msg.getMsg_id(), Double.valueOf(lbs.getLat()).doubleValue(),
								Double.valueOf(lbs.getLon()).doubleValue(),
								lbs.getTitle());
			}
				break;
			case 196609:
			{
				ZHMessageFriend friendNotice = (ZHMessageFriend) msgNotify.payload;

				ZHUserVCard vCard = friendNotice.getCard();
				UserDao userDao = DatabaseHelper.getHelper().getUserDao();
				// Unknown users from the card are added with relation -2, and observers of that
				// user's uri are notified.
				if (userDao.getUserById(vCard.getUid()) == null)
				{
					userDao.insertByRelation(vCard, IMUser.RELA_STRANGER);
					Uri uri = IMUri.getUserUri(vCard.getUid());
					DataResolver.getInstance().notifyObservers(uri, null);
				}

				boolean reading = unread == 0;
				// At most one such notice is kept per conversation, user and type. An older one is
				// deleted and replaced by the new one.
				IMMessage previous = msgDao.getMessage(friendId, vCard.getUid(),
						message.getMessageType());
				if (previous != null)
				{
					IMMsgFeed feed = DatabaseHelper.getHelper().getMsgFeedDao()
							.getFeedByUid(friendId);
					if (feed != null)
					{
						// If the feed still has unread messages, the replacement is stored with
						// the same flag as a message in the open chat.
						if (feed.getUnread_msg_count() > 0)
						{
							reading = true;
						}
					}
					msgDao.deleteMessage(previous);
				}

				String title = friendNotice.getTitle();
				// With no description, the text reads "<nickname> joined <app name>".
				String desc = StringUtil.isNullOrEmpty(friendNotice.getDesc())
						? String.format("%s加入了%s", vCard.getNickname(),
								IMService.context.getString(R.string.app_name))
						: friendNotice.getDesc();

				IMMessage msg = msgDao.insertMessage(key, friendId, senderId,
						message.getMessageType(), title, isGroup, 0, time, vCard.getUid(), reading);
				IMAttachment attachment = new IMAttachment();
				attachment.setMsg_id(msg.getMsg_id());
				attachment.setDesc(desc);
				DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);

			}
				break;
			case 196611:
			{
				ZHMessageFriendaddRep reply = (ZHMessageFriendaddRep) msgNotify.payload;

				ZHUserVCard vCard = reply.getCard();
				// The card's user is stored with relation 1 even if already known. The notice is
				// filed under that user's one-to-one conversation, not under friendId.
				DatabaseHelper.getHelper().getUserDao().insertByRelation(vCard, IMUser.RELA_FRIEND);
				Uri uri = IMUri.getUserUri(vCard.getUid());
				DataResolver.getInstance().notifyObservers(uri, null);
				String desc = reply.getDesc();
				if (StringUtil.isNullOrEmpty(desc))
					desc = "我通过了您的好友验证请求，现在我们可以开始聊天对话啦！";
				msgDao.insertMessage(key, vCard.getUid(), vCard.getUid(), 65537,
						desc, false, 0, time, null, unread == 0);

			}
				break;
			case 262148:
			{
				ZHMessageForwardNews news = (ZHMessageForwardNews) msgNotify.payload;
				if (news != null)
				{
					msgDao.insertMessage(key, news, msgNotify.getMessage().getMessageType(), null,
							friendId, senderId, 0, time, isGroup, unread == 0);
				}
			}
				break;
			case 196610:
			{
				ZHMessageFriendadd request = (ZHMessageFriendadd) msgNotify.payload;

				ZHUserVCard vCard = request.getCard();
				UserDao userDao = DatabaseHelper.getHelper().getUserDao();
				if (userDao.getUserById(vCard.getUid()) == null)
				{
					userDao.insertByRelation(vCard, IMUser.RELA_STRANGER);
					Uri uri = IMUri.getUserUri(vCard.getUid());
					DataResolver.getInstance().notifyObservers(uri, null);
				}

				boolean reading = unread == 0;
				// Same replace-the-previous-notice rule as for accepted friend requests.
				IMMessage previous = msgDao.getMessage(friendId, vCard.getUid(),
						message.getMessageType());
				if (previous != null)
				{
					IMMsgFeed feed = DatabaseHelper.getHelper().getMsgFeedDao()
							.getFeedByUid(friendId);
					if (feed != null)
					{
						if (feed.getUnread_msg_count() > 0)
						{
							reading = true;
						}
					}
					msgDao.deleteMessage(previous);
				}

				String reason = request.getDesc();
				if (StringUtil.isNullOrEmpty(reason))
					reason = String.format("%s：请求加你为好友", vCard.getNickname());
				else
					reason = String.format("%s：%s", vCard.getNickname(), reason);

				msgDao.insertMessage(key, friendId, senderId, message.getMessageType(), reason,
						request.getFooter(), isGroup, 0, time, vCard.getUid(), reading);
			}
				break;
			case 262145:
			case 327683:
			{
				ZHMessageNews news = (ZHMessageNews) msgNotify.payload;
				if (news != null)
				{
					msgDao.insertMessage(key, news, null, friendId, senderId, 0, time,
							isGroup, unread == 0, message.getMessageType());
				}
			}
				break;
			case 262147:
			{
				ZHMessageMultiNews news = (ZHMessageMultiNews) msgNotify.payload;
				if (news != null)
				{
					msgDao.insertMessage(key, news, null, friendId, senderId, 0, time,
							isGroup, unread == 0);
				}
			}
				break;
			case 196614:
			{
				ZHMessageGroupAuth auth = (ZHMessageGroupAuth) msgNotify.payload;
				ZHUserVCard vCard = auth.getApplyUser();
				UserDao userDao = DatabaseHelper.getHelper().getUserDao();
				if (userDao.getUserById(vCard.getUid()) == null)
				{
					userDao.insertByRelation(vCard, IMUser.RELA_STRANGER);
					Uri uri = IMUri.getUserUri(vCard.getUid());
					DataResolver.getInstance().notifyObservers(uri, null);
				}

				IMMessage msg = new IMMessage();
				msg.setSender_id(auth.getApplyUser().getUid());
				msg.setMsg_body(auth.getDesc());
				msg.setOutgoing(false);
				msg.setGroup_msg(false);
				msg.setMsg_type(message.getMessageType());
				msg.setFriend_id(friendId);

				IMMessage inserted = msgDao.insertMessage(key, msg, time, unread == 0);

				if (message.hasMsgProperty())
				{
					inserted.setZHProperty(message.getMsgProperty());
				}

				IMAttachment attachment = new IMAttachment();
				attachment.setMsg_id(inserted.getMsg_id());
				attachment.setFrom(auth.getApplyUser().getNickname());
				// The hashcode field of this attachment holds the group name.
				attachment.setHashcode(auth.getGroupName());
				attachment.setRemote_url(auth.getApplyUser().getAvatarUrl());
				attachment.setJoinGroupReason(auth.getReason());
				attachment.setGroupAuthGid(auth.getGroupId());
				attachment.setGroupAuthInviterId(auth.getInviterId());
				DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
			}
				break;
			case 196615:
			{
				ZHMessageOperation operation = (ZHMessageOperation) msgNotify.payload;
				ZHUserVCardLite vCard = operation.getUser();
				UserDao userDao = DatabaseHelper.getHelper().getUserDao();
				// Users with a uid of 0 or less are never added to the user table.
				if ((userDao.getUserById(vCard.getUid()) == null) && (vCard.getUid() > 0))
				{
					userDao.insertByRelation(vCard, IMUser.RELA_STRANGER);
					Uri uri = IMUri.getUserUri(vCard.getUid());
					DataResolver.getInstance().notifyObservers(uri, null);
				}

				IMMessage msg = new IMMessage();
				msg.setSender_id(operation.getUser().getUid());
				msg.setMsg_body(operation.getTitle());
				msg.setOutgoing(false);
				msg.setGroup_msg(false);
				msg.setMsg_type(message.getMessageType());
				msg.setFriend_id(friendId);

				IMMessage inserted = msgDao.insertMessage(key, msg, time, unread == 0);

				if (message.hasMsgProperty())
				{
					inserted.setZHProperty(message.getMsgProperty());
				}

				IMAttachment attachment = new IMAttachment();
				attachment.setMsg_id(inserted.getMsg_id());
				attachment.setFrom(operation.getUser().getNickname());
				attachment.setRemote_url(operation.getUser().getAvatarUrl());
				attachment.setDesc(operation.getUser().getTitle());
				attachment.setBlock(0);
				DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
			}
				break;
			case 65538:
			{
				ZHMessageVcard vcardMessage = (ZHMessageVcard) msgNotify.payload;
				if (vcardMessage != null)
				{
					ZHUserVCard vCard = vcardMessage.getCard();
					UserDao userDao = DatabaseHelper.getHelper().getUserDao();
					if (userDao.getUserById(vCard.getUid()) == null)
					{
						userDao.insertByRelation(vCard, IMUser.RELA_STRANGER);
						Uri uri = IMUri.getUserUri(vCard.getUid());
						DataResolver.getInstance().notifyObservers(uri, null);
					}
					// The sender is looked up for the recommendation text. An unknown sender gives
					// an empty name.
					IMUser user = userDao.getUserById(senderId);

					msgDao.insertMessage(
							key,
							friendId,
							senderId,
							65538,
							String.format("%s向你推荐了%s", user != null ? user.getNickname() : "",
									vCard.getNickname()), isGroup, 0, time, vCard.getUid(),
							unread == 0);
				}
			}
				break;

			case 327681:
			{
				ZHMessageBlogCommon blog = (ZHMessageBlogCommon) msgNotify.payload;
				IMMessage msg = new IMMessage();
				msg.setFriend_id(friendId);
				msg.setSender_id(senderId);
				msg.setOutgoing(false);
				msg.setState(IMMessage.MSG_STATE_FINISHED);
				msg.setGroup_msg(isGroup);
				msg.setTimestamp(time);
				msg.setReaded(false);
				msg.setMsg_type(327681);
				IMAttachment attachment = new IMAttachment();
				attachment.setDesc(blog.getContent());
				DatabaseHelper.getHelper().getMsgDao()
						.insertMessage(key, msg, msg.getTimestamp(), unread == 0);
				attachment.setMsg_id(msg.getMsg_id());
				DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
			}
				break;
			case 327682:
			{
				ZHMessageBlogCountHint hint = (ZHMessageBlogCountHint) msgNotify.payload;
				// A blog count hint only updates the feed count; no message row is created.
				DatabaseHelper.getHelper().getMsgFeedDao()
						.insert(friendId, hint.getCount(), time, unread == 0);
			}
				break;
			case 327685:
			{
				ZHMessageForwardNews news = (ZHMessageForwardNews) msgNotify.payload;
				if (news != null)
				{
					msgDao.insertMessage(key, news, msgNotify.getMessage().getMessageType(), null,
							friendId, senderId, 0, time, isGroup, unread == 0);
				}
			}
				break;
			case 327684:
			{
				ZHMessageTribeFeed feed = (ZHMessageTribeFeed) msgNotify.payload;
				String content = feed.getContent() == null ? "" : feed.getContent();
				AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
				// A tribe feed posted by the current user gets the same read flag as one in the
				// open chat, wherever it arrives.
				IMMessage inserted = msgDao.insertMessage(key, friendId, senderId,
						327684, content, isGroup, 0, time, null,
						unread == 0
								|| AppPreference.getInstance().getUserId() == senderId);
				IMAttachment attachment = new IMAttachment();
				attachment.setRemote_url(feed.getResURI());
				attachment.setMsg_id(inserted.getMsg_id());
				attachmentDao.insert(attachment);
			}
				break;
			default:
			{
				// Unknown message types are kept as a text hint, so they still appear in the
				// conversation.
				msgDao.insertMessage(key, friendId, senderId, 65537,
						IMService.context.getString(R.string.msg_notsupport_hint), isGroup,
						0, time, null, unread == 0);
			}
		}

	}

	/**
	 * Whether the given name is a single file name without any directory part.
	 */
	private static boolean isPlainFileName(String name)
	{
		return new File(name).getName().equals(name);
	}

	private void handleBulletinChanged(ZHGroupBulletinNotification bulletin)
	{
		if (bulletin != null)
		{
			GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
			IMGroup group = groupDao.getGroupById(bulletin.getGroupId());
			if (group != null)
			{
				groupDao.updateGroup(bulletin);
			}
		}
	}

	private void handleMemberChange(ZHGroupMemberChangeNotification change)
	{
		if (change != null)
		{
			GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
			IMGroup group = groupDao.getGroupById(change.getGroupId());

			MessageDao msgDao = DatabaseHelper.getHelper().getMsgDao();
			// Stays -1 when the notification carries no timestamp.
			long timestamp = -1;
			if (change.hasTimestamp())
			{
				timestamp = change.getTimestamp() * 1000L;
			}

			if (group != null)
			{
				// Membership changes drop the group's cached avatar image and notify observers of
				// its avatar uri.
				ImageWorkFactory.getImageWorker().removeCache(group.getAvatar_url());
				Uri uri = IMUri.getAvatarUri(group.getGroup_id());
				DataResolver.getInstance().notifyObservers(uri, null);

				groupDao.changeGroupMember(change.getAddedList(), change.getRemovedList(),
						change.getGroupId());

				msgDao.insertGroupMembersJoinedMessage(change.getAddedList(),
						change.getAddedReasonsList(), change.getGroupId(), change.getOpid(),
						timestamp);
				msgDao.insertGroupMembersLeavedMessage(change.getRemovedList(), change.getGroupId(),
						change.getOpid(), timestamp);
			}
			else
			{
				// For a group not stored locally, only the joined notice is recorded. No
				// membership change and no leave notice are written.
				msgDao.insertGroupMembersJoinedMessage(change.getAddedList(),
						change.getAddedReasonsList(), change.getGroupId(), change.getOpid(),
						timestamp);
			}
		}
	}

	private void handleProChanged(ZHGroupProChangedNotification change)
	{
		long timestamp = -1;
		if (change.hasTimestamp())
		{
			timestamp = change.getTimestamp() * 1000L;
		}

		if (change.hasName())
		{
			String name = change.getName();
			// Renames made by the current user produce no notice.
			if (change.getOpid() != AppPreference.getInstance().getUserId())
			{
				// 自己修改的不要插入改名消息
				DatabaseHelper
						.getHelper()
						.getMsgDao()
						.insertChangeGroupNameMessage(change.getGroupId(), name, change.getOpid(),
								timestamp);
			}
		}
		if (change.hasProfile())
		{
			// Profile changes made by the current user produce no notice either.
			if (change.getOpid() != AppPreference.getInstance().getUserId())
			{
				DatabaseHelper
						.getHelper()
						.getMsgDao()
						.insertChangeProfileMessage(change.getGroupId(), change.getOpid(),
								timestamp);
			}
		}
		// The group row is updated whoever made the change.
		GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
		groupDao.updateGroup(change);
	}

	private void handleMemberCrcCheck(ZHGroupMemberCRCCheck change)
	{
		GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
		String hashCode = groupDao.groupMembersHashCode(change.getGroupId());
		String crc = change.getMembersHashCode();
		// A missing hash on either side counts as a mismatch and triggers a refresh of the group.
		if (crc == null || hashCode == null || !crc.equals(hashCode))
		{
			// 刷新
			service.getGroupManager().refreshGroup(null, null, change.getGroupId());
		}
	}

	private void handleKickoff(ZHGroupKickoffNotify kickoff)
	{
		if (kickoff != null)
		{
			GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
			// Membership is cleared before the kick-off notice is inserted.
			groupDao.setIsGroupMember(false, kickoff.getGroupId());
			long timestamp = -1;
			if (kickoff.hasTimestamp())
			{
				timestamp = kickoff.getTimestamp() * 1000L;
			}
			DatabaseHelper
					.getHelper()
					.getMsgDao()
					.insertPromotionMessage(null, kickoff.getGroupId(), kickoff.getReason(), true,
							timestamp);
		}
	}

	private void handleTribeChanged(ZHGroupTribeChangedNotification change)
	{
		if (change != null)
		{
			GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
			groupDao.changeGroupTribes(change.getRelatedTribesList(), change.getGroupId());

			long timestamp = -1;
			if (change.hasTimestamp())
			{
				timestamp = change.getTimestamp() * 1000L;
			}
			DatabaseHelper
					.getHelper()
					.getMsgDao()
					.insertGroupTribesChangedMessage(change.getRelatedTribesList(),
							change.getRemovedTribesList(), change.getGroupId(), timestamp);
		}
	}

	private void handleUnreadCount(ZHEventUnreadCount change)
	{
		// Type 1 and unknown types are ignored.
		switch (change.getType())
		{
			case 0:
				UserPreference.getInstance().setTotalUnreadCount(change.getCount());
				break;
			case 2:
				UserPreference.getInstance().setAcquaintanceUnreadCount(change.getCount());
				break;
			case 3:
				UserPreference.getInstance().setTributeUnreadCount(change.getCount());
				break;
			case 4:
				UserPreference.getInstance().setVisitorUnreadCount(change.getCount());
				break;
			case 5:
				UserPreference.getInstance().setLatestAccessor(change.getLatestAccessor());
				UserPreference.getInstance().setFavorUnreadCount(change.getCount());
				break;
			case 6:
				// Records the local time at which the homepage count arrived, not a server time.
				UserPreference.getInstance().setHomepageUpdateTime(new Date().getTime());
				UserPreference.getInstance().setHomepageUnreadCount(change.getCount());
				break;
			default:
				break;
		}
	}

	private final static String TAG = "basetran";

}
