// Stand-in for the passport (account) server behind PassportUrl: a small working server on the JDK's
// com.sun.net.httpserver, keeping users, tokens and verification codes in memory. Codes are printed
// to the log and readable by tests through code(recipient).
package standin.passport;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassportServer {

    /** One stored account. */
    public static class User {
        public String id, nickname, email, countryCode, telephone, password, apiToken, identityToken;
        public boolean banned;
    }

    private static final Pattern USER_PATH = Pattern.compile("/api/users/([^/]+)/(passwords|bindings/contactinfo)");
    private final HttpServer http;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();      // scene + "|" + recipient -> code
    private final Map<String, Integer> codesSent = new HashMap<>(); // recipient -> codes sent
    private final Map<String, User> identities = new HashMap<>();   // provider + "|" + unique_id -> user
    private final Map<String, String> authCodes = new HashMap<>();  // provider + "|" + auth code -> user id there
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001;
    /** Codes one recipient may be sent; past it /captchas answers 429. */
    public int codeLimit = 5;

    private PassportServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
    }

    /** Starts a server on a free loopback port and points the app at it (system property passport.url). */
    public static PassportServer start() throws IOException {
        PassportServer server = new PassportServer();
        server.http.start();
        System.setProperty("passport.url", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    /** Stores an account, as registering it would. countryCode and telephone, or email, may be null. */
    public synchronized User addUser(String email, String countryCode, String telephone, String password) {
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.email = email;
        user.countryCode = countryCode;
        user.telephone = telephone;
        user.password = password;
        user.nickname = email != null ? email.substring(0, email.indexOf('@')) : telephone;
        users.add(user);
        return user;
    }

    /** The last code sent to a recipient ("+86 13800000000" or an e-mail), or null. */
    public synchronized String code(String recipient) {
        String found = null;
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().endsWith("|" + recipient)) found = e.getValue();
        }
        return found;
    }

    public synchronized User find(String account) {
        for (User u : users) {
            if (account.equals(u.email) || account.equals(u.telephone)
                    || account.equals(u.countryCode + " " + u.telephone)) return u;
        }
        return null;
    }

    /**
     * WeChat's side of its sign-in: a one-time auth code for a WeChat user (openid), which WeChat hands
     * the app and this server redeems at /wechat/sessions/code.
     */
    public synchronized String weChatCode(String openId) {
        return authCode("weixin", openId);
    }

    /**
     * DingTalk's side of its sign-in: a one-time auth code for a DingTalk user id, which DingTalk hands
     * the app (_dd_auth_code) and this server redeems in a provider=dingtalk session.
     */
    public synchronized String dingTalkCode(String userId) {
        return authCode("dingtalk", userId);
    }

    private String authCode(String provider, String userId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        authCodes.put(provider + "|" + code, userId);
        return code;
    }

    /** The user id a provider's auth code was issued for, once; null for an unknown or used code. */
    private String redeem(String provider, String code) {
        return code == null ? null : authCodes.remove(provider + "|" + code);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Object[] reply;
        Matcher m = USER_PATH.matcher(path);
        if ("POST".equals(method) && path.equals("/api/captchas")) {
            reply = captcha(form);
        } else if ("POST".equals(method) && path.equals("/api/users")) {
            reply = register(form);
        } else if ("POST".equals(method) && path.equals("/api/sessions")) {
            reply = session(form);
        } else if ("POST".equals(method) && path.equals("/api/wechat/sessions/code")) {
            String openId = redeem("weixin", form.get("code"));
            reply = openId == null ? fail(401, "-201") : providerSession("weixin", openId);
        } else if ("PUT".equals(method) && m.matches()) {
            User user = null;
            for (User u : users) if (u.id.equals(m.group(1))) user = u;
            String auth = ex.getRequestHeaders().getFirst("authorization");
            if (user == null || user.apiToken == null || !("Bearer " + user.apiToken).equals(auth)) {
                reply = fail(401, "-201");
            } else if (m.group(2).equals("passwords")) {
                reply = changePassword(user, form);
            } else {
                reply = bind(user, form);
            }
        } else {
            reply = fail(404, "-404");
        }
        byte[] body = new Gson().toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders((Integer) reply[0], body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object[] captcha(Map<String, String> f) {
        String recipient = recipient(f);
        String scene = f.get("scene");
        if (recipient == null || scene == null) return fail(200, "-202");
        if (scene.equals("register") && find(recipient) != null) return fail(400, "-208");
        int sent = codesSent.merge(recipient, 1, Integer::sum);
        if (sent > codeLimit) return fail(429, "-219");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(scene + "|" + recipient, code);
        System.out.println("[passport] " + scene + " code for " + recipient + ": " + code);
        return ok(new LinkedHashMap<>());
    }

    private Object[] register(Map<String, String> f) {
        String recipient = recipient(f);
        String password = f.get("password");
        if (recipient == null || empty(password)) return fail(200, "-202");
        if (tooLong(f)) return fail(200, "-216");
        if (find(recipient) != null) return fail(400, "-208");
        if (f.containsKey("password2") && !password.equals(f.get("password2"))) return fail(200, "-214");
        // A phone always proves itself with a code; an e-mail does when it sends one.
        if ((f.containsKey("telephone") || f.containsKey("captcha")) && !useCode(f, recipient, "register")) {
            return fail(409, "-206");
        }
        User user = addUser(f.get("email"), f.get("country_code"), f.get("telephone"), password);
        return ok(session(user));
    }

    private Object[] session(Map<String, String> f) {
        if ("dingtalk".equals(f.get("provider"))) {
            // DingTalk's auth code comes as access_token; the DingTalk user is who it was issued for.
            String userId = redeem("dingtalk", f.get("access_token"));
            return userId == null ? fail(401, "-201") : providerSession("dingtalk", userId);
        }
        if (f.containsKey("provider")) {
            String token = f.containsKey("id_token") ? f.get("id_token") : f.get("access_token");
            if (empty(f.get("unique_id")) || empty(token)) return fail(401, "-201");
            return providerSession(f.get("provider"), f.get("unique_id"));
        }
        if (f.containsKey("password")) {
            String account = f.containsKey("email") ? f.get("email") : f.get("telephone");
            User user = empty(account) ? null : find(account);
            if (user == null) return fail(404, "-200");
            if (user.banned) return fail(200, "-221");
            if (!f.get("password").equals(user.password)) return fail(401, "-207");
            return ok(session(user));
        }
        String recipient = recipient(f);
        if (recipient == null || empty(f.get("captcha"))) return fail(200, "-202");
        if (!useCode(f, recipient, "login")) return fail(409, "-206");
        User user = find(recipient);
        if (user == null) {
            // The first login with a code makes the account.
            user = addUser(f.get("email"), f.get("country_code"), f.get("telephone"), null);
        }
        return user.banned ? fail(200, "-221") : ok(session(user));
    }

    /** Finds the user a provider identity belongs to, or makes one on its first sign-in. */
    private Object[] providerSession(String provider, String uniqueId) {
        User user = identities.get(provider + "|" + uniqueId);
        if (user == null) {
            user = addUser(null, null, null, null);
            user.nickname = uniqueId;
            identities.put(provider + "|" + uniqueId, user);
        }
        return user.banned ? fail(200, "-221") : ok(session(user));
    }

    private Object[] changePassword(User user, Map<String, String> f) {
        String password = f.get("password");
        if (empty(password)) return fail(200, "-202");
        if (tooLong(f)) return fail(200, "-216");
        if (!password.equals(f.get("password2"))) return fail(200, "-214");
        user.password = password;
        // A new password ends the old session: the tokens are issued anew.
        return ok(session(user));
    }

    private Object[] bind(User user, Map<String, String> f) {
        String recipient = recipient(f);
        if (recipient == null || empty(f.get("captcha"))) return fail(200, "-202");
        User owner = find(recipient);
        if (owner != null && owner != user) return fail(400, f.containsKey("email") ? "-205" : "-204");
        if (!useCode(f, recipient, "bind") && !useCode(f, recipient, "login")) return fail(409, "-206");
        if (f.containsKey("email")) {
            user.email = f.get("email");
        } else {
            user.countryCode = f.get("country_code");
            user.telephone = f.get("telephone");
        }
        return ok(userJson(user));
    }

    /** Issues new tokens and gives the body the app parses into UserInfo. */
    private Map<String, Object> session(User user) {
        user.apiToken = UUID.randomUUID().toString().replace("-", "");
        user.identityToken = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userJson(user));
        data.put("api_token", user.apiToken);
        data.put("identity_token", user.identityToken);
        return data;
    }

    private static Map<String, Object> userJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("nickname", user.nickname);
        json.put("email", user.email);
        json.put("country_code", user.countryCode);
        json.put("telephone", user.telephone);
        return json;
    }

    private boolean useCode(Map<String, String> f, String recipient, String scene) {
        String code = f.get("captcha");
        if (empty(code) || !code.equals(codes.get(scene + "|" + recipient))) return false;
        codes.remove(scene + "|" + recipient);
        return true;
    }

    private static String recipient(Map<String, String> f) {
        if (!empty(f.get("email"))) return f.get("email");
        if (!empty(f.get("telephone")) && !empty(f.get("country_code"))) {
            return f.get("country_code") + " " + f.get("telephone");
        }
        return null;
    }

    private static boolean tooLong(Map<String, String> f) {
        for (String v : f.values()) if (v.length() > 64) return true;
        return false;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Object[] ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "1");
        body.put("data", data);
        return new Object[]{200, body};
    }

    private static Object[] fail(int http, String status) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        return new Object[]{http, body};
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
