/* Part of the server stand-in (see StubServer): the registered users, shared by the account API
 * (m_user/register ...) and the IM API (login.imapi, proxyservice). */
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Users {

    public static final class User {
        public final long id;
        public final String account;
        public String password;
        public String token;
        public String nickname;
        /** profile fields (account API): 0 male, 1 female, 2 not given */
        public int gender = 2;
        public String title, signature, mobile, email, avatarUrl;
        public long provinceId, cityId;

        User(long id, String account, String password, String nickname) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.nickname = nickname;
        }
    }

    private static final Map<Long, User> byId = new LinkedHashMap<>();
    private static long nextId = 10001;

    private Users() {
    }

    /** Registers a new account; null when the account exists. */
    public static synchronized User add(String account, String password, String nickname) {
        if (byAccount(account) != null) {
            return null;
        }
        User u = new User(nextId++, account, password, nickname == null ? account : nickname);
        byId.put(u.id, u);
        return u;
    }

    /** Registers an account under an id of a range of its own (public accounts). */
    static synchronized User add(long id, String account, String nickname) {
        User u = new User(id, account, null, nickname);
        byId.put(u.id, u);
        return u;
    }

    public static synchronized User byAccount(String account) {
        for (User u : byId.values()) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    public static synchronized User byId(long id) {
        return byId.get(id);
    }

    public static synchronized User byToken(String token) {
        for (User u : byId.values()) {
            if (token != null && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** A new token for a login; the previous one stops working. */
    public static synchronized String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    public static synchronized List<User> all() {
        return new ArrayList<>(byId.values());
    }
}
