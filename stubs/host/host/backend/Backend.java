// Backend stand-in (stubs/): one HTTPS server on 127.0.0.1:443 for every host the app names
// (tv-api.example, api.example, api.vendor.example, oauth.vendor.example, apps.vendor.example,
// portal.example), reached through -Djdk.net.hosts.file=stubs/hosts. It keeps its state in memory
// and computes each answer from the request, that state and stubs/catalogue.json. Billing is a
// stand-in: no account can pay, hold a subscription or use a coupon unless a test's own call here
// grants it. Host side only: loaded outside Robolectric's sandbox (AppTestRunner).
package host.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's HTTPS calls: handle logs the method, host and path, then replies 503 while
 * down, 502 while the gateway flag is set, or else what route picks by host and path, all under
 * the object's lock. A device first registers via init, then trades its secret for a token. Menus,
 * ads and all partner actions but subscriptions need an unexpired Smv-Access-Token. auth-req
 * stores a five-digit code and queues an SMS; a msisdn_credentials token whose secret is the
 * SHA-256 hex of code plus SALT marks the number verified, which auth-set needs. start binds once
 * per JVM, then reset clears the state.
 */
public final class Backend {
    /** The OAuth client and salt this backend knows the app by (the app's ConfigKey values). */
    public static final String CLIENT_KEY = "YOUR_OAUTH_CLIENT_KEY";
    public static final String CLIENT_PWD = "YOUR_OAUTH_CLIENT_PWD";
    public static final String SALT = "YOUR_SALT";
    /** The SMS sender and the text before the code, as the operator sends them. */
    public static final String SMS_SENDER = "464";
    public static final String SMS_TEXT = "Votre code d'identification MTN TV est";

    private static Backend instance;

    private final JsonObject catalogue;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    // state, guarded by this
    private final Map<String, String> deviceSecrets = new HashMap<>();   // identity_key -> identity_secret
    private final Map<String, String> deviceEndpoints = new HashMap<>(); // identity_key -> endpoint_key
    private final Map<String, Long> tokens = new HashMap<>();            // access token -> expiry (ms)
    private final Map<String, String> smsCodes = new HashMap<>();        // msisdn -> code sent
    private final Set<String> verified = new HashSet<>();                // msisdn whose code was proven
    private final Set<String> signedIn = new HashSet<>();                // msisdn signed in (auth-set)
    private final Set<String> canPay = new HashSet<>();
    private final Map<String, String> coupons = new HashMap<>();         // coupon -> sku
    private final Map<String, List<JsonObject>> subscriptions = new HashMap<>();
    private final List<Sms> outbox = new ArrayList<>();
    private final List<String> statistics = new ArrayList<>();
    private final Map<String, String> notificationTokens = new HashMap<>(); // device -> token
    private final List<String> requests = new ArrayList<>();
    private int tokenLifetimeSeconds = 3600;
    private boolean refuseTokens;
    private boolean down;
    private boolean gatewayError;
    private boolean noAds;

    public static final class Sms {
        public final String from;
        public final String to;
        public final String body;

        Sms(String from, String to, String body) {
            this.from = from;
            this.to = to;
            this.body = body;
        }
    }

