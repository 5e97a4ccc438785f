/*
 * The stand-in server for what cannot be had here: the platform's sign-in, billing and share-data
 * service (under the settings' JF_sdk_url) and the game's own order server (s_url, b_url). It
 * listens where src/main/assets/qd_config.json points and computes every answer from the request.
 * Its billing answers unpaid: pays() is false here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    /** Seconds of play a day for an account under the play-time rule (every unverified one). */
    public static final int PLAY_SECONDS = 3600;
    private static HttpServer running;
    private static String sdkUrl;

    private static class User {
        String account, password, uid;
        long since = System.currentTimeMillis();
    }

    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> uids = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Set<String> delivered = new HashSet<>();

    public static void main(String[] args) throws IOException {
        start(new StandInServer());
        System.out.println("stand-in server at " + sdkUrl);
    }

    public static synchronized void start(StandInServer server) throws IOException {
        stop();
        String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/qd_config.json")), StandardCharsets.UTF_8);
        try {
            sdkUrl = new JSONObject(settings).getString("JF_sdk_url");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        URL url = new URL(sdkUrl);
        running = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        running.createContext("/", server::handle);
        running.start();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    /** Whether the billing side takes this order as paid: never here. */
    protected boolean pays(JSONObject order) {
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        try {
            Object answer = path.startsWith("/sdk/img/") ? image(path) : answer(path, params(exchange));
            out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | IllegalArgumentException e) {
            code = 404;
            out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** The request's parameters: a JSON body (the platform's) or a form (the game's). */
    private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject params = new JSONObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }

    private synchronized Object answer(String path, JSONObject p) throws JSONException {
        switch (path) {
            case "/sdk/user/login": {
                String account = p.optString("account"), password = p.optString("password");
                if (account.isEmpty() || password.isEmpty()) {
                    return error(1002, "账号和密码不能为空");
                }
                User user = accounts.get(account);
                if (user == null) {
                    user = new User();
                    user.account = account;
                    user.password = password;
                    user.uid = String.valueOf(10000 + accounts.size());
                    accounts.put(account, user);
                    uids.put(user.uid, user);
                } else if (!user.password.equals(password)) {
                    return error(1003, "密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return loggedIn(user, token);
            }
            case "/sdk/user/token_login": {
                User user = tokens.get(p.optString("token"));
                return user == null ? error(1004, "登录已失效，请重新登录") : loggedIn(user, p.optString("token"));
            }
            case "/sdk/user/role":
                boolean taken = uids.containsKey(p.optString("user_id")) && !p.optString("role_id").isEmpty();
                return new JSONObject().put("status", taken ? 1 : 0);
            case "/sdk/share/image": {
                User user = uids.get(p.optString("uid"));
                if (user == null) {
                    return "no such user";
                }
                return new JSONObject().put("avatar", sdkUrl + "img/avatar.png").put("bg", sdkUrl + "img/bg.png")
                        .put("nickname", "").put("uid_code", user.uid).put("tip", "扫码一起玩")
                        .put("url", sdkUrl + "download?game_id=" + p.optString("game_id") + "&invite=" + user.uid);
            }
            case "/sdk/pay/wap": {
                if (!uids.containsKey(p.optString("user_id")) || p.optInt("amount") <= 0 || p.optString("extend").isEmpty()) {
                    return new JSONObject().put("status", 1002).put("return_msg", "订单信息不全");
                }
                if (!pays(p)) {
                    return new JSONObject().put("status", 1050);
                }
                paid.add(p.optString("extend"));
                String tradeNo = "WAP" + p.optString("extend");
                return new JSONObject().put("status", 200).put("out_trade_no", tradeNo).put("url", sdkUrl + "pay/page?no=" + tradeNo);
            }
            case "/game/deliver":
                delivered.add(p.optString("orderId"));
                return "success";
            case "/game/budan": {
                List<String> due = new ArrayList<>();
                for (String id : p.optString("ids").split(",")) {
                    if (paid.contains(id) && !delivered.contains(id)) {
                        due.add("\"" + id + "\"");
                    }
                }
                return String.join(",", due);
            }
            default:
                throw new IllegalArgumentException("no " + path);
        }
    }

    private static JSONObject error(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONObject loggedIn(User user, String token) throws JSONException {
        long left = Math.max(0, PLAY_SECONDS - (System.currentTimeMillis() - user.since) / 1000);
        return new JSONObject().put("status", 1).put("user_id", user.uid).put("account", user.account)
                .put("token", token).put("age_status", "0").put("birthday", "").put("play_time", left);
    }

    /** A solid square: blue for the avatar, orange for the background. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(path.contains("avatar") ? Color.BLUE : Color.ORANGE);
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
