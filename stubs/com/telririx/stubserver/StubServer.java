// Stand-in for the maker's backend server (stubs/): an in-memory HTTP server answering the app's ApiService calls.
package com.telririx.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();    // token -> user id
    private final Map<String, Addr> takeAddrs = new HashMap<>();   // "T"+photoId or "U"+userId -> take address
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private long nextId = 1;

    static class Addr { String name, mobile, addr; }
    static class Avatar { String imgUrl; }
    static class Binding { String mobile; }
    static class User {
        long id; String userType, unionid, nickname, sex, brith, addr;
        Avatar userAvatar = new Avatar(); Binding userBinding = new Binding();
    }
    static class Info {
        Long id, keyId, extendId, updateTime; Integer type; int pNum; String coverUrl, name, mobile, addr;
    }
    static class Order {
        long id; String no; Long keyId; Integer type, comType, express_type; int status; float total;
        long createTime; String express_no, name, mobile, addr; JsonElement express;
        transient String photoId; transient long userId; transient List<Info> infos = new ArrayList<>();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("stubdata.json"), UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only (no HTTP path pays): marks an unpaid order paid, as the billing callback would. */
    public synchronized boolean markPaid(String orderNo) {
        for (Order o : orders.values()) {
            if (o.no.equals(orderNo) && o.status == 0) {
                o.status = 1;
                return true;
            }
        }
        return false;
    }

    /** For tests only: ships a paid order with an express company (id from the express list) and tracking number. */
    public synchronized boolean ship(String orderNo, int expressType, String expressNo) {
        for (Order o : orders.values()) {
            if (o.no.equals(orderNo) && o.status == 1) {
                o.express_type = expressType;
                o.express_no = expressNo;
                return true;
            }
        }
        return false;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
        String photoId = ex.getRequestHeaders().getFirst("photoId");
        String token = ex.getRequestHeaders().getFirst("token");
        String type = "application/json;charset=UTF-8", body = page(seg[0], p);
        int code = 200;
        if (body != null) {
            type = "text/html;charset=UTF-8";
        } else {
            Map<String, Object> r;
            try {
                r = answer(ex.getRequestMethod() + " " + seg[0], seg.length > 1 ? seg[1] : null,
                        p, photoId == null ? "" : photoId, token);
            } catch (RuntimeException e) {
                r = resp(1, "请求参数错误", null);
            }
            if (r.get("stateCode").equals(404)) code = 404;
            body = GSON.toJson(r);
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static Map<String, Object> resp(int stateCode, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("stateCode", stateCode);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private Map<String, Object> answer(String call, String arg, Map<String, String> p, String photoId, String token) {
        Long uid = token == null ? null : sessions.get(token);
        User u = uid == null ? null : users.get(uid);
        switch (call) {
            case "GET appInfo": return resp(0, "成功", appInfo());
            case "GET customer": return resp(0, "成功", data.get("customer"));
            case "GET cityLists": return resp(0, "成功", data.get("cities"));
            case "GET idphotoColorLists": return resp(0, "成功", data.get("colors"));
            case "GET expressLists": return resp(0, "成功", data.get("express"));
            case "POST userStart": { // the stored user (userType, unionid): a new session while it has one, else status 0
                User known = find(p.get("userType"), p.get("unionid"));
                return resp(0, "成功", known == null ? null : view(known, sessions.containsValue(known.id) ? session(known) : null));
            }
            case "POST userLogin": return login(p);
            case "GET orderDetails": case "POST createOrder": case "POST updateOrderAddr": case "POST updateOrderInfo":
            case "POST updateOrder": case "POST updateOrderStatus": case "POST idphotoUpdateAddr":
                if (photoId.isEmpty()) return resp(1, "设备标识缺失", null);
                return orderCall(call.substring(call.indexOf(' ') + 1), arg, p, "T", photoId, null);
            case "GET orderUserDetails": case "POST createUserOrder": case "POST updateUserOrderAddr":
            case "POST updateUserOrderInfo": case "POST updateUserOrder": case "POST updateUserOrderStatus":
            case "POST updateUserAddr": case "POST userBinding": case "POST signOut": case "POST withdraw":
                if (u == null) return resp(99999, "请先登录", null);
                return userCall(call.substring(call.indexOf(' ') + 1).replace("User", ""), arg, p, u);
            case "POST payUrl": {
                Order o = orders.get(Long.valueOf(p.get("orderId")));
                boolean mine = o != null && o.no.equals(p.get("no"))
                        && (o.userId != 0 ? o.userId == (uid == null ? -1 : uid) : o.photoId.equals(photoId));
                if (!mine) return resp(1, "订单不存在", null);
                if (o.status != 0) return resp(1, o.status == 1 ? "订单已支付" : "订单已取消", null);
                Map<String, String> d = new HashMap<>();
                d.put("url", url() + "pay?payWay=" + arg + "&no=" + o.no);
                return resp(0, "成功", d);
            }
            default: return resp(404, "接口不存在", null);
        }
    }

    private Map<String, Object> userCall(String name, String arg, Map<String, String> p, User u) {
        switch (name) {
            case "userBinding":
                u.userBinding.mobile = p.get("mobile");
                return resp(0, "绑定成功", u.userBinding);
            case "signOut":
                sessions.values().removeIf(id -> id == u.id);
                return resp(0, "已退出登录", null);
            case "withdraw":
                users.remove(u.id);
                sessions.values().removeIf(id -> id == u.id);
                orders.values().removeIf(o -> o.userId == u.id);
                takeAddrs.remove("U" + u.id);
                return resp(0, "账号已注销", null);
            default:
                return orderCall(name, arg, p, "U", null, u);
        }
    }

    /** Address and order calls of a device (prefix T, photoId) or of a user (prefix U, u). */
    private Map<String, Object> orderCall(String name, String arg, Map<String, String> p, String prefix, String photoId, User u) {
        String owner = u == null ? "T" + photoId : "U" + u.id;
        if (name.equals("idphotoUpdateAddr") || name.equals("updateAddr")) {
            Addr a = addr(p);
            takeAddrs.put(owner, a);
            return resp(0, "地址保存成功", a);
        }
        if (name.equals("createOrder")) {
            Order o = new Order();
            o.id = nextId++;
            o.no = String.format("%s%tY%<tm%<td%<tH%<tM%<tS%04d", prefix, new Date(), o.id);
            o.keyId = Long.valueOf(p.get("keyId"));
            o.type = Integer.valueOf(p.get("type"));
            o.comType = Integer.valueOf(p.getOrDefault("comType", "0"));
            o.createTime = System.currentTimeMillis() / 1000;
            o.photoId = photoId;
            o.userId = u == null ? 0 : u.id;
            orders.put(o.id, o);
            return resp(0, "订单创建成功", o);
        }
        Order o = orders.get(Long.valueOf(p.get("orderId")));
        if (o == null || !o.no.startsWith(prefix) || (u == null ? !photoId.equals(o.photoId)
                : o.userId != u.id || !o.no.equals(p.get("no")))) {
            return resp(1, "订单不存在", null);
        }
        switch (name) {
            case "orderDetails":
                o.express = null;
                for (JsonElement e : data.getAsJsonArray("express")) {
                    if (o.express_type != null && e.getAsJsonObject().get("id").getAsInt() == o.express_type) o.express = e;
                }
                return resp(0, "成功", o);
            case "updateOrderStatus": {
                int status = Integer.parseInt(p.get("status"));
                if (status != 2 || o.status != 0) return resp(1, "订单状态不可修改", null);
                o.status = 2;
                return resp(0, "订单已取消", o);
            }
        }
        if (o.status != 0) return resp(1, "订单已支付或已取消，不能修改", null);
        switch (name) {
            case "updateOrder":
                o.comType = Integer.valueOf(p.get("comType"));
                return resp(0, "订单已更新", o);
            case "updateOrderAddr":
                setAddr(o, addr(p));
                return resp(0, "地址修改成功", addr(p));
            case "updateOrderInfo": {
                List<Info> in = GSON.fromJson(p.get("orderInfoJson"), new TypeToken<List<Info>>() { }.getType());
                for (int i = 0; i < in.size(); i++) { // the i-th item updates the order's i-th print item
                    Info n = in.get(i), e = i < o.infos.size() ? o.infos.get(i) : new Info();
                    if (e.id == null) { e.id = nextId++; o.infos.add(e); }
                    e.pNum = n.pNum;
                    if (n.keyId != null) e.keyId = n.keyId;
                    if (n.type != null) e.type = n.type;
                    if (n.extendId != null) e.extendId = n.extendId;
                    if (n.coverUrl != null) e.coverUrl = n.coverUrl;
                    e.updateTime = System.currentTimeMillis() / 1000;
                }
                while (o.infos.size() > in.size()) o.infos.remove(o.infos.size() - 1);
                if (p.get("name") != null) setAddr(o, addr(p));
                else setAddr(o, null);
                return resp(0, "订单信息已更新", o.infos);
            }
            default: return resp(404, "接口不存在", null);
        }
    }

    private static Addr addr(Map<String, String> p) {
        Addr a = new Addr();
        a.name = p.get("name");
        a.mobile = p.get("mobile");
        a.addr = p.get("addr");
        return a;
    }

    /** Sets the order's address (null keeps it) and copies it onto its print items. */
    private static void setAddr(Order o, Addr a) {
        if (a != null) { o.name = a.name; o.mobile = a.mobile; o.addr = a.addr; }
        for (Info i : o.infos) { i.name = o.name; i.mobile = o.mobile; i.addr = o.addr; }
    }

    private User find(String userType, String unionid) {
        for (User u : users.values()) {
            if (u.userType.equals(userType) && u.unionid.equals(unionid)) return u;
        }
        return null;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String type = p.get("userType");
        // WeChat stand-in: the auth code names the WeChat account
        String unionid = "WX".equals(type) ? (p.get("code") == null ? null : "wx_" + p.get("code")) : p.get("unionid");
        if (!("WX".equals(type) || "QQ".equals(type)) || unionid == null || unionid.isEmpty()) {
            return resp(1, "登录失败", null);
        }
        User u = find(type, unionid);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.userType = type;
            u.unionid = unionid;
            u.nickname = "微信用户" + u.id;
            users.put(u.id, u);
        }
        if ("QQ".equals(type)) {
            u.nickname = p.get("nickname");
            u.userAvatar.imgUrl = p.get("imgUrl");
            u.brith = p.get("brith");
            u.sex = p.get("sex");
            u.addr = p.get("addr");
        }
        return resp(0, "登录成功", view(u, session(u)));
    }

    private String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    /** The user as answered: with the session token and status 1, or status 0 when its session has ended. */
    private static JsonObject view(User u, String token) {
        JsonObject j = GSON.toJsonTree(u).getAsJsonObject();
        j.addProperty("token", token);
        j.addProperty("status", token == null ? 0 : 1);
        return j;
    }

    private JsonObject appInfo() {
        JsonObject d = data.getAsJsonObject("project");
        JsonObject cloud = new JsonObject();
        cloud.addProperty("cosBaseUrl", d.get("cosBaseUrl").getAsString());
        cloud.addProperty("cloundSecretId", hex(d.get("secretId").getAsString()));
        cloud.addProperty("cloundSecretKey", hex(d.get("secretKey").getAsString()));
        cloud.addProperty("cloundRegion", d.get("region").getAsString());
        cloud.addProperty("cloundBucket", d.get("bucket").getAsString());
        JsonObject j = new JsonObject();
        j.addProperty("baseUrl", url());
        j.addProperty("wxPayUrl", url() + "wxpay");
        j.addProperty("payStatusUrl", url() + "payStatus");
        j.add("multiPrice", d.get("multiPrice"));
        j.add("mpId", d.get("mpId"));
        j.add("tencentCloud", cloud);
        j.add("verCode", d.get("verCode"));
        return j;
    }

    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(UTF_8)) b.append(String.format("%02x", c & 0xff));
        return b.toString();
    }

    /** The served pages: pay (the billing stand-in's page), wxpay (the WeChat wrapper) and payStatus. */
    private String page(String name, Map<String, String> p) {
        String title, text;
        switch (name) {
            case "pay":
            case "payStatus": {
                Order o = null;
                for (Order e : orders.values()) if (e.no.equals(p.get("no"))) o = e;
                title = name.equals("pay") ? "订单支付" : "支付结果";
                text = o == null ? "订单不存在" : "订单号：" + o.no + "<br>状态："
                        + (o.status == 0 ? "待支付（测试环境不能付款）" : o.status == 1 ? "已支付" : "已取消");
                break;
            }
            case "wxpay": {
                String url = p.getOrDefault("payUrl", "");
                title = "微信支付";
                text = "<a href=\"" + url.replace("\"", "%22") + "\">继续支付</a>";
                break;
            }
            default: return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
    }
}
