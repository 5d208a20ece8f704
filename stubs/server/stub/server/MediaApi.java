/* Part of the server stand-in (see StubServer): chat pictures and videos. The app uploads them in
 * blocks to m_mms/send.json with the receiver (ruid) and the message type; once every block is in,
 * the file is stored, served at its url, and relayed to the receiver (or the group's members) as a
 * message of that type carrying the url and the thumbnail. */
package stub.server;

import com.dratera.improtocol.proto.ZHMessagePicProto.ZHMessagePic;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageVideoProto.ZHMessageVideo;
import com.google.protobuf.Message;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class MediaApi {

    private static final int BAD_PARAM = 400, KICKED = 2001;

    /** uploads being put together (sender/hash -> blocks, thumb) and the stored files (path -> bytes) */
    private static final Map<String, byte[][]> blocks = new HashMap<>();
    private static final Map<String, String> thumbs = new HashMap<>();
    public static final Map<String, byte[]> media = new LinkedHashMap<>();
    private static StubServer server;

    static void register(StubServer s) {
        server = s;
        s.json("m_mms/send.json", MediaApi::send);
    }

    private static Object send(StubServer.Request r) throws Exception {
        Users.User me = Users.byToken(r.get("accesstoken"));
        if (me == null) {
            throw new StubServer.ApiError(KICKED, "session expired");
        }
        String hash = r.get("fhashcode");
        int total = Integer.parseInt(r.get("tblocks"));
        int cur = Integer.parseInt(r.get("cblock"));
        if (hash == null || total <= 0 || cur >= total) {
            throw new StubServer.ApiError(BAD_PARAM, "bad block");
        }
        String key = me.id + "/" + hash;
        Map<String, Object> res = new LinkedHashMap<>();
        synchronized (MediaApi.class) {
            if (r.get("thumb") != null) {
                thumbs.put(key, r.get("thumb"));
            }
            byte[][] parts = blocks.computeIfAbsent(key, k -> new byte[total][]);
            if (cur >= 0) {
                byte[] block = r.files.get("file");
                if (block == null) {
                    throw new StubServer.ApiError(BAD_PARAM, "no file");
                }
                parts[cur] = block;
            }
            for (byte[] b : parts) {
                if (b == null) {
                    res.put("url", null);
                    return res;
                }
            }
            blocks.remove(key);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : parts) all.write(b, 0, b.length);
            byte[] bytes = all.toByteArray();
            String url = store(bytes, r.get("ext"));
            relay(me.id, Long.parseLong(r.get("ruid")), Integer.parseInt(r.get("type")), url,
                    thumbs.remove(key), bytes.length, r.get("time") == null ? 0 : Long.parseLong(r.get("time")));
            res.put("url", url);
        }
        return res;
    }

    /** Keeps the file and serves it; returns its url. */
    public static synchronized String store(byte[] bytes, String ext) {
        String path = "media/" + UUID.randomUUID() + (ext == null || ext.isEmpty() ? "" : "." + ext);
        media.put(path, bytes);
        server.raw(path, q -> bytes);
        return "http://www.studyhub.example/" + path;
    }

    private static void relay(long from, long to, int type, String url, String thumb, int size, long time)
            throws StubServer.ApiError {
        Message body;
        if (type == 131075) {
            ZHMessageVideo.Builder b = ZHMessageVideo.newBuilder().setUrl(url).setSize(size).setTime(time);
            if (thumb != null) b.setThumb(thumb);
            body = b.build();
        } else {
            ZHMessagePic.Builder b = ZHMessagePic.newBuilder().setUrl(url).setSrcUrl(url);
            if (thumb != null) b.setThumb(thumb);
            body = b.build();
        }
        ZHMessage m = ZHMessage.newBuilder().setFrom(from).setTo(to).setMessageId(UUID.randomUUID().toString())
                .setTimestamp(System.currentTimeMillis() / 1000L).setMessageType(type).setBody(body.toByteString()).build();
        ImApi.Group g = ImApi.group(to);
        if (g != null) {
            for (long member : g.members) {
                if (member != from) ImApi.push(member, 546, m);
            }
        } else if (Users.byId(to) != null) {
            ImApi.push(to, 1025, m);
        } else {
            throw new StubServer.ApiError(404, "no such user");
        }
    }
}
