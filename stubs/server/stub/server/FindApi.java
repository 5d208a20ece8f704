/*
 * Server stand-in, find area: banner and recommendations, publishers, courses and videos, study
 * material with praise, activities with sign-up, the user's own items, and the community feeds of
 * each bank with comments and praises. Content an editor would publish (banners, courses, study
 * material, activities, publishers) is put in through the static add* methods; what the app sends
 * (feeds, comments, praises, sign-ups) is kept as it arrives. The caller is the "cuid" parameter.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class FindApi {

    static final int PAGE = 10;
    static final AtomicLong ids = new AtomicLong(1000);

    /** Per bank: banner items, recommendations (recqbanks, recvideos, rec_course) and publishers (omuser). */
    static final Map<Long, Map<String, List<Map<String, Object>>>> banners = new LinkedHashMap<>();
    static final Map<Long, Map<String, Object>> publics = new LinkedHashMap<>();
    static final List<Map<String, Object>> courses = new ArrayList<>();
    static final Map<Long, List<Map<String, Object>>> videos = new LinkedHashMap<>();
    static final List<Map<String, Object>> studies = new ArrayList<>();
    static final Map<Long, Set<Long>> studyPraises = new LinkedHashMap<>();
    static final List<Map<String, Object>> activities = new ArrayList<>();
    static final Map<Long, Set<Long>> signs = new LinkedHashMap<>();
    static final Map<Long, Map<String, Object>> auths = new LinkedHashMap<>();
    static final List<Map<String, Object>> feeds = new ArrayList<>();
    static final Map<Long, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    static final Map<Long, Map<Long, Map<String, Object>>> praises = new LinkedHashMap<>();

    static {
        // the publisher of ExamApi's seeded banks
        addPublic(9001, "考试服务中心", "会计从业资格与公务员考试题库");
    }

    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Adds an entry to one list of a bank's banner answer ("list", "recqbanks", "recvideos", "rec_course", "omuser"). */
    public static synchronized void addBanner(long qbankId, String key, Map<String, Object> item) {
        banners.computeIfAbsent(qbankId, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new ArrayList<>()).add(item);
    }

    public static synchronized void addPublic(long userId, String name, String desc) {
        publics.put(userId, rec("user_id", userId, "name", name, "desc", desc));
    }

    public static synchronized long addCourse(long publicId, long qbankId, int type, String name) {
        long id = ids.incrementAndGet();
        courses.add(rec("id", id, "name", name, "public_id", publicId, "qbankid", qbankId, "type", type, "video_count", 0));
        return id;
    }

    public static synchronized void addVideo(long courseId, String title, String url) {
        List<Map<String, Object>> l = videos.computeIfAbsent(courseId, k -> new ArrayList<>());
        l.add(rec("id", ids.incrementAndGet(), "title", title, "video_url", url));
        for (Map<String, Object> c : courses) {
            if (((Number) c.get("id")).longValue() == courseId) c.put("video_count", l.size());
        }
    }

    public static synchronized long addStudy(long qbankId, String title, String url) {
        long id = ids.incrementAndGet();
        studies.add(rec("studyid", id, "qbankid", qbankId, "title", title, "url", url, "time", System.currentTimeMillis() / 1000));
        return id;
    }

    public static synchronized long addActivity(long qbankId, String title, String desc) {
        return addActivity(qbankId, 0, title, desc);
    }

    /** An activity of a bank held by a publisher (public_id). */
    public static synchronized long addActivity(long qbankId, long publicId, String title, String desc) {
        long id = ids.incrementAndGet();
        activities.add(rec("id", id, "qbankid", qbankId, "public_id", publicId, "title", title, "desc", desc,
                "start_time", System.currentTimeMillis() / 1000));
        return id;
    }

    public static synchronized int studyPraiseCount(long id) {
        return studyPraises.getOrDefault(id, Collections.emptySet()).size();
    }

    public static synchronized Set<Long> signedUsers(long activityId) {
        return new LinkedHashSet<>(signs.getOrDefault(activityId, Collections.emptySet()));
    }

    static long lng(StubServer.Request r, String k, long def) {
        String v = r.get(k);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long me(StubServer.Request r) throws StubServer.ApiError {
        long uid = lng(r, "cuid", 0);
        if (uid <= 0) throw new StubServer.ApiError(4010, "not logged in");
        return uid;
    }

    /** One page of a list ordered as given; the cursor is the id of the last item sent. */
    static Map<String, Object> page(List<Map<String, Object>> all, String idKey, String maxId, int count) {
        int start = 0;
        if (maxId != null && !maxId.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (String.valueOf(all.get(i).get(idKey)).equals(maxId)) start = i + 1;
            }
        }
        int end = Math.min(all.size(), start + count);
        List<Map<String, Object>> out = new ArrayList<>(all.subList(start, end));
        boolean last = end >= all.size();
        return rec("data", out, "max_id", out.isEmpty() ? "" : String.valueOf(out.get(out.size() - 1).get(idKey)),
                "page_is_last", last);
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String idKey, long id) throws StubServer.ApiError {
        for (Map<String, Object> m : l) {
            if (((Number) m.get(idKey)).longValue() == id) return m;
        }
        throw new StubServer.ApiError(404, "not found: " + id);
    }

    static Map<String, Object> activity(Map<String, Object> a, long me, boolean withDesc) {
        Map<String, Object> out = new LinkedHashMap<>(a);
        if (!withDesc) out.remove("desc");
        Set<Long> s = signs.getOrDefault(((Number) a.get("id")).longValue(), Collections.emptySet());
        out.put("sign_count", s.size());
        out.put("is_signed", s.contains(me));
        return out;
    }

    static Map<String, Object> feed(Map<String, Object> f, long me) {
        Map<String, Object> out = new LinkedHashMap<>(f);
        long id = ((Number) f.get("id")).longValue();
        Map<Long, Map<String, Object>> p = praises.getOrDefault(id, Collections.emptyMap());
        out.put("comment_count", comments.getOrDefault(id, Collections.emptyList()).size());
        out.put("praise_count", p.size());
        out.put("is_praised", p.containsKey(me));
        return out;
    }

    static String nick(StubServer.Request r, long uid) {
        Users.User u = Users.byId(uid);
        return u != null && u.nickname != null ? u.nickname : "user" + uid;
    }

    public static void register(StubServer s) {
        s.json("m_other/banner.json", r -> {
            synchronized (FindApi.class) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String k : new String[] {"list", "recqbanks", "recvideos", "rec_course", "omuser"}) {
                    out.put(k, banners.getOrDefault(lng(r, "qbankid", -1), Collections.emptyMap()).getOrDefault(k, Collections.emptyList()));
                }
                out.put("interval", 5);
                return out;
            }
        });
        s.json("m_public/list.json", r -> {
            synchronized (FindApi.class) {
                String kw = r.get("keyword");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> p : publics.values()) {
                    if (kw == null || String.valueOf(p.get("name")).contains(kw)) l.add(p);
                }
                int page = (int) lng(r, "page", 1);
                return page(l.subList(Math.min(l.size(), (page - 1) * PAGE), l.size()), "user_id", null, PAGE);
            }
        });
        s.json("m_public/detail.json", r -> {
            synchronized (FindApi.class) {
                Map<String, Object> p = publics.get(lng(r, "public_id", -1));
                if (p == null) throw new StubServer.ApiError(404, "no such public");
                return p;
            }
        });
        s.json("m_course/list.json", r -> {
            synchronized (FindApi.class) {
                long pub = lng(r, "public_id", 0);
                long type = lng(r, "type", -1);
                long qbank = lng(r, "qbankid", 0);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : courses) {
                    if ((pub <= 0 || ((Number) c.get("public_id")).longValue() == pub)
                            && (qbank <= 0 || ((Number) c.get("qbankid")).longValue() == qbank)
                            && (type < 0 || ((Number) c.get("type")).longValue() == type)) l.add(c);
                }
                int page = (int) lng(r, "page", 1);
                Map<String, Object> out = page(l.subList(Math.min(l.size(), (page - 1) * PAGE), l.size()), "id", null, PAGE);
                out.put("classes", Collections.emptyList());
                return out;
            }
        });
        s.json("m_course/chapter.json", r -> {
            synchronized (FindApi.class) {
                long id = lng(r, "id", -1);
                find(courses, "id", id);
                List<Map<String, Object>> others = new ArrayList<>();
                for (Map.Entry<Long, List<Map<String, Object>>> e : videos.entrySet()) {
                    if (e.getKey() != id) others.addAll(e.getValue());
                }
                return rec("data", videos.getOrDefault(id, Collections.emptyList()), "other", rec("title", "other videos", "list", others));
            }
        });
        s.json("m_user/mycourses.json", r -> {
            synchronized (FindApi.class) {
                return page(Collections.emptyList(), "id", null, PAGE);
            }
        });
        s.json("m_study/list.json", r -> {
            synchronized (FindApi.class) {
                long me = lng(r, "cuid", 0);
                long qbank = lng(r, "qbankid", -1);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> st : studies) {
                    if (((Number) st.get("qbankid")).longValue() != qbank) continue;
                    Map<String, Object> o = new LinkedHashMap<>(st);
                    Set<Long> p = studyPraises.getOrDefault(((Number) st.get("studyid")).longValue(), Collections.emptySet());
                    o.put("praise", p.size());
                    o.put("is_praised", p.contains(me));
                    l.add(o);
                }
                Map<String, Object> p = page(l, "studyid", r.get("max_id"), (int) lng(r, "count", PAGE));
                return rec("datas", p.get("data"), "next_id", p.get("max_id"), "page_is_last", p.get("page_is_last"),
                        "total", String.valueOf(l.size()));
            }
        });
        s.json("m_study/praise.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                long id = lng(r, "id", -1);
                find(studies, "studyid", id);
                Set<Long> p = studyPraises.computeIfAbsent(id, k -> new LinkedHashSet<>());
                // The app flips its praised mark on each success, so a second praise withdraws.
                if (!p.remove(me)) p.add(me);
                return null;
            }
        });
        s.json("m_activity/list.json", r -> {
            synchronized (FindApi.class) {
                long me = lng(r, "cuid", 0);
                long qbank = lng(r, "qbankid", -1), pub = lng(r, "public_id", 0);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : activities) {
                    // a publisher's activities (public_id), else a bank's
                    if (((Number) a.get(pub > 0 ? "public_id" : "qbankid")).longValue() == (pub > 0 ? pub : qbank)) {
                        l.add(activity(a, me, false));
                    }
                }
                int page = (int) lng(r, "page", 1);
                return page(l.subList(Math.min(l.size(), (page - 1) * PAGE), l.size()), "id", null, PAGE);
            }
        });
        s.json("m_activity/top.json", r -> {
            synchronized (FindApi.class) {
                long me = lng(r, "cuid", 0);
                long qbank = lng(r, "qbankid", -1);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : activities) {
                    if (((Number) a.get("qbankid")).longValue() == qbank) l.add(activity(a, me, false));
                }
                int n = (int) Math.min(l.size(), lng(r, "count", 3));
                return rec("total", l.size(), "list", l.subList(0, n));
            }
        });
        s.json("m_activity/detail.json", r -> {
            synchronized (FindApi.class) {
                return activity(find(activities, "id", lng(r, "id", -1)), lng(r, "cuid", 0), true);
            }
        });
        s.json("m_activity/sign.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                long id = lng(r, "id", -1);
                find(activities, "id", id);
                signs.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(me);
                return null;
            }
        });
        s.json("m_activity/unsign.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                long id = lng(r, "id", -1);
                find(activities, "id", id);
                signs.getOrDefault(id, new LinkedHashSet<>()).remove(me);
                return null;
            }
        });
        s.json("m_user/myactivities.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : activities) {
                    if (signs.getOrDefault(((Number) a.get("id")).longValue(), Collections.emptySet()).contains(me)) {
                        l.add(activity(a, me, false));
                    }
                }
                return page(l, "id", null, (int) lng(r, "count", PAGE));
            }
        });
        s.json("m_user/saveauth.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                auths.put(me, rec("op_type", r.get("op_type"), "auth_info", r.get("auth_info"), "show_name", r.get("show_name")));
                return null;
            }
        });
        s.json("m_feed/list.json", r -> {
            synchronized (FindApi.class) {
                long me = lng(r, "cuid", 0);
                long qbank = lng(r, "qbankid", -1);
                List<Map<String, Object>> l = new ArrayList<>();
                for (int i = feeds.size() - 1; i >= 0; i--) {
                    Map<String, Object> f = feeds.get(i);
                    if (((Number) f.get("qbankid")).longValue() == qbank) l.add(feed(f, me));
                }
                return page(l, "id", r.get("max_id"), PAGE);
            }
        });
        s.json("m_feed/detail.json", r -> {
            synchronized (FindApi.class) {
                return feed(find(feeds, "id", lng(r, "feed_id", -1)), lng(r, "cuid", 0));
            }
        });
        s.json("m_feed/post.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                String content = r.get("content");
                if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(4001, "content is empty");
                Map<String, Object> f = rec("id", ids.incrementAndGet(), "type", 1, "qbankid", lng(r, "qbankid", -1),
                        "content", content, "photo", r.get("photo"), "user_id", me, "nickname", nick(r, me),
                        "time", System.currentTimeMillis() / 1000);
                feeds.add(f);
                return feed(f, me);
            }
        });
        s.json("m_feed/delete.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                Map<String, Object> f = find(feeds, "id", lng(r, "feed_id", -1));
                if (((Number) f.get("user_id")).longValue() != me) throw new StubServer.ApiError(4003, "not your feed");
                feeds.remove(f);
                return null;
            }
        });
        s.json("m_feed/comments.json", r -> {
            synchronized (FindApi.class) {
                List<Map<String, Object>> l = new ArrayList<>(comments.getOrDefault(lng(r, "feed_id", -1), Collections.emptyList()));
                Collections.reverse(l);
                return page(l, "id", r.get("max_id"), PAGE);
            }
        });
        s.json("m_feed/comment.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                long feedId = lng(r, "feed_id", -1);
                find(feeds, "id", feedId);
                String content = r.get("content");
                if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(4001, "content is empty");
                comments.computeIfAbsent(feedId, k -> new ArrayList<>()).add(rec("id", ids.incrementAndGet(), "feed_id", feedId,
                        "reply_id", lng(r, "reply_id", 0), "content", content, "user_id", me, "nickname", nick(r, me),
                        "time", System.currentTimeMillis() / 1000));
                return null;
            }
        });
        s.json("m_feed/deletecomment.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                List<Map<String, Object>> l = comments.getOrDefault(lng(r, "feed_id", -1), new ArrayList<>());
                Map<String, Object> c = find(l, "id", lng(r, "comment_id", -1));
                if (((Number) c.get("user_id")).longValue() != me) throw new StubServer.ApiError(4003, "not your comment");
                l.remove(c);
                return null;
            }
        });
        s.json("m_feed/praises.json", r -> {
            synchronized (FindApi.class) {
                List<Map<String, Object>> l = new ArrayList<>(praises.getOrDefault(lng(r, "feed_id", -1), Collections.emptyMap()).values());
                Collections.reverse(l);
                return page(l, "user_id", r.get("max_id"), PAGE);
            }
        });
        s.json("m_feed/praise.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                long feedId = lng(r, "feed_id", -1);
                find(feeds, "id", feedId);
                praises.computeIfAbsent(feedId, k -> new LinkedHashMap<>())
                        .putIfAbsent(me, rec("user_id", me, "nickname", nick(r, me), "time", System.currentTimeMillis() / 1000));
                return null;
            }
        });
        s.json("m_feed/unpraise.json", r -> {
            synchronized (FindApi.class) {
                long me = me(r);
                praises.getOrDefault(lng(r, "feed_id", -1), new LinkedHashMap<>()).remove(me);
                return null;
            }
        });
    }
}
