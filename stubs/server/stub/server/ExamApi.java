/*
 * Server stand-in, bank area: categories and provinces (data exchange), banks with their subjects
 * and downloadable bank files, bank search, each user's banks, mock exam results and ranking, a
 * bank's users, error reports, and orders for paid banks, which stay unpaid (no payment can be
 * confirmed here). The caller is the "cuid" parameter.
 */
package stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExamApi {

    static final String DOWNLOAD = "static/download/qbank/";
    static final AtomicLong ids = new AtomicLong(5000);
    static final int ROOT = -1;

    /** Category tree: id -> {category_id, title, url, sub_categories}; parent of each sub-category. */
    static final Map<Integer, Map<String, Object>> categories = new LinkedHashMap<>();
    static final Map<Integer, Integer> parents = new LinkedHashMap<>();
    static final List<Map<String, Object>> areas = new ArrayList<>();
    static final Map<Long, Map<String, Object>> banks = new LinkedHashMap<>();
    static final Map<Long, List<Map<String, Object>>> subjects = new LinkedHashMap<>();
    static final Map<Long, Set<Long>> downloads = new LinkedHashMap<>();
    static final Map<Long, List<Map<String, Object>>> results = new LinkedHashMap<>();
    public static final List<Map<String, Object>> errorReports = new ArrayList<>();
    public static final List<Map<String, Object>> orders = new ArrayList<>();
    /** While set, bank files are answered only once it is counted down (a download still in flight). */
    public static volatile CountDownLatch held;

    static {
        category(ROOT, 1, "会计从业资格");
        category(1, 11, "会计基础");
        category(1, 12, "财经法规");
        category(ROOT, 2, "公务员");
        category(2, 21, "行政职业能力测验");
        category(2, 22, "申论");
        area(1, "北京", 101, "北京");
        area(2, "广东", 201, "广州", 202, "深圳");

        long b = bank(1001, 11, "2014《会计基础》模拟题库", "会计基础", "2014", 3, 0, 0, 1, "北京", 101, "北京");
        sub(b, 1, 1, "会计要素", 0, "下列属于资产的是？", "A", 2, "库存现金", "短期借款", "实收资本", "应付账款");
        sub(b, 2, 1, "会计要素", 0, "会计的基本职能是？", "A", 2, "核算和监督", "预测和决策", "计划和控制", "分析和考核");
        sub(b, 3, 2, "会计科目", 1, "下列属于损益类科目的有？", "A,B,D", 4, "主营业务收入", "管理费用", "应收账款", "财务费用");
        sub(b, 4, 2, "会计科目", 2, "企业的资产必须是企业拥有的。", "B", 2, "正确", "错误");
        sub(b, 5, 2, "会计科目", 0, "“预收账款”科目属于？", "B", 2, "资产类", "负债类", "所有者权益类", "成本类");
        b = bank(1002, 11, "2013《会计基础》真题", "会计基础", "2013", 2, 1, 0, 2, "广东", 201, "广州");
        sub(b, 1, 1, "单项选择", 0, "借贷记账法的记账规则是？", "A", 5, "有借必有贷，借贷必相等", "有增必有减", "收付相等", "先借后贷");
        sub(b, 2, 1, "单项选择", 0, "会计分期的前提是？", "A", 5, "持续经营", "会计主体", "货币计量", "权责发生制");
        sub(b, 3, 2, "判断", 2, "原始凭证金额有错误的，可以在原始凭证上更正。", "B", 5, "正确", "错误");
        sub(b, 4, 3, "多项选择", 1, "下列属于会计核算方法的有？", "A,B,C", 5, "设置账户", "复式记账", "填制凭证", "编制预算");
        b = bank(1003, 12, "2014《财经法规》练习题库", "财经法规", "2014", 4, 0, 0, 1, "北京", 101, "北京");
        sub(b, 1, 1, "会计法律制度", 0, "我国会计法律制度中层次最高的是？", "A", 4, "会计法", "会计准则", "会计制度", "会计规章");
        sub(b, 2, 1, "会计法律制度", 2, "会计档案可以由出纳人员兼管。", "B", 3, "正确", "错误");
        sub(b, 3, 2, "支付结算", 0, "支票的提示付款期限为出票日起？", "B", 3, "5日", "10日", "1个月", "2个月");
        b = bank(1004, 21, "2014《行测》冲刺题库", "行测", "2014", 5, 0, 30, 2, "广东", 202, "深圳");
        sub(b, 1, 1, "数量关系", 0, "1, 3, 6, 10, 15, ( )", "C", 5, "18", "20", "21", "25");
        sub(b, 2, 1, "数量关系", 0, "2, 4, 8, 16, ( )", "B", 5, "24", "32", "30", "36");
        sub(b, 3, 2, "言语理解", 2, "“差强人意”的意思是很不令人满意。", "B", 5, "正确", "错误");
    }

    public static void category(int parent, int id, String title) {
        Map<String, Object> c = rec("category_id", id, "title", title, "url", "", "sub_categories", new ArrayList<>());
        categories.put(id, c);
        parents.put(id, parent);
        if (parent != ROOT) {
            ((List<Object>) categories.get(parent).get("sub_categories")).add(c);
        }
    }

    static void area(int pid, String title, Object... cities) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 0; i < cities.length; i += 2) {
            l.add(rec("city_id", cities[i], "city_title", cities[i + 1]));
        }
        areas.add(rec("province_id", pid, "province_title", title, "citys", l));
    }

    /** banktype: 1 agency, 2 real exam, 3 mock, 4 practice, 5 sprint, 6 other; fee 0 is free. */
    static long bank(long id, int cat, String name, String keyword, String year, int banktype, int examType, int fee,
                     int pid, String province, int cid, String city) {
        // Version, publish time, duration and publisher are the same fixed values for every bank,
        // so datachange reports an update only when the app sends a qbankversion other than "1".
        banks.put(id, rec("lib_id", id, "sec_category_id", cat, "name", name, "keyword", keyword, "year", year,
                "banktype", banktype, "exam_type", examType, "pay_fee", fee, "ispay", fee > 0 ? 1 : 0,
                "need_pay", fee > 0 ? 1 : 0, "version", "1", "publish_time", "1400000000",
                "region", rec("province_id", pid, "province_title", province, "city_id", cid, "city_title", city),
                "desc", name + "，含答案与详解", "url", "", "duration", 600,
                "public_info", rec("user_id", 9001, "name", "考试服务中心", "avatar_url", "")));
        subjects.put(id, new ArrayList<>());
        return id;
    }

    static void sub(long bank, int id, int section, String sectionName, int type, String question, String answer,
                    float score, String... options) {
        subjects.get(bank).add(rec("subject_id", id, "section_id", section, "section_name", sectionName, "type", type,
                "question", question, "options", Arrays.asList(options), "answer", answer,
                "explain", "正确答案：" + answer, "score", score));
    }

    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static long lng(StubServer.Request r, String k, long def) {
        String v = r.get(k);
        if (v == null || v.isEmpty()) return def;
        try {
            // Parsed as a double and truncated, so "3.9" gives 3; an empty or unreadable value
            // gives def.
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long me(StubServer.Request r) throws StubServer.ApiError {
        long uid = lng(r, "cuid", 0);
        // Any positive cuid is taken as the caller; unlike AccountApi.me, no token is checked.
        if (uid <= 0) throw new StubServer.ApiError(4010, "not logged in");
        return uid;
    }

    static Map<String, Object> user(long uid) {
        Users.User u = Users.byId(uid);
        return rec("user_id", uid, "name", u == null ? "user" + uid : u.nickname, "avatar_url", "");
    }

    /** Another user downloaded the bank, which makes them one of its users. */
    public static synchronized void downloaded(long bank, long uid) {
        downloads.computeIfAbsent(bank, k -> new LinkedHashSet<>()).add(uid);
    }

    static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The same digests the app's category store computes. */
    static String classMd5() {
        StringBuilder sb = new StringBuilder();
        List<Integer> idList = new ArrayList<>(categories.keySet());
        Collections.sort(idList);
        for (int id : idList) {
            // One line per category in id order, such as 11|1|title for a sub-category and
            // 1|-1|title for a root, hashed as UTF-8.
            sb.append(id).append('|').append(parents.get(id)).append('|').append(categories.get(id).get("title")).append('\n');
        }
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String areaMd5() {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> a : areas) {
            for (Map<String, Object> c : (List<Map<String, Object>>) a.get("citys")) {
                sb.append(a.get("province_id")).append('|').append(c.get("city_id")).append('|').append(c.get("city_title")).append('\n');
            }
        }
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] bankFile(long id) {
        return StubServer.GSON.toJson(rec("lib_id", id, "subjects", subjects.get(id))).getBytes(StandardCharsets.UTF_8);
    }

    /** A bank as the app reads it, with its counts and its downloaders. */
    static Map<String, Object> lib(long id) {
        Map<String, Object> out = new LinkedHashMap<>(banks.get(id));
        List<Map<String, Object>> subs = subjects.get(id);
        float full = 0;
        for (Map<String, Object> s : subs) full += ((Number) s.get("score")).floatValue();
        Set<Long> users = downloads.getOrDefault(id, Collections.emptySet());
        List<Map<String, Object>> us = new ArrayList<>();
        for (long u : users) us.add(user(u));
        byte[] file = bankFile(id);
        out.put("count_of_subject", subs.size());
        out.put("all_subject_num", subs.size());
        out.put("full_marks", (int) full);
        out.put("pass_marks", (int) (full * 0.6f));
        out.put("size", file.length);
        out.put("offline_size", file.length);
        // Only the directory is given here; qbankdown adds the file name.
        out.put("download_url", "http://www.studyhub.example/" + DOWNLOAD);
        out.put("downloaded_num", users.size());
        out.put("downloaded_usercount", users.size());
        out.put("downloaded_users", us);
        return out;
    }

    static Map<String, Object> bankOf(StubServer.Request r) throws StubServer.ApiError {
        long id = lng(r, "qbankid", -1);
        if (!banks.containsKey(id)) throw new StubServer.ApiError(404, "no such bank: " + id);
        return banks.get(id);
    }

    /** One page; the cursor is the id of the last item sent. */
    static Map<String, Object> page(List<Map<String, Object>> all, String idKey, String maxId, int count) {
        // With ids 1001 to 1004, max_id "1002" and count 2, the page is 1003 and 1004 with
        // page_is_last true; an unknown max_id starts again from the first item.
        int start = 0;
        if (maxId != null && !maxId.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (String.valueOf(all.get(i).get(idKey)).equals(maxId)) start = i + 1;
            }
        }
        int end = Math.min(all.size(), start + count);
        List<Map<String, Object>> out = new ArrayList<>(all.subList(start, end));
        return rec("data", out, "max_id", out.isEmpty() ? "" : String.valueOf(out.get(out.size() - 1).get(idKey)),
                "page_is_last", end >= all.size());
    }

    /** Results of a bank, best first (higher score, then shorter time), with their places. */
    static List<Map<String, Object>> ranking(long bank) {
        List<Map<String, Object>> l = new ArrayList<>(results.getOrDefault(bank, Collections.emptyList()));
        // Equal scores go to the shorter time: 90 in 300 ranks above 90 in 400.
        l.sort((a, b) -> {
            int c = Float.compare(((Number) b.get("score")).floatValue(), ((Number) a.get("score")).floatValue());
            return c != 0 ? c : Long.compare(((Number) a.get("time")).longValue(), ((Number) b.get("time")).longValue());
        });
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            Map<String, Object> o = new LinkedHashMap<>(l.get(i));
            o.put("order", i + 1);
            out.add(o);
        }
        return out;
    }

    public static void register(StubServer s) {
        s.json("m_other/datachange.json", r -> {
            synchronized (ExamApi.class) {
                Map<String, Object> out = new LinkedHashMap<>();
                if (!classMd5().equals(r.get("classmd5"))) {
                    List<Object> roots = new ArrayList<>();
                    for (Map.Entry<Integer, Integer> e : parents.entrySet()) {
                        if (e.getValue() == ROOT) roots.add(categories.get(e.getKey()));
                    }
                    out.put("classinfo", roots);
                }
                if (!areaMd5().equals(r.get("areamd5"))) out.put("areainfo", areas);
                Map<String, Object> cur = banks.get(lng(r, "qbankid", -1));
                if (cur != null && r.get("qbankversion") != null && !cur.get("version").equals(r.get("qbankversion"))) {
                    out.put("qbankversion", cur.get("version"));
                    out.put("size", bankFile(lng(r, "qbankid", -1)).length);
                    out.put("update_desc", "题库有更新");
                }
                if ("1".equals(r.get("default_qbanks"))) {
                    List<Object> defs = new ArrayList<>();
                    // The default banks are always 1001 and 1003, whoever asks.
                    for (long id : Arrays.asList(1001L, 1003L)) {
                        Map<String, Object> b = banks.get(id);
                        int cat = (Integer) b.get("sec_category_id");
                        defs.add(rec("lib_id", String.valueOf(id), "category_id", cat,
                                "title", categories.get(cat).get("title"), "name", b.get("name"), "desc", b.get("desc"), "url", b.get("url")));
                    }
                    out.put("default_qbanks", defs);
                }
                return out;
            }
        });
        s.json("m_exam/qbanksearch.json", r -> {
            synchronized (ExamApi.class) {
                long classId = lng(r, "classid", 0), pub = lng(r, "public_id", 0);
                long year = lng(r, "year", 0), type = lng(r, "banktype", 0);
                long province = lng(r, "province", 0), city = lng(r, "city", 0);
                String kw = r.get("keyword");
                List<Map<String, Object>> l = new ArrayList<>();
                Set<String> keywords = new LinkedHashSet<>();
                for (Map<String, Object> b : banks.values()) {
                    int cat = (Integer) b.get("sec_category_id");
                    Map<String, Object> region = (Map<String, Object>) b.get("region");
                    if (classId > 0 && cat != classId && parents.get(cat) != classId) continue;
                    if (pub > 0 && ((Number) ((Map<String, Object>) b.get("public_info")).get("user_id")).longValue() != pub) continue;
                    // Keywords are gathered before the year, type, region and keyword filters, so
                    // class_keyword lists every keyword of the class or publisher.
                    keywords.add((String) b.get("keyword"));
                    if (year > 0 && !String.valueOf(year).equals(b.get("year"))) continue;
                    if (type > 0 && ((Number) b.get("banktype")).longValue() != type) continue;
                    if (province > 0 && ((Number) region.get("province_id")).longValue() != province) continue;
                    if (city > 0 && ((Number) region.get("city_id")).longValue() != city) continue;
                    if (kw != null && !kw.isEmpty() && !((String) b.get("name")).contains(kw)
                            && !kw.equals(b.get("keyword"))) continue;
                    l.add(lib((Long) b.get("lib_id")));
                }
                Map<String, Object> out = page(l, "lib_id", r.get("max_id"), (int) lng(r, "count", 10));
                out.put("class_keyword", new ArrayList<>(keywords));
                return out;
            }
        });
        s.json("m_user/userqbanks.json", r -> {
            synchronized (ExamApi.class) {
                long uid = lng(r, "userid", 0);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map.Entry<Long, Set<Long>> e : downloads.entrySet()) {
                    if (e.getValue().contains(uid)) l.add(lib(e.getKey()));
                }
                return page(l, "lib_id", r.get("max_id"), (int) lng(r, "count", 10));
            }
        });
        s.json("m_exam/qbankinfo.json", r -> {
            synchronized (ExamApi.class) {
                return lib((Long) bankOf(r).get("lib_id"));
            }
        });
        s.json("m_exam/qbankdown.json", r -> {
            synchronized (ExamApi.class) {
                long uid = me(r);
                Map<String, Object> b = bankOf(r);
                long id = (Long) b.get("lib_id");
                // A bank with a fee is always refused: pay.json records orders with status 0, and
                // nothing here ever marks one paid.
                if (((Number) b.get("need_pay")).intValue() == 1) {
                    throw new StubServer.ApiError(4030, "题库需要购买");
                }
                downloads.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(uid);
                byte[] file = bankFile(id);
                return rec("filesize", file.length, "zipmd5", md5(file),
                        "downurl", "http://www.studyhub.example/" + DOWNLOAD + id + ".json");
            }
        });
        for (long id : banks.keySet()) {
            // "start" and "length" ask for a part of the file (a paused download resumes there).
            s.raw(DOWNLOAD + id + ".json", r -> {
                CountDownLatch h = held;
                // Waits at most 20 seconds, then answers anyway, so a latch that is never counted
                // down only delays the file.
                if (h != null) h.await(20, TimeUnit.SECONDS);
                byte[] file;
                synchronized (ExamApi.class) {
                    file = bankFile(id);
                }
                // For a 500-byte file, start 400 and length 200 give bytes 400 to 499; a start
                // past the end gives an empty answer.
                int start = (int) Math.min(file.length, lng(r, "start", 0));
                int len = (int) Math.min(file.length - start, lng(r, "length", file.length));
                return Arrays.copyOfRange(file, start, start + len);
            });
        }
        s.json("m_exam/result_order.json", r -> {
            synchronized (ExamApi.class) {
                long bank = (Long) bankOf(r).get("lib_id");
                long uid = lng(r, "userid", 0);
                // Sending a score adds a result for the cuid caller; without a score, userid only
                // picks whose place goes into topuser.
                if (r.get("score") != null) {
                    uid = me(r);
                    results.computeIfAbsent(bank, k -> new ArrayList<>()).add(rec("id", ids.incrementAndGet(),
                            "user", user(uid), "score", Float.parseFloat(r.get("score")), "time", lng(r, "time", 0)));
                }
                List<Map<String, Object>> l = ranking(bank);
                Map<String, Object> out = page(l, "id", r.get("max_id"), (int) lng(r, "count", 10));
                // A placeholder with user_id 0 stands in when that user has no result.
                Map<String, Object> top = rec("user", rec("user_id", 0));
                for (Map<String, Object> o : l) {
                    if (((Number) ((Map<String, Object>) o.get("user")).get("user_id")).longValue() == uid) {
                        top = o;
                        break;
                    }
                }
                out.put("topuser", top);
                return out;
            }
        });
        s.json("m_exam/qbankusers.json", r -> {
            synchronized (ExamApi.class) {
                List<Map<String, Object>> l = new ArrayList<>();
                for (long u : downloads.getOrDefault((Long) bankOf(r).get("lib_id"), Collections.emptySet())) l.add(user(u));
                return page(l, "user_id", r.get("max_id"), (int) lng(r, "count", 10));
            }
        });
        s.json("m_exam/error_report.json", r -> {
            synchronized (ExamApi.class) {
                long uid = me(r);
                bankOf(r);
                if (r.get("reason") == null || r.get("reason").trim().isEmpty()) {
                    throw new StubServer.ApiError(4001, "请填写纠错原因");
                }
                errorReports.add(rec("user_id", uid, "qbankid", lng(r, "qbankid", 0), "qid", r.get("qid"),
                        "type", lng(r, "type", 0), "options", r.get("options"), "reason", r.get("reason")));
                return null;
            }
        });
        s.json("m_order/pay.json", r -> {
            synchronized (ExamApi.class) {
                long uid = me(r);
                long id = ids.incrementAndGet();
                Map<String, Object> o = rec("order_id", id, "user_id", uid, "ordertype", r.get("ordertype"),
                        "param", r.get("param"), "status", 0);
                if ("qbank".equals(r.get("ordertype"))) {
                    o.put("fee", banks.get(lng(r, "param", -1)) == null ? 0 : banks.get(lng(r, "param", -1)).get("pay_fee"));
                }
                orders.add(o);
                return o;
            }
        });
    }
}
