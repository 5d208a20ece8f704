/* Part of the server stand-in (see StubServer): accounts (check-exist, register), the user's
 * profile, feedback, crash reports, file uploads in blocks and the update check. Users are shared
 * with the IM login (Users); a request's user is the one whose token it sends as access_token. */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi {
    static final int EXISTS = 5001, KICKED = 2001, BAD_PARAM = 400;

    /** What the app sent: feedback, crash reports (kept in order). */
    public static final List<Map<String, String>> opinions = new ArrayList<>();
    public static final List<String> crashes = new ArrayList<>();
    /** Uploads being assembled (hash code -> blocks) and the finished files (url -> bytes), which are served. */
    private static final Map<String, byte[][]> uploading = new HashMap<>();
    public static final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Releases of the app that can be offered by the update check (version code -> release). */
    public static final Map<Integer, Map<String, Object>> releases = new LinkedHashMap<>();
    /** Verification codes sent (as a text message would) to phones: phone -> code. */
    public static final Map<String, String> codes = new HashMap<>();
    /** Regions: parent id -> its children (0: the provinces). */
    private static final Map<Long, List<Map<String, Object>>> regions = new HashMap<>();
    /** Select lists of the profile, by key. */
    private static final Map<String, List<Map<String, Object>>> selectLists = new HashMap<>();
    private static StubServer server;

    static {
        region(0, 11, "北京");
        region(0, 31, "上海");
        region(0, 44, "广东");
        region(11, 1101, "北京市");
        region(31, 3101, "上海市");
        region(44, 4401, "广州");
        region(44, 4403, "深圳");
        List<Map<String, Object>> jobs = new ArrayList<>();
        jobs.add(idTitle(1, "在校学生"));
        jobs.add(idTitle(2, "在职"));
        jobs.add(idTitle(3, "待业"));
        selectLists.put("job_status", jobs);
    }

    private AccountApi() {
    }

    static void register(StubServer s) {
        server = s;
        s.json("m_user/check_exist.json", AccountApi::checkExist);
        s.json("m_user/register.json", AccountApi::register);
        s.json("m_user/send_code.json", r -> {
            if (Users.byAccount(r.get("phone") == null ? "" : r.get("phone")) == null)
                throw new StubServer.ApiError(404, "该账号未注册");
            synchronized (codes) {
                // No text message goes out: the code, from 100000 to 999999, is only kept in
                // codes, where a test can read it.
                codes.put(r.get("phone"), String.valueOf(100000 + new java.util.Random().nextInt(900000)));
            }
            return null;
        });
        s.json("m_user/reset_password.json", r -> {
            Users.User u = Users.byAccount(r.get("phone") == null ? "" : r.get("phone"));
            String code;
            synchronized (codes) {
                code = codes.get(r.get("phone"));
            }
            if (u == null || code == null || !code.equals(r.get("code")))
                throw new StubServer.ApiError(BAD_PARAM, "验证码错误");
            if (r.get("pwd") == null || r.get("pwd").isEmpty()) throw new StubServer.ApiError(BAD_PARAM, "密码不能为空");
            synchronized (Users.class) {
                u.password = r.get("pwd");
                // Clearing the token makes me refuse the old session as kicked once the password
                // is reset.
                u.token = null;
            }
            synchronized (codes) {
                codes.remove(r.get("phone"));
            }
            return null;
        });
        s.json("m_user/detail.json", r -> detail(Users.byId(parseLong(r.get("uid")))));
        s.json("m_user/update.json", AccountApi::update);
        s.json("m_user/update_contact.json", r -> {
            Users.User u = me(r);
            synchronized (Users.class) {
                if (r.get("mobile") != null) u.mobile = r.get("mobile");
                if (r.get("email") != null) u.email = r.get("email");
            }
            return detail(u);
        });
        s.json("m_user/update_avatar.json", r -> {
            Users.User u = me(r);
            byte[] img = r.files.get("avatar");
            if (img == null || img.length == 0) throw new StubServer.ApiError(BAD_PARAM, "no image");
            u.avatarUrl = store("avatar_" + u.id + "_" + System.nanoTime(), img);
            return detail(u);
        });
        s.json("m_other/select_lists.json", r -> {
            List<Map<String, Object>> l = selectLists.get(r.get("key"));
            if (l == null) throw new StubServer.ApiError(BAD_PARAM, "no such list");
            return l;
        });
        s.json("m_other/province_city.json", r -> {
            List<Map<String, Object>> l = regions.get(parseLong(r.get("parent_id")));
            return l == null ? new ArrayList<>() : l;
        });
        s.json("m_other/opinion.json", r -> {
            Users.User u = me(r);
            if (r.get("opinion") == null || r.get("opinion").trim().isEmpty())
                throw new StubServer.ApiError(BAD_PARAM, "empty opinion");
            Map<String, String> o = new LinkedHashMap<>();
            o.put("uid", String.valueOf(u.id));
            o.put("opinion", r.get("opinion"));
            o.put("contact", r.get("contact"));
            synchronized (opinions) {
                opinions.add(o);
            }
            return null;
        });
        s.json("m_other/catch_exception.json", r -> {
            if (r.get("excep") == null) throw new StubServer.ApiError(BAD_PARAM, "no report");
            synchronized (crashes) {
                crashes.add(r.get("excep"));
            }
            return null;
        });
        s.json("m_other/upload.json", AccountApi::upload);
        // Offers the release with the highest version code above vc among those put in releases;
        // with none there, the answer is null and no update is offered.
        s.json("m_other/checkupgrade_dianxin", r -> {
            int vc = (int) parseLong(r.get("vc"));
            Map<String, Object> best = null;
            synchronized (releases) {
                for (Map.Entry<Integer, Map<String, Object>> e : releases.entrySet()) {
                    if (e.getKey() > vc && (best == null || e.getKey() > (Integer) best.get("version_code"))) {
                        best = e.getValue();
                    }
                }
            }
            return best;
        });
    }

    private static Object checkExist(StubServer.Request r) throws StubServer.ApiError {
        String phone = r.get("phone");
        if (phone == null || phone.isEmpty()) throw new StubServer.ApiError(BAD_PARAM, "手机号不能为空");
        if (Users.byAccount(phone) != null) throw new StubServer.ApiError(EXISTS, "该账号已注册");
        return null;
    }

    private static Object register(StubServer.Request r) throws StubServer.ApiError {
        String phone = r.get("phone");
        String pwd = r.get("pwd");
        if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty())
            throw new StubServer.ApiError(BAD_PARAM, "账号和密码不能为空");
        Users.User u = Users.add(phone, pwd, r.get("code") == null || r.get("code").isEmpty() ? null : r.get("code"));
        if (u == null) throw new StubServer.ApiError(EXISTS, "该账号已注册");
        if (r.get("type") != null) u.gender = (int) parseLong(r.get("type"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", String.valueOf(u.id));
        return data;
    }

    private static Object update(StubServer.Request r) throws StubServer.ApiError {
        Users.User u = me(r);
        synchronized (Users.class) {
            if (r.get("nickname") != null) {
                if (r.get("nickname").trim().isEmpty()) throw new StubServer.ApiError(BAD_PARAM, "昵称不能为空");
                u.nickname = r.get("nickname");
            }
            if (r.get("gender") != null) u.gender = (int) parseLong(r.get("gender"));
            if (r.get("title") != null) u.title = r.get("title");
            if (r.get("signature") != null) u.signature = r.get("signature");
            if (r.get("province_id") != null) u.provinceId = parseLong(r.get("province_id"));
            if (r.get("city_id") != null) u.cityId = parseLong(r.get("city_id"));
        }
        return detail(u);
    }

    /** Blocks arrive one a request (cblock of tblocks); the file is stored when all are there. */
    private static Object upload(StubServer.Request r) throws StubServer.ApiError {
        // The caller must hold a valid token, but blocks are pooled by fhashcode alone, and the
        // block count is set by the first request for that hash.
        me(r);
        String hash = r.get("fhashcode");
        int total = (int) parseLong(r.get("tblocks"));
        int cur = (int) parseLong(r.get("cblock"));
        byte[] block = r.files.get("file");
        if (hash == null || block == null || total <= 0 || cur < 0 || cur >= total)
            throw new StubServer.ApiError(BAD_PARAM, "bad block");
        Map<String, Object> res = new LinkedHashMap<>();
        synchronized (uploading) {
            byte[][] blocks = uploading.computeIfAbsent(hash, k -> new byte[total][]);
            blocks[cur] = block;
            for (byte[] b : blocks) {
                if (b == null) {
                    res.put("url", null);
                    return res;
                }
            }
            uploading.remove(hash);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : blocks) all.write(b, 0, b.length);
            String ext = r.get("ext") == null ? "" : "." + r.get("ext");
            res.put("url", store(hash + ext, all.toByteArray()));
        }
        return res;
    }

    private static String store(String name, byte[] bytes) {
        synchronized (files) {
            files.put("files/" + name, bytes);
            server.raw("files/" + name, q -> bytes);
        }
        return "http://www.studyhub.example/files/" + name;
    }

    /** The user of the request's token; a token that is no longer valid is refused as kicked. */
    static Users.User me(StubServer.Request r) throws StubServer.ApiError {
        Users.User u = Users.byToken(r.get("access_token"));
        if (u == null) throw new StubServer.ApiError(KICKED, "您的账号已在其他地方登录");
        return u;
    }

    private static Map<String, Object> detail(Users.User u) throws StubServer.ApiError {
        if (u == null) throw new StubServer.ApiError(404, "no such user");
        Map<String, Object> d = new LinkedHashMap<>();
        synchronized (Users.class) {
            d.put("uid", u.id);
            d.put("nickname", u.nickname);
            d.put("avatar_url", u.avatarUrl);
            d.put("gender", u.gender);
            d.put("title", u.title);
            d.put("signature", u.signature);
            d.put("province_id", u.provinceId);
            d.put("city_id", u.cityId);
            d.put("mobile", u.mobile);
            d.put("email", u.email);
        }
        return d;
    }

    private static void region(long parent, long id, String title) {
        regions.computeIfAbsent(parent, k -> new ArrayList<>()).add(idTitle(id, title));
    }

    private static Map<String, Object> idTitle(long id, String title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", title);
        return m;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
