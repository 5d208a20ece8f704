/* Part of the server stand-in (see StubServer): the IM server. m_user/login.imapi (over TLS only) logs a
 * user of Users in and gives a token; proxyservice answers the app's transaction frames (the framing of
 * com.dratera.improtocol.transaction.IMDispatcher) and relays messages: what is sent to a user or a
 * group waits in the user's queue and goes out as pushes with the reply to the user's next fetch. Groups and
 * public accounts are made on the server side (no request of the app makes them). */
package stub.server;

import com.dratera.improtocol.proto.ZHMessageFriendaddProto.ZHMessageFriendadd;
import com.dratera.improtocol.proto.ZHMessageFriendaddRepProto.ZHMessageFriendaddRep;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHPBUserVCardProto.ZHPBUserVCard;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.ZHUserVCardProto.ZHUserVCard;
import com.dratera.improtocol.proto.common.ZHStatusProto.ZHStatus;
import com.dratera.improtocol.proto.friend.ZHAcceptFriendshipRequestProto.ZHAcceptFriendshipRequest;
import com.dratera.improtocol.proto.friend.ZHAddContactRequestProto.ZHAddContactRequest;
import com.dratera.improtocol.proto.friend.ZHBlockUserRequestProto.ZHBlockUserRequest;
import com.dratera.improtocol.proto.friend.ZHDeleteContactRequestProto.ZHDeleteContactRequest;
import com.dratera.improtocol.proto.friend.ZHGetBlockListResponseProto.ZHGetBlockListResponse;
import com.dratera.improtocol.proto.friend.ZHGetContactListResponseProto.ZHGetContactListResponse;
import com.dratera.improtocol.proto.friend.ZHGetPublicOPListResponseProto.ZHGetPublicOPListResponse;
import com.dratera.improtocol.proto.friend.ZHUnblockUserRequestProto.ZHUnblockUserRequest;
import com.dratera.improtocol.proto.group.ZHCheckGroupListResponseProto.ZHCheckGroupListResponse;
import com.dratera.improtocol.proto.group.ZHGroupPropertyProto.ZHGroupProperty;
import com.dratera.improtocol.proto.message.ZHSendMessageRequestProto.ZHSendMessageRequest;
import com.dratera.improtocol.proto.message.ZHSendMessageResponseProto.ZHSendMessageResponse;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardRequestProto.ZHGetUserVcardRequest;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardResponseProto.ZHGetUserVcardResponse;
import com.dratera.improtocol.proto.offline.ZHInviteFriendRequestProto.ZHInviteFriendRequest;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.proto.pub.ZHPublic;
import com.google.protobuf.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ImApi {
    /** Codes of refused transactions, as the app reads them. */
    static final int KICKED = 2001, BLOCKED = 206, NOT_CONTACT = 208, NOT_MEMBER = 207, NO_USER = 404;

    /** A group kept by the server. */
    public static final class Group {
        public final long id;
        public String name;
        public String profile = "";
        public final long owner;
        public final List<Long> members = new ArrayList<>();

        Group(long id, String name, long owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    private static final Map<Long, Set<Long>> contacts = new HashMap<>();
    private static final Map<Long, Set<Long>> blocks = new HashMap<>();
    /** Friend requests waiting: requested user -> users who asked. */
    private static final Map<Long, Set<Long>> requests = new HashMap<>();
    private static final Map<Long, Group> groups = new LinkedHashMap<>();
    /** Public accounts and their menus. */
    private static final Map<Long, ZHPublic.ZHPublicOPMenu> publicOPs = new LinkedHashMap<>();
    private static final Map<Long, List<byte[]>> pushes = new HashMap<>();
    private static long nextGroupId = 50001;

    private ImApi() {
    }

    static void register(StubServer s) {
        s.json("m_user/login.imapi", ImApi::login);
        s.raw("proxyservice", ImApi::proxy);
    }

    private static Object login(StubServer.Request req) throws Exception {
        if (!req.tls) {
            throw new StubServer.ApiError(404, "no such api: " + req.path);
        }
        Users.User u = Users.byAccount(req.get("account") == null ? "" : req.get("account"));
        if (u == null || u.password == null || !u.password.equals(req.get("password"))) {
            throw new StubServer.ApiError(101, "用户名或密码错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", u.id);
        data.put("token", Users.newToken(u));
        data.put("nickname", u.nickname);
        return data;
    }

    private static byte[] proxy(StubServer.Request req) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(req.body));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Set<Long> users = new LinkedHashSet<>();
        while (in.available() > 0) {
            int type = in.readShort() & 0xffff;
            int id = in.readInt();
            long userId = in.readLong();
            in.readInt();
            String token = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            Users.User u = Users.byId(userId);
            if (u == null || u.token == null || !u.token.equals(token)) {
                frame(out, type, id, userId, KICKED, "session expired", null);
                continue;
            }
            // what waits for the user goes out with the reply to a fetch (0xFF01) or poll (0xFF02)
            if (type == 0xFF01 || type == 0xFF02) {
                users.add(userId);
            }
            synchronized (ImApi.class) {
                try {
                    frame(out, type, id, userId, 0, "", answer(type, u.id, body));
                } catch (StubServer.ApiError e) {
                    frame(out, type, id, userId, e.code, e.getMessage(), null);
                } catch (Exception e) {
                    frame(out, type, id, userId, 400, "bad request: " + e, null);
                }
            }
        }
        synchronized (ImApi.class) {
            for (long user : users) {
                List<byte[]> waiting = pushes.remove(user);
                if (waiting != null) {
                    for (byte[] push : waiting) {
                        out.write(push);
                    }
                }
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static Message answer(int type, long me, byte[] body) throws Exception {
        switch (type) {
            case 0x0101: {
                ZHMessage m = stamp(ZHSendMessageRequest.parseFrom(body).getMessage(), me);
                if (set(blocks, m.getTo()).contains(me)) {
                    throw new StubServer.ApiError(BLOCKED, "blocked");
                }
                if (!set(contacts, me).contains(m.getTo())) {
                    throw new StubServer.ApiError(NOT_CONTACT, "not a contact");
                }
                push(m.getTo(), 1025, m);
                return ZHSendMessageResponse.newBuilder().setMessageId(m.getMessageId()).setTimestamp(m.getTimestamp()).build();
            }
            case 0x0201: {
                ZHMessage m = stamp(ZHSendMessageRequest.parseFrom(body).getMessage(), me);
                Group g = groups.get(m.getTo());
                if (g == null || !g.members.contains(me)) {
                    throw new StubServer.ApiError(NOT_MEMBER, "not a member of the group");
                }
                for (long member : g.members) {
                    if (member != me) {
                        push(member, 546, m);
                    }
                }
                return ZHSendMessageResponse.newBuilder().setMessageId(m.getMessageId()).setTimestamp(m.getTimestamp()).build();
            }
            case 1281: {
                ZHGetContactListResponse.Builder b = ZHGetContactListResponse.newBuilder();
                for (long id : set(contacts, me)) {
                    if (!publicOPs.containsKey(id)) b.addUserVcardLites(lite(id, 1));
                }
                return b.build();
            }
            case 1287: {
                ZHGetPublicOPListResponse.Builder b = ZHGetPublicOPListResponse.newBuilder();
                for (long id : set(contacts, me)) {
                    if (publicOPs.containsKey(id)) b.addUserVcardLites(lite(id, 1).toBuilder().setUserType(99));
                }
                return b.build();
            }
            case 1286: {
                ZHGetBlockListResponse.Builder b = ZHGetBlockListResponse.newBuilder();
                for (long id : set(blocks, me)) b.addUserVcardLites(lite(id, 2));
                return b.build();
            }
            case 1282: {
                ZHAddContactRequest r = ZHAddContactRequest.parseFrom(body);
                user(r.getUserId());
                set(requests, r.getUserId()).add(me);
                push(r.getUserId(), 1025, message(me, r.getUserId(), 196610,
                        ZHMessageFriendadd.newBuilder().setCard(card(me)).setDesc(r.getMessage()).build()));
                return ok();
            }
            case 1283: {
                long other = ZHAcceptFriendshipRequest.parseFrom(body).getUserId();
                if (!set(requests, me).remove(other)) {
                    throw new StubServer.ApiError(404, "no such request");
                }
                befriend(me, other);
                push(other, 1025, message(me, other, 196611, ZHMessageFriendaddRep.newBuilder().setCard(card(me)).build()));
                return ok();
            }
            case 1284: {
                long other = ZHDeleteContactRequest.parseFrom(body).getUserId();
                set(contacts, me).remove(other);
                set(contacts, other).remove(me);
                return ok();
            }
            case 1288:
                set(blocks, me).addAll(ZHBlockUserRequest.parseFrom(body).getUserIdsList());
                return ok();
            case 1289:
                set(blocks, me).removeAll(ZHUnblockUserRequest.parseFrom(body).getUserIdsList());
                return ok();
            case 1290: {
                long op = ZHAddContactRequest.parseFrom(body).getUserId();
                if (!publicOPs.containsKey(op)) {
                    throw new StubServer.ApiError(NO_USER, "no such public account");
                }
                set(contacts, me).add(op);
                return ZHPublic.ZHFollowPublicOPResponse.newBuilder().setMenu(publicOPs.get(op)).build();
            }
            case 1291: {
                ZHPublic.ZHClickPublicOPMenuRequest r = ZHPublic.ZHClickPublicOPMenuRequest.parseFrom(body);
                if (!publicOPs.containsKey(r.getPublicOPId())) {
                    throw new StubServer.ApiError(NO_USER, "no such public account");
                }
                return ZHStatus.newBuilder().setStatusCode(0).setDescription(r.getMenuId()).build();
            }
            case 1292: {
                ZHPublic.ZHGetPublicOPMenuResponse.Builder b = ZHPublic.ZHGetPublicOPMenuResponse.newBuilder();
                for (long id : set(contacts, me)) {
                    if (publicOPs.containsKey(id)) b.addMenus(publicOPs.get(id));
                }
                return b.build();
            }
            case 1304: {
                ZHCheckGroupListResponse.Builder b = ZHCheckGroupListResponse.newBuilder();
                for (Group g : groups.values()) {
                    if (g.members.contains(me)) b.addGroupIds(g.id).addGroups(property(g));
                }
                return b.build();
            }
            case 1028:
                return ZHGetUserVcardResponse.newBuilder().setCard(card(ZHGetUserVcardRequest.parseFrom(body).getUserId())).build();
            case 1032:
                return ContactsApi.invite(ZHInviteFriendRequest.parseFrom(body));
            case 0xFF01:
            case 0xFF02:
                return ok();
            default:
                throw new StubServer.ApiError(400, "unknown transaction " + type);
        }
    }

    // ---- server-side operations (what other clients or the admin do) ----

    public static synchronized void befriend(long a, long b) {
        set(contacts, a).add(b);
        set(contacts, b).add(a);
    }

    public static synchronized void block(long user, long blocked) {
        set(blocks, user).add(blocked);
    }

    public static synchronized Group createGroup(String name, long owner, long... members) {
        Group g = new Group(nextGroupId++, name, owner);
        g.members.add(owner);
        for (long m : members) g.members.add(m);
        groups.put(g.id, g);
        return g;
    }

    public static synchronized Group group(long id) {
        return groups.get(id);
    }

    public static synchronized void addPublicOP(long uid, ZHPublic.ZHPublicOPMenu menu) {
        publicOPs.put(uid, menu.toBuilder().setPublicOPId(uid).build());
    }

    /** Queues a push (e.g. a group event) for every member of the group. */
    public static synchronized void pushToGroup(long groupId, int type, Message body) {
        for (long m : groups.get(groupId).members) push(m, type, body);
    }

    public static synchronized void push(long userId, int type, Message body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            frame(new DataOutputStream(bytes), type, 0, userId, 0, "", body);
            pushes.computeIfAbsent(userId, k -> new ArrayList<>()).add(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages waiting for the user until the user's next fetch. */
    public static synchronized List<ZHMessage> waiting(long userId) {
        List<ZHMessage> list = new ArrayList<>();
        for (byte[] push : pushes.getOrDefault(userId, new ArrayList<>())) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(push));
                int type = in.readShort() & 0xffff;
                in.readInt();
                in.readLong();
                in.readInt();
                in.readUTF();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (type == 1025 || type == 546) list.add(ZHMessage.parseFrom(body));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    public static ZHUserVCardLite lite(long id, int relation) throws StubServer.ApiError {
        Users.User u = user(id);
        return ZHUserVCardLite.newBuilder().setUid(u.id).setNickname(u.nickname).setNicknameSpell(ContactsApi.initial(u.nickname))
                .setRelation(relation).build();
    }

    public static ZHGroupProperty property(Group g) throws StubServer.ApiError {
        ZHGroupProperty.Builder b = ZHGroupProperty.newBuilder().setGroupId(g.id).setName(g.name)
                .setOwner(g.owner).setProfile(g.profile);
        for (long m : g.members) b.addMembers(lite(m, 0));
        return b.build();
    }

    private static ZHUserVCard card(long id) throws StubServer.ApiError {
        Users.User u = user(id);
        return ZHUserVCard.newBuilder().setUid(u.id).setNickname(u.nickname).setNicknameSpell(ContactsApi.initial(u.nickname))
                .setTitle(u.title == null ? "" : u.title).setAvatarUrl(u.avatarUrl == null ? "" : u.avatarUrl).build();
    }

    private static Users.User user(long id) throws StubServer.ApiError {
        Users.User u = Users.byId(id);
        if (u == null) {
            throw new StubServer.ApiError(NO_USER, "no such user");
        }
        return u;
    }

    /** The server's id and time replace the sender's; the sender is the session's user. */
    private static ZHMessage stamp(ZHMessage m, long me) {
        return m.toBuilder().setFrom(me).setMessageId(UUID.randomUUID().toString())
                .setTimestamp(System.currentTimeMillis() / 1000L).build();
    }

    private static ZHMessage message(long from, long to, int type, Message payload) {
        return stamp(ZHMessage.newBuilder().setTo(to).setMessageType(type).setBody(payload.toByteString()).build(), from);
    }

    private static ZHStatus ok() {
        return ZHStatus.newBuilder().setStatusCode(0).build();
    }

    private static Set<Long> set(Map<Long, Set<Long>> map, long key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static void frame(DataOutputStream out, int type, int id, long userId, int code, String text, Message body)
            throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        out.writeShort(type);
        out.writeInt(id);
        out.writeLong(userId);
        out.writeInt(code);
        out.writeUTF(text);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
