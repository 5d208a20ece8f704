/* Part of the server stand-in (see StubServer): the contact side of the IM server that ImApi's
 * transactions call on: phone-number invitations (an unregistered number is sent an SMS in the
 * inviter's name, kept here), public accounts (ids of their own range) and the initial letter of
 * a nickname that contact lists group by. */
package stub.server;

import com.dratera.improtocol.proto.ZHPBUserVCardProto.ZHPBUserVCard;
import com.dratera.improtocol.proto.offline.ZHInviteFriendRequestProto.ZHInviteFriendRequest;
import com.dratera.improtocol.proto.offline.ZHInviteFriendResponseProto.ZHInviteFriendResponse;
import com.dratera.improtocol.proto.pub.ZHPublic;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactsApi {
    /** The first id of public accounts. */
    static final long PUBLIC_OP_IDS = 7926335344172072960L;

    /** SMS invitations sent: phone number -> nicknames of the inviters. */
    private static final Map<String, List<String>> smsInvites = new HashMap<>();
    private static long nextPublicId = PUBLIC_OP_IDS + 1;

    private ContactsApi() {
    }

    /** A registered number answers with its user's card; any other number is sent an invitation. */
    static synchronized ZHInviteFriendResponse invite(ZHInviteFriendRequest r) {
        Users.User u = Users.byAccount(r.getPhoneNumber());
        if (u != null) {
            return ZHInviteFriendResponse.newBuilder().setVcard(ZHPBUserVCard.newBuilder().setUid(u.id)
                    .setNickname(u.nickname).setNicknameSpell(initial(u.nickname))).build();
        }
        // No SMS is sent: the inviter's nickname is only recorded for smsInvites to return, and
        // the reply carries no card.
        smsInvites.computeIfAbsent(r.getPhoneNumber(), k -> new ArrayList<>()).add(r.getNickname());
        return ZHInviteFriendResponse.getDefaultInstance();
    }

    public static synchronized List<String> smsInvites(String phone) {
        List<String> sent = smsInvites.get(phone);
        return sent == null ? new ArrayList<String>() : new ArrayList<>(sent);
    }

    /** Makes a public account with its menu. */
    public static synchronized Users.User addPublicOP(String name, ZHPublic.ZHPublicOPMenu menu) {
        long id = nextPublicId++;
        Users.User u = Users.add(id, "public" + id, name);
        ImApi.addPublicOP(u.id, menu);
        return u;
    }

    /** The upper-case initial of a nickname (of its pinyin for a Chinese character), "#" for others. */
    static String initial(String nickname) {
        if (nickname == null || nickname.isEmpty()) {
            return "#";
        }
        char c = nickname.charAt(0);
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        // A character with several readings takes the first one listed, so its initial may differ
        // from the reading meant.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        return pinyin == null || pinyin.length == 0 ? "#" : pinyin[0].substring(0, 1).toUpperCase();
    }
}
