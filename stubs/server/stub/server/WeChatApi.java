/* Stand-in for WeChat's sign-in server (https://api.weixin.qq.com), a sign-in service that can't be
 * had here: it trades the code that the WeChat stand-in (stubs/java/com/tencent/mm) hands the app
 * for an access token and the openid the code names, and answers the user's info for that token.
 * It grants nothing real. It listens on port 443 of the stand-in's address with TLS; its key and
 * certificate (CN api.weixin.qq.com, SAN api.weixin.qq.com and www.studyhub.example) are made by the
 * build with keytool in target/stub-tls.p12, which the test JVM takes as its trust store (pom.xml).
 * The same server takes the backend's login (www.studyhub.example), which the app sends over TLS. */
package stub.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeChatApi {
    /** Codes already traded (a code works once), and the access tokens: token -> openid. */
    private static final Set<String> usedCodes = new HashSet<>();
    private static final Map<String, String> tokens = new HashMap<>();

    private WeChatApi() {
    }

    static void start(HttpHandler login) throws Exception {
        char[] pass = "stubtls".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), 443), 10);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/m_user/login.imapi", login);
        server.createContext("/sns/", ex -> {
            Map<String, String> q = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) StubServer.form(ex.getRequestURI().getRawQuery(), q);
            byte[] out = StubServer.GSON.toJson(answer(ex.getRequestURI().getPath(), q)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    private static synchronized Map<String, Object> answer(String path, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<>();
        String code = q.get("code");
        // This stub checks only the code. The real WeChat access_token endpoint also requires
        // appid, secret and grant_type=authorization_code, which are ignored here. WeChat's answer
        // also carries a refresh_token, which this stub leaves out.
        if (path.equals("/sns/oauth2/access_token") && code != null && code.indexOf('.') > 0 && usedCodes.add(code)) {
            String openid = code.substring(0, code.indexOf('.'));
            String token = null;
            for (Map.Entry<String, String> e : tokens.entrySet()) {
                if (e.getValue().equals(openid)) token = e.getKey();
            }
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, openid);
            }
            r.put("access_token", token);
            r.put("expires_in", 7200);
            r.put("openid", openid);
            r.put("scope", "snsapi_userinfo");
        } else if (path.equals("/sns/userinfo") && q.get("openid") != null && q.get("openid").equals(tokens.get(q.get("access_token")))) {
            r.put("openid", q.get("openid"));
            r.put("nickname", "微信用户" + q.get("openid").substring(q.get("openid").length() - 4));
            r.put("sex", 1);
        } else {
            r.put("errcode", path.endsWith("access_token") ? 40029 : 40001);
            r.put("errmsg", path.endsWith("access_token") ? "invalid code" : "invalid credential");
        }
        return r;
    }
}