    /** Starts the server once per JVM and gives it back with a fresh state. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            instance = new Backend();
            instance.listen();
        }
        instance.reset();
        return instance;
    }

    private Backend() throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("stub.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public synchronized void reset() {
        deviceSecrets.clear();
        deviceEndpoints.clear();
        tokens.clear();
        smsCodes.clear();
        verified.clear();
        signedIn.clear();
        canPay.clear();
        coupons.clear();
        subscriptions.clear();
        outbox.clear();
        statistics.clear();
        notificationTokens.clear();
        requests.clear();
        tokenLifetimeSeconds = 3600;
        refuseTokens = false;
        down = false;
        gatewayError = false;
        noAds = false;
    }

    // region calls a test (or the start harness) makes in the JVM

    public synchronized void grantPayment(String msisdn) {
        canPay.add(msisdn);
    }

    public synchronized void grantSubscription(String msisdn, String sku, boolean autoRenew) {
        addSubscription(msisdn, sku, autoRenew);
    }

    public synchronized void grantCoupon(String code, String sku) {
        coupons.put(code, sku);
    }

    /** The account's subscriptions, each as its sku, then " auto-renew" while it renews. */
    public synchronized List<String> subscriptionsOf(String msisdn) {
        List<String> list = new ArrayList<>();
        for (JsonObject s : subscriptions.getOrDefault(msisdn, Collections.emptyList())) {
            list.add(s.getAsJsonObject("product").get("sku").getAsString()
                    + (s.getAsJsonObject("subscription").get("auto_renew").getAsInt() > 0 ? " auto-renew" : ""));
        }
        return list;
    }

    public synchronized boolean isSignedIn(String msisdn) {
        return signedIn.contains(msisdn);
    }

    /** The oldest SMS sent to that number still in the outbox, or null. */
    public synchronized Sms peekSms(String msisdn) {
        return outbox.stream().filter(sms -> sms.to.equals(msisdn)).findFirst().orElse(null);
    }

    /** Takes the oldest SMS sent to that number out of the outbox, or null. */
    public synchronized Sms takeSms(String msisdn) {
        for (Sms sms : outbox) {
            if (sms.to.equals(msisdn)) {
                outbox.remove(sms);
                return sms;
            }
        }
        return null;
    }

    public synchronized List<String> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized Map<String, String> notificationTokens() {
        return new HashMap<>(notificationTokens);
    }

    /** Method, host and path of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetimeSeconds = seconds;
    }

    public synchronized void setRefuseTokens(boolean refuse) {
        refuseTokens = refuse;
    }

    /** While down, every request is answered 503. */
    public synchronized void setDown(boolean isDown) {
        down = isDown;
    }

    /** While set, the ads menu answers with no ads. */
    public synchronized void setNoAds(boolean none) {
        noAds = none;
    }

    /** While set, every request is answered 502 with a gateway's HTML page. */
    public synchronized void setGatewayError(boolean isSet) {
        gatewayError = isSet;
    }

    // endregion

