// Stand-in for the app's backend (api/...), the SMS code service, the one-click login check service,
// WeChat OAuth/userinfo and the H5 payment page, for runs and tests on this machine. It listens on
// 127.0.0.1 only and keeps its state (users, sent codes, tokens, orders) in memory per instance.
// Billing: an order stays unpaid unless a test calls markPaid.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final Gson GSON = new Gson();
    /** The price list: name, price, days, productKey. The second one is preselected. */
    private static final String[][] GOODS = {
            {"月度会员", "18.00", "30", "1"}, {"季度会员", "38.00", "90", "2"}, {"年度会员", "98.00", "365", "3"}};

    static class User {
        int id;
        String username;
        transient String pwd;
        String nickName;
        String loginType;
        int isVip;
        String vipType;
        String orderNo;
    }

    static class Order {
        String code;
        String username;
        String vipType;
        boolean paid;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final java.util.Set<String> failing = new java.util.HashSet<>();
    private final Map<String, String> wechatTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final byte[] vipCardPng = solidPng(new Color(0xE8, 0xB8, 0x6A));
    private String appSecret;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = any free one). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS App_Secret whose CheckSum is required; null skips the check. */
    public synchronized StandInServer appSecret(String secret) {
        appSecret = secret;
        return this;
    }

    /** Test hook: requests to the path answer HTTP 500 while set. */
    public synchronized void fail(String path, boolean fail) {
        if (fail) failing.add(path); else failing.remove(path);
    }

    /** Test hook: how many requests the path has had. */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Test hook: marks the order paid and makes its user VIP with the order's vipType. */
    public synchronized void markPaid(String orderCode) {
        Order o = orders.get(orderCode);
        if (o == null) throw new IllegalArgumentException("no order " + orderCode);
        o.paid = true;
        User u = users.get(o.username);
        if (u != null) {
            u.isVip = 1;
            u.vipType = o.vipType;
            u.orderNo = o.code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            boolean failed = failing.contains(path);
            Object json = failed ? null : answer(path, p, ex);
            if (failed) {
                ex.sendResponseHeaders(500, -1);
            } else if (json != null) {
                send(ex, "application/json;charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/img/vip_card.png")) {
                send(ex, "image/png", vipCardPng);
            } else if (path.equals("/m/orderApi/view")) {
                send(ex, "text/html;charset=utf-8", payPage(p).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/m/") && path.endsWith(".html")) {
                String name = esc(path.substring(3, path.length() - 5));
                send(ex, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title>"
                        + "</head><body><h1>隐私政策</h1><p>" + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** The JSON answer for a path, or null when the path is not a JSON endpoint. */
    private Object answer(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/api/queryAdIdByPackage": {
                String id = sha1(p.getOrDefault("packageName", "")).substring(0, 8);
                Map<String, Object> m = map("code", 200, "status", 1, "adAppId", "5" + id, "splashCodeId", "88" + id,
                        "videoCodeId", "95" + id, "dialogCodeId", "96" + id, "bannerCodeId", "94" + id,
                        "closeAd", 0, "isShowSplashAd", 0, "vacationNormal", 0, "adGeneralMode", 0);
                for (String c : new String[]{"tencent", "huawei", "vivo", "oppo", "baidu", "xiaomi", "honor", "three"}) {
                    m.put(c, "0");
                }
                return m;
            }
            case "/api/vip/queryVipCardConfig":
                return map("code", 200, "obj", map("imageUrl", url() + "img/vip_card.png"));
            case "/api/getPolicyInfo":
                return map("code", 200, "obj", map("pageUrl", "privacy_" + p.getOrDefault("channelId", "") + ".html"));
            case "/api/doRegister": {
                String name = p.getOrDefault("username", "");
                if (users.containsKey(name)) return map("code", 1, "msg", "用户已注册");
                User u = new User();
                u.id = 1000 + users.size();
                u.username = name;
                u.pwd = p.getOrDefault("pwd", "");
                u.nickName = p.getOrDefault("nickName", name);
                u.loginType = p.getOrDefault("loginType", "1");
                users.put(name, u);
                return map("code", 200, "msg", "注册成功", "obj", u);
            }
            case "/api/dologin":
            case "/api/getUserInfo": {
                User u = users.get(p.getOrDefault("username", ""));
                if (u == null || !u.pwd.equals(p.get("pwd"))) return map("code", 0, "msg", "账号或密码错误");
                return map("code", 200, "msg", "成功", "obj", u);
            }
            // Only Nonce, CurTime and CheckSum are checked, and only when appSecret is set; the
            // real SMS service also requires the AppKey header, which is ignored here.
            case "/sms/sendcode.action": {
                Headers h = ex.getRequestHeaders();
                if (appSecret != null && !sha1(appSecret + h.getFirst("Nonce") + h.getFirst("CurTime")).equalsIgnoreCase(h.getFirst("CheckSum"))) {
                    return map("code", 414, "msg", "checksum error", "desc", "checksum error");
                }
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("\\d{11}")) return map("code", 414, "msg", "mobile error", "desc", "mobile error");
                String code = String.valueOf(100000 + random.nextInt(900000));
                return map("code", 200, "msg", "", "obj", code);
            }
            case "/v1/oneclick/check": {
                String token = p.getOrDefault("token", "");
                // Only the token's shape is checked; the real one-click check service also
                // requires signed credentials, which this one neither asks for nor checks.
                if (!token.matches("yd-\\d{11}")) return map("code", 400, "msg", "token invalid");
                return map("code", 200, "msg", "ok", "data", map("phone", token.substring(3)));
            }
            // Any code, even an empty or reused one, is accepted, appid and secret are not
            // checked, and the openid is derived from the code, so the same code always gives the
            // same openid; WeChat rejects invalid or already used codes and also returns
            // refresh_token and scope.
            case "/sns/oauth2/access_token": {
                String openid = "wx" + sha1(p.getOrDefault("code", "")).substring(0, 16);
                byte[] b = new byte[16];
                random.nextBytes(b);
                String token = hex(b);
                wechatTokens.put(token, openid);
                return map("openid", openid, "access_token", token, "expires_in", 7200);
            }
            // Only openid and nickname come back here, errcode is a string, and tokens never
            // expire though expires_in says 7200 seconds; WeChat also returns fields such as
            // headimgurl, gives errcode as a number and expires its tokens.
            case "/sns/userinfo": {
                String openid = p.getOrDefault("openid", "");
                if (!openid.equals(wechatTokens.get(p.get("access_token")))) {
                    return map("errcode", "40001", "errmsg", "invalid credential");
                }
                return map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4));
            }
            case "/api/queryVipPriceByKey": {
                List<Object> goods = new ArrayList<>();
                for (int i = 0; i < GOODS.length; i++) {
                    String[] g = GOODS[i];
                    double perDay = Double.parseDouble(g[1]) / Integer.parseInt(g[2]);
                    Map<String, Object> m = map("accName", g[0], "productPrice", g[1], "cardDayNum", g[2], "productKey", g[3],
                            "isSelect", i == 1 ? 1 : 0, "zPrice", String.format("%.2f元/天", perDay));
                    if (i == 1) m.put("zPaperWork", "推荐");
                    goods.add(m);
                }
                return map("code", 200, "isWechatAppPay", 0, "isAliAppPay", 0, "obj", goods);
            }
            case "/m/orderApi/status": {
                Order o = orders.get(p.getOrDefault("code", ""));
                return map("code", 200, "paid", o != null && o.paid);
            }
            case "/api/updateVip":
            case "/api/login/updateVipTimes": {
                Order o = orders.get(p.getOrDefault("orderNo", ""));
                User u = users.get(p.getOrDefault("username", ""));
                if (o == null || !o.paid || u == null) return map("code", 0, "msg", "订单未支付");
                return map("code", 200, "msg", "成功", "obj", u);
            }
            default:
                return null;
        }
    }

    /** The H5 pay page: records the order as pending (once) and shows its state. */
    private String payPage(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        Order o = orders.computeIfAbsent(code, c -> new Order());
        if (o.code == null) {
            o.code = code;
            o.username = p.getOrDefault("username", "");
            String days = p.getOrDefault("vipTimes", "");
            o.vipType = days;
            for (String[] g : GOODS) {
                if (g[2].equals(days)) o.vipType = g[3];
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<h1>" + esc(p.getOrDefault("name", "")) + "</h1><p>订单号：" + esc(code) + "</p>"
                + "<p>金额：" + esc(p.getOrDefault("amount", "")) + " 元（" + esc(p.getOrDefault("type", "")) + "）</p>"
                + "<p id=\"state\">" + (o.paid ? "已支付" : "未支付") + "</p></body></html>";
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sha1(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] solidPng(Color color) {
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
