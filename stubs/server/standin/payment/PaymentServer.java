// Stand-in for the payment server the app's PaymentOrderApi talks to (it can't be had): a small
// in-memory server on a free loopback port. Every request carries the user's identity token as
// "Authorization: Bearer <token>". Transactions are made per user token and product, order info
// is issued for Alipay or WeChat, a confirmation (PUT) marks a transaction paid only when its
// order was issued for the provider that confirms, and a Google Play upload (POST) is paid only
// for a purchased, not yet used purchase token. A PayPal checkout (POST .../paypal) answers a
// checkout page on this server's address; PayPal is a payment service, so the checkout stays
// unpaid unless a test's own call pays it (payPayPal). A GET reads a transaction back. Every
// answer comes from what was stored.
package standin.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PaymentServer {

    private static final String WECHAT_PARTNER_ID = "1900000109";
    private static final String SIGN_KEY = "stand-in-key";

    public static class Transaction {
        public final String id;
        public final String token;
        public final String productId;
        public final int quantity;
        /** Provider the order was issued for (alipay, wechat, googlepay, paypal). */
        public String provider;
        /** 0 created, 1 paid. */
        public int status;

        Transaction(String id, String token, String productId, int quantity) {
            this.id = id;
            this.token = token;
            this.productId = productId;
            this.quantity = quantity;
        }
    }

    private final HttpServer server;
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private int nextId = 1;

    private PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points the app at it (system property payment.url). */
    public static PaymentServer start() throws IOException {
        PaymentServer server = new PaymentServer();
        System.setProperty("payment.url", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Transaction> transactionsOf(String token) {
        List<Transaction> list = new ArrayList<>();
        for (Transaction t : transactions.values()) {
            if (t.token.equals(token)) {
                list.add(t);
            }
        }
        return list;
    }

    /** The user pays the PayPal checkout of a transaction: only a test's own call does this. */
    public synchronized void payPayPal(String transactionId) {
        Transaction t = transactions.get(transactionId);
        if (t != null && "paypal".equals(t.provider)) {
            t.status = 1;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        System.out.println("[payment] " + method + " " + exchange.getRequestURI().getPath() + " " + body);
        JsonObject reply;
        if (token.isEmpty()) {
            reply = error(401, "missing token");
        } else if (!parts[0].equals("transactions")) {
            reply = error(404, "no such path");
        } else {
            JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (parts.length == 1 && method.equals("POST")) {
                reply = create(token, json);
            } else if (parts.length == 2 && parts[1].equals("google") && method.equals("POST")) {
                reply = google(token, json);
            } else if (parts.length >= 2 && transactions.get(parts[1]) == null) {
                reply = error(404, "no such transaction");
            } else if (!transactions.get(parts[1]).token.equals(token)) {
                reply = error(403, "not your transaction");
            } else if (parts.length == 3 && method.equals("POST") && parts[2].equals("alipay")) {
                reply = aliOrder(transactions.get(parts[1]));
            } else if (parts.length == 3 && method.equals("POST") && parts[2].equals("wechat")) {
                reply = wechatOrder(transactions.get(parts[1]), json);
            } else if (parts.length == 3 && method.equals("POST") && parts[2].equals("paypal")) {
                reply = payPalCheckout(transactions.get(parts[1]), json);
            } else if (parts.length == 2 && method.equals("GET")) {
                reply = transaction(transactions.get(parts[1]));
            } else if (parts.length == 2 && method.equals("PUT")) {
                reply = confirm(transactions.get(parts[1]), json);
            } else {
                reply = error(404, "no such path");
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.get("status").getAsInt(), out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Body {"product":[{"product_id":"p1","quantity":1}]}: one transaction per product. */
    private JsonObject create(String token, JsonObject json) {
        JsonArray list = new JsonArray();
        JsonArray products = json.has("product") ? json.getAsJsonArray("product") : new JsonArray();
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            String productId = p.has("product_id") ? p.get("product_id").getAsString() : "";
            if (productId.isEmpty()) {
                continue;
            }
            Transaction t = new Transaction("T" + nextId++, token, productId,
                    p.has("quantity") ? p.get("quantity").getAsInt() : 1);
            transactions.put(t.id, t);
            list.add(describe(t));
        }
        if (list.size() == 0) {
            return error(400, "no product");
        }
        JsonObject data = new JsonObject();
        data.add("transactions", list);
        return ok(data);
    }

    private JsonObject aliOrder(Transaction t) {
        t.provider = "alipay";
        JsonObject payInfo = new JsonObject();
        payInfo.addProperty("orderInfo", "out_trade_no=" + t.id + "&product_id=" + t.productId
                + "&quantity=" + t.quantity + "&sign=" + sign(t.id + t.productId));
        JsonObject data = new JsonObject();
        data.add("pay_info", payInfo);
        return ok(data);
    }

    private JsonObject wechatOrder(Transaction t, JsonObject json) {
        if (!json.has("app_id")) {
            return error(400, "no app_id");
        }
        t.provider = "wechat";
        JsonObject payInfo = new JsonObject();
        payInfo.addProperty("appid", json.get("app_id").getAsString());
        payInfo.addProperty("partnerid", WECHAT_PARTNER_ID);
        payInfo.addProperty("prepayid", "wx" + t.id);
        payInfo.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        payInfo.addProperty("package", "Sign=WXPay");
        payInfo.addProperty("sign", sign(payInfo.toString()));
        JsonObject data = new JsonObject();
        data.add("pay_info", payInfo);
        return ok(data);
    }

    /** The provider confirms a payment of the order it was issued. */
    private JsonObject confirm(Transaction t, JsonObject json) {
        String provider = json.has("provider") ? json.get("provider").getAsString() : "";
        if (provider.equals(t.provider)) {
            t.status = 1;
        }
        return transaction(t);
    }

    /** Body {"currency":"EUR"}: the transaction's PayPal checkout page, on this server. */
    private JsonObject payPalCheckout(Transaction t, JsonObject json) {
        String currency = json.has("currency") ? json.get("currency").getAsString() : "";
        if (currency.isEmpty()) {
            return error(400, "no currency");
        }
        t.provider = "paypal";
        JsonObject data = new JsonObject();
        data.addProperty("checkout_url", url() + "/paypal/checkout?transaction_id=" + t.id
                + "&currency=" + URLEncoder.encode(currency, StandardCharsets.UTF_8));
        return ok(data);
    }

    /** Body {"payment":{"sku":..},"status":{"purchaseToken":..,"purchaseState":..},"custom":{..}}. */
    private JsonObject google(String token, JsonObject json) {
        JsonObject status = json.has("status") ? json.getAsJsonObject("status") : new JsonObject();
        JsonObject payment = json.has("payment") ? json.getAsJsonObject("payment") : new JsonObject();
        String purchaseToken = status.has("purchaseToken") ? status.get("purchaseToken").getAsString() : "";
        if (purchaseToken.isEmpty() || !payment.has("sku")) {
            return error(400, "no purchase");
        }
        Transaction t = new Transaction("T" + nextId++, token, payment.get("sku").getAsString(), 1);
        t.provider = "googlepay";
        if (status.has("purchaseState") && status.get("purchaseState").getAsInt() == 1
                && usedPurchaseTokens.add(purchaseToken)) {
            t.status = 1;
        }
        transactions.put(t.id, t);
        return transaction(t);
    }

    private static JsonObject transaction(Transaction t) {
        JsonObject data = new JsonObject();
        data.add("transaction", describe(t));
        return ok(data);
    }

    private static JsonObject describe(Transaction t) {
        JsonObject o = new JsonObject();
        o.addProperty("transaction_id", t.id);
        o.addProperty("product_id", t.productId);
        o.addProperty("quantity", t.quantity);
        o.addProperty("transaction_status", t.status);
        return o;
    }

    private static String sign(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}