    private static final Pattern INIT = Pattern.compile(".*/client/device/init/([^/]+)");
    private static final Pattern STATISTIC = Pattern.compile(".*/client/[^/]+/statistic/([^/]+)");
    private static final Pattern MENU = Pattern.compile("/api/v2/client/[^/]+/menu/([^/]+)");
    private static final Pattern PARTNER = Pattern.compile("/api/v2/custom/partner/([a-z-]+)/([^/]+)(?:/([^/]+))?");

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + host + path);
                reply = down ? new Reply(503, "{\"message\":\"Service indisponible\"}")
                        : gatewayError ? new Reply(502, "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8), "text/html")
                        : route(exchange, host, path, body);
            }
            byte[] bytes = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static final class Reply {
        final int code;
        final byte[] body;
        final String contentType;

        Reply(int code, String json) {
            this(code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Reply(int code, byte[] body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private Reply route(HttpExchange exchange, String host, String path, String body) {
        String token = exchange.getRequestHeaders().getFirst("Smv-Access-Token");
        Matcher m;
        if (host.equals("oauth.vendor.example") || path.equals("/oauth/token.php")) {
            return token(exchange.getRequestHeaders().getFirst("Authorization"), json(body));
        }
        if ((m = INIT.matcher(path)).matches()) {
            return registerDevice();
        }
        if ((m = STATISTIC.matcher(path)).matches()) {
            statistics.add(m.group(1) + " " + body);
            return new Reply(200, "{}");
        }
        if ((host.equals("apps.vendor.example") || path.equals("/apps/")) && exchange.getRequestURI().getRawQuery() != null) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            notificationTokens.put(query.get("device_token"), query.get("notification_token"));
            return new Reply(200, "{}");
        }
        if (host.equals("api.example") && path.endsWith("/menu/ads-partner")) {
            if (!validToken(token)) {
                return new Reply(401, "{\"message\":\"Jeton invalide\"}");
            }
            JsonObject data = new JsonObject();
            data.add("elements", noAds ? new JsonArray() : catalogue.get("ads"));
            // the app compares the status with its own success word
            return data(data, "");
        }
        if (host.equals("portal.example")) {
            return portal(path);
        }
        if ((m = MENU.matcher(path)).matches()) {
            JsonObject menu = catalogue.getAsJsonObject("menus").getAsJsonObject(m.group(1));
            if (!validToken(token)) {
                return new Reply(401, "{\"message\":\"Jeton invalide\"}");
            }
            if (menu == null) {
                return new Reply(404, "{\"message\":\"Menu inconnu\"}");
            }
            JsonObject data = menu.deepCopy();
            data.addProperty("name", m.group(1));
            return data(data);
        }
        if (path.equals("/api/v3/ninatv/epg")) {
            return new Reply(200, catalogue.get("epg").toString());
        }
        if (path.equals("/api/v2/client/YOUR_CLIENT_KEY/receipt/register")) {
            return registerReceipt(json(body));
        }
        if ((m = PARTNER.matcher(path)).matches()) {
            return partner(m.group(1), m.group(2), m.group(3), token, form(body));
        }
        return new Reply(404, "{\"message\":\"Inconnu\"}");
    }

    private Reply registerDevice() {
        String identity = UUID.randomUUID().toString();
        deviceSecrets.put(identity, UUID.randomUUID().toString());
        deviceEndpoints.put(identity, UUID.randomUUID().toString());
        JsonObject data = new JsonObject();
        data.addProperty("identity_key", identity);
        data.addProperty("endpoint_key", deviceEndpoints.get(identity));
        data.addProperty("identity_secret", deviceSecrets.get(identity));
        // the app compares the status with its own success word
        return data(data, "");
    }

    private Reply token(String authorization, JsonObject request) {
        String client = "Basic " + Base64.getEncoder().encodeToString((CLIENT_KEY + ":" + CLIENT_PWD)
                .getBytes(StandardCharsets.UTF_8));
        String grant = string(request, "grant_type");
        String identity = string(request, "identity_key");
        String secret = string(request, "secret");
        boolean granted;
        if (refuseTokens || !client.equals(authorization)) {
            granted = false;
        } else if ("endpoint_credentials".equals(grant)) {
            granted = secret != null && secret.equals(deviceSecrets.get(identity));
        } else if ("msisdn_credentials".equals(grant)) {
            String code = smsCodes.get(identity);
            granted = code != null && sha256(code + SALT).equals(secret);
            if (granted) {
                verified.add(identity);
            }
        } else {
            granted = false;
        }
        if (!granted) {
            return new Reply(200, "{\"code\":\"401\",\"message\":\"Identifiants refusés\"}");
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", accessToken);
        data.addProperty("expires_in", tokenLifetimeSeconds);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.add("data", data);
        return new Reply(200, reply.toString());
    }

    private Reply partner(String action, String msisdn, String extra, String token, Map<String, String> form) {
        if (!validToken(token) && !action.equals("subscriptions")) {
            return new Reply(401, "{\"message\":\"Jeton invalide\"}");
        }
        switch (action) {
            case "auth-req": {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    code.append(random.nextInt(10));
                }
                smsCodes.put(msisdn, code.toString());
                verified.remove(msisdn);
                outbox.add(new Sms(SMS_SENDER, msisdn, SMS_TEXT + " " + code));
                JsonObject data = new JsonObject();
                data.addProperty("status", "sent");
                return data(data);
            }
            case "auth-set":
                if (!verified.contains(msisdn)) {
                    return new Reply(200, "{\"status\":\"error\",\"message\":\"Code non vérifié\"}");
                }
                signedIn.add(msisdn);
                return new Reply(200, "{\"status\":\"ok\",\"message\":\"ok\"}");
            case "check":
                return new Reply(200, signedIn.contains(msisdn) ? "{\"status\":\"ok\",\"message\":\"account ok\"}"
                        : "{\"status\":\"error\",\"message\":\"account invalid\"}");
            case "logout":
                signedIn.remove(msisdn);
                verified.remove(msisdn);
                return new Reply(200, "{\"status\":\"ok\",\"message\":\"ok\"}");
            case "subscriptions": {
                JsonArray list = new JsonArray();
                subscriptions.getOrDefault(msisdn, Collections.emptyList()).forEach(list::add);
                JsonObject reply = new JsonObject();
                reply.add("data", list);
                return new Reply(200, reply.toString());
            }
            case "subscribe":
                if (!signedIn.contains(msisdn) || !canPay.contains(msisdn)) {
                    return new Reply(402, "{\"message\":\"Solde insuffisant pour cette offre\"}");
                }
                addSubscription(msisdn, extra, true);
                return new Reply(200, "{\"status\":\"ok\"}");
            case "unsubscribe": {
                JsonObject found = null;
                for (JsonObject s : subscriptions.getOrDefault(msisdn, Collections.emptyList())) {
                    if (s.getAsJsonObject("product").get("sku").getAsString().equals(extra)) {
                        found = s;
                    }
                }
                if (found == null || !signedIn.contains(msisdn)) {
                    return new Reply(404, "{\"message\":\"Abonnement introuvable\"}");
                }
                found.getAsJsonObject("subscription").addProperty("auto_renew", 0);
                // the app reads this answer as a JSON string holding the JSON result
                return new Reply(200, gson.toJson("{\"data\":{\"result\":\"success\"}}"));
            }
            default:
                return new Reply(404, "{\"message\":\"Inconnu\"}");
        }
    }

    private Reply registerReceipt(JsonObject request) {
        String msisdn = string(request, "identity_key");
        JsonObject content = request.getAsJsonObject("receipt_content");
        String coupon = content == null ? null : string(content, "coupon_code");
        String sku = coupon == null ? null : coupons.remove(coupon);
        if (sku == null || !signedIn.contains(msisdn)) {
            return new Reply(400, "{\"message\":\"Coupon invalide\"}");
        }
        addSubscription(msisdn, sku, false);
        return new Reply(200, "{\"status\":\"ok\"}");
    }

    private void addSubscription(String msisdn, String sku, boolean autoRenew) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("auto_renew", autoRenew ? 1 : 0);
        subscription.addProperty("registered_at", LocalDate.now().toString());
        subscription.addProperty("ends_at", LocalDate.now().plusDays(30).toString());
        JsonObject product = new JsonObject();
        product.addProperty("sku", sku);
        JsonObject item = new JsonObject();
        item.add("subscription", subscription);
        item.add("product", product);
        subscriptions.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(item);
    }

    private Reply portal(String path) {
        if (path.endsWith(".png")) {
            return new Reply(200, Portal.image(path), "image/png");
        }
        String page = Portal.page(path.substring(path.lastIndexOf('/') + 1));
        return page == null ? new Reply(404, "{\"message\":\"Page inconnue\"}")
                : new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private boolean validToken(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private static Reply data(JsonObject data) {
        return data(data, null);
    }

    private static Reply data(JsonObject data, String status) {
        JsonObject reply = new JsonObject();
        if (status != null) {
            reply.addProperty("status", status);
        }
        reply.add("data", data);
        return new Reply(200, reply.toString());
    }

    private static JsonObject json(String body) {
        JsonElement element = body.isEmpty() ? null : new JsonParser().parse(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
