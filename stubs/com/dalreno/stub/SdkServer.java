/* Stand-in for the SDK's servers (v3.gameportal.example, v3.gamesdk.example, api.coupon-host.example,
   api.vendor.example), which can't be had here: one small HTTP server on loopback, reached through the
   JVM's http.proxyHost / http.proxyPort, so no URL of the SDK changes; HTTPS goes through https.proxyHost /
   https.proxyPort to a tunnel into the same server under TLS, with a certificate made by the JDK's keytool
   that the JVM's HTTPS trusts. The real-name check is taken over TLS only. It keeps accounts, roles, coupons
   and orders in memory. A request is the form fields a, b, c, ... of Encrypt.bytesWithABC; an answer is
   the Base64 of UTF-8 JSON {error, msg, data}, as Encrypt.decode reads it. It takes no money: an order
   is paid only with the account's coins, which new accounts don't have, or by a test's own call. */
package com.dalreno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SdkServer {
    private static final String[] ROLE_KEYS = {"playerid", "nickname", "profession", "lvl", "gang", "diamonds", "viplvl", "gamename", "servicename"};
    private static final long DAY = 24 * 3600;
    private static final int UNUSED = 0, USED = 1;

    public static class Account {
        public final String memberid;
        public String username;
        public long coins;
        public int vipType;
        public long vipExpire;
        public int age = -1;
        public long paidToday;
        public LocalDate paidDay;
        public final Map<String, String[]> roles = new HashMap<>();
        public final Map<String, Integer> coupons = new LinkedHashMap<>();

        Account(String memberid) {
            this.memberid = memberid;
            this.username = "vqs" + memberid;
        }
    }

    private static class Coupon {
        final String id, gameid;
        final long money, usecondition, expire;

        Coupon(String id, String gameid, long money, long usecondition, long expire) {
            this.id = id;
            this.gameid = gameid;
            this.money = money;
            this.usecondition = usecondition;
            this.expire = expire;
        }
    }

    public static class Order {
        public final String id, memberid, name, payStyle;
        public final long amount;
        public String couponId;
        public boolean paid;

        Order(String id, String memberid, String name, long amount, String payStyle, String couponId) {
            this.id = id;
            this.memberid = memberid;
            this.name = name;
            this.amount = amount;
            this.payStyle = payStyle;
            this.couponId = couponId;
        }
    }

    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final Map<String, Account> devices = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, String[]> service = new HashMap<>();

    private SdkServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", this::handle);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // the coupons of game 1001: three on offer, one expired
        coupons.put("1", new Coupon("1", "1001", 2, 6, now() + 30 * DAY));
        coupons.put("2", new Coupon("2", "1001", 3, 10, now() + 30 * DAY));
        coupons.put("3", new Coupon("3", "1001", 20, 100, now() + 30 * DAY));
        coupons.put("4", new Coupon("4", "1001", 5, 20, now() - DAY));
        service.put("dalreno", new String[]{"800010001", "800010002", "400-800-1001"});
    }

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy at it, and its HTTPS proxy at the tunnel.
     */
    public static SdkServer start() throws Exception {
        SdkServer sdkServer = new SdkServer();
        sdkServer.server.start();
        sdkServer.secure.start();
        new Thread(sdkServer::tunnel).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sdkServer.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sdkServer.tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return sdkServer;
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A key pair and self-signed certificate for v3.gameportal.example, made once by keytool; serves and trusts it.
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("sdkserver", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] pass = "stand-in".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "EC", "-alias", "server", "-dname", "CN=v3.gameportal.example", "-ext", "SAN=dns:v3.gameportal.example",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, pass);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client)).start();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One CONNECT of the JVM's HTTPS proxy: its header lines are read, then the bytes go both ways to the HTTPS server.
     */
    private void connect(Socket client) {
        try (Socket c = client; Socket tlsSocket = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int b, last = 0;
            while ((b = in.read()) != '\n' || last != '\n') {
                if (b == -1) {
                    return;
                }
                last = b == '\r' ? last : b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(tlsSocket.getOutputStream());
                    tlsSocket.shutdownOutput();
                } catch (IOException ignored) {
                }
            }).start();
            tlsSocket.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    public synchronized Account account(String memberid) {
        return accounts.get(memberid);
    }

    public synchronized Order order(String orderid) {
        return orders.get(orderid);
    }

    /**
     * Marks an order paid, as the pay channel's notice would.
     */
    public synchronized void paid(Order order) {
        Account account = accounts.get(order.memberid);
        order.paid = true;
        if (!LocalDate.now().equals(account.paidDay)) {
            account.paidDay = LocalDate.now();
            account.paidToday = 0;
        }
        account.paidToday += order.amount;
        if (order.payStyle.equals("31") || order.payStyle.equals("32")) {
            account.vipType = order.payStyle.equals("31") ? 1 : 2;
            account.vipExpire = Math.max(now(), account.vipExpire) + (account.vipType == 1 ? 30 : 365) * DAY;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Map<String, String> form = new HashMap<>();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
                }
            }
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = null;
            synchronized (this) {
                if (exchange instanceof HttpsExchange || !path.equals("/api/account/real_auth_api")) {
                    answer = answer(path, form);
                }
            }
            if (answer == null) {
                status = 404;
                body = new byte[0];
            } else {
                body = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> f) throws Exception {
        String a = f.getOrDefault("a", ""), b = f.getOrDefault("b", "");
        if (path.equals("/api/account/device_login")) {
            return login(a);
        } else if (path.equals("/qqserver")) {
            // the channel's customer service, else the default one
            String[] s = service.getOrDefault(a, new String[]{"800000001", "800000002", "400-800-1000"});
            JSONArray qq = new JSONArray().put(new JSONObject().put("qq", s[0])).put(new JSONObject().put("qq", s[1]));
            return ok(new JSONObject().put("qq", qq).put("hotline", s[2]));
        } else if (path.equals("/api/account/real_auth_api")) {
            return accounts.containsKey(f.get("c")) ? certify(accounts.get(f.get("c")), b) : fail("账号不存在");
        }
        Account account = accounts.get(a);
        if (account == null) {
            return fail("账号不存在");
        }
        switch (path) {
            case "/api/role/set":
                String[] role = new String[ROLE_KEYS.length];
                for (int i = 0; i < role.length; i++) {
                    role[i] = f.get(String.valueOf((char) ('c' + i)));
                }
                account.roles.put(b, role);
                return ok(new JSONObject());
            case "/api/role/get":
                String[] saved = account.roles.get(b);
                if (saved == null) {
                    return fail("没有角色信息");
                }
                JSONObject data = new JSONObject();
                for (int i = 0; i < saved.length; i++) {
                    data.put(ROLE_KEYS[i], saved[i]);
                }
                return ok(data);
            case "/api/coupon/report":
                JSONArray reported = b.isEmpty() ? new JSONArray() : new JSONArray(b);
                for (int i = 0; i < reported.length(); i++) {
                    Coupon coupon = coupons.get(reported.getJSONObject(i).optString("priceid"));
                    if (coupon != null && coupon.gameid.equals(reported.getJSONObject(i).optString("gameid"))) {
                        account.coupons.putIfAbsent(coupon.id, UNUSED);
                    }
                }
                return ok(new JSONObject());
            case "/api/coupon/lists":
                return couponLists(account, b);
            case "/api/coupon/getcoupon":
                Coupon coupon = coupons.get(b);
                if (coupon == null || coupon.expire < now() || account.coupons.containsKey(b)) {
                    return fail("不能领取");
                }
                account.coupons.put(b, UNUSED);
                return ok(new JSONObject());
            case "/api/coupon/cancel":
                Order cancelled = order(account, b);
                if (cancelled == null || cancelled.couponId.isEmpty() || cancelled.paid) {
                    return fail("订单没有可退回的优惠券");
                }
                account.coupons.put(cancelled.couponId, UNUSED);
                cancelled.couponId = "";
                return ok(new JSONObject());
            case "/api/pay/order":
                return order(account, f);
            case "/api/pay/coin":
                Order order = order(account, b);
                if (order == null || order.paid || account.coins < order.amount) {
                    return fail("平台币余额不足");
                }
                account.coins -= order.amount;
                paid(order);
                return ok(new JSONObject().put("usercoin", account.coins));
            case "/api/pay/query":
                Order queried = order(account, b);
                return queried == null ? fail("订单不存在") : ok(new JSONObject().put("status", queried.paid ? 1 : 0));
            case "/api/pay/limit":
                long single = account.age < 8 ? 0 : account.age < 16 ? 50 : 100;
                long remain = single * 4 - (LocalDate.now().equals(account.paidDay) ? account.paidToday / 100 : 0);
                return ok(new JSONObject().put("today_remain", Math.max(0, remain)).put("danci_limit", single));
            case "/api/vip/card":
                JSONArray cards = new JSONArray()
                        .put(new JSONObject().put("vip_type", 1).put("card_name", "月卡").put("price", 3000).put("oldprice", 5990))
                        .put(new JSONObject().put("vip_type", 2).put("card_name", "年卡").put("price", 30000).put("oldprice", 72000));
                JSONObject info = new JSONObject().put("vip_type", account.vipType).put("expire", account.vipExpire);
                return ok(new JSONObject().put("member_info", info).put("vip_card", cards));
            default:
                return null;
        }
    }

    private JSONObject login(String device) throws Exception {
        if (device.isEmpty()) {
            return fail("设备号为空");
        }
        Account account = devices.get(device);
        if (account == null) {
            account = new Account(String.valueOf(10000 + accounts.size()));
            devices.put(device, account);
            accounts.put(account.memberid, account);
        }
        long logintime = now();
        return ok(new JSONObject().put("memberid", account.memberid).put("username", account.username)
                .put("usercoin", account.coins).put("vip_discount", account.vipExpire > logintime ? 0.9 : 1)
                .put("logintime", logintime).put("sign", UUID.nameUUIDFromBytes((account.memberid + logintime).getBytes()).toString())
                .put("limit", limit(account)));
    }

    /**
     * Real-name check: the birth date stands at places 7 to 14 of the 18-character ID number.
     */
    private JSONObject certify(Account account, String idNumber) throws Exception {
        LocalDate birth;
        try {
            birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            birth = null;
        }
        if (idNumber.length() != 18 || birth == null) {
            return fail("身份证号码格式不正确");
        }
        account.age = Period.between(birth, LocalDate.now()).getYears();
        return ok(new JSONObject().put("limit", limit(account)));
    }

    private static JSONObject limit(Account account) throws Exception {
        boolean minor = account.age < 18;
        return new JSONObject().put("limit_status", minor ? 1 : 0).put("limit_type", account.age < 0 || !minor ? 0 : 3)
                .put("identify", account.age < 0 ? 1 : 0).put("day_time_limit", account.age < 0 || !minor ? 0 : 5400);
    }

    private JSONObject couponLists(Account account, String gameid) throws Exception {
        JSONArray unreceived = new JSONArray(), unused = new JSONArray(), used = new JSONArray();
        for (Coupon coupon : coupons.values()) {
            if (!coupon.gameid.equals(gameid)) {
                continue;
            }
            Integer state = account.coupons.get(coupon.id);
            boolean expired = coupon.expire < now();
            JSONObject item = new JSONObject().put("id", coupon.id).put("money", coupon.money)
                    .put("description", "满" + coupon.usecondition + "元减" + coupon.money + "元").put("game_id", coupon.gameid)
                    .put("usecondition", coupon.usecondition).put("coupon_type", state == null ? 0 : state == USED ? 1 : expired ? 2 : 0)
                    .put("expire", LocalDate.ofEpochDay(coupon.expire / DAY).toString());
            if (state == null) {
                if (!expired) {
                    unreceived.put(item);
                }
            } else if (state == USED || expired) {
                used.put(item);
            } else {
                unused.put(item);
            }
        }
        return ok(new JSONObject().put("unreceived", unreceived).put("unused", unused).put("used", used));
    }

    private JSONObject order(Account account, Map<String, String> f) throws Exception {
        long amount;
        try {
            amount = Long.parseLong(f.get("d"));
        } catch (NumberFormatException e) {
            return fail("金额错误");
        }
        String couponId = f.getOrDefault("k", "");
        if (!couponId.isEmpty()) {
            if (!Integer.valueOf(UNUSED).equals(account.coupons.get(couponId))) {
                return fail("优惠券不可用");
            }
            account.coupons.put(couponId, USED);
        }
        Order order = new Order("D" + (orders.size() + 1), account.memberid, f.get("c"), amount, f.getOrDefault("h", ""), couponId);
        orders.put(order.id, order);
        return ok(new JSONObject().put("orderid", order.id).put("amount", amount));
    }

    private Order order(Account account, String orderid) {
        Order order = orders.get(orderid);
        return order != null && order.memberid.equals(account.memberid) ? order : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("error", "0").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("error", "1").put("msg", msg);
    }
}
