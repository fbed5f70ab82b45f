// Stands in for the Fantasy Suite servers: the config host (config.json), the lookups document and
// the JSON API under {base}/api/ (user login, password recovery and reset here, the other areas in the *Routes
// modules) and the pictures under media/, in memory, seeded from stubs/data/.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One endpoint: takes the request's parameters, gives the reply object (written as JSON). */
    public interface Route {
        Object handle(Map<String, String> aParams);
    }

    /** An endpoint of an account's data: takes the email of the request's token and the parameters. */
    public interface AccountRoute {
        Object handle(String aEmail, Map<String, String> aParams);
    }

    /** A reply with its own status and content type; a String body is sent as it is (a 3xx reply's body is also its Location). */
    public static final class Reply {
        final int mStatus;
        final String mType;
        final Object mBody;

        public Reply(int aStatus, String aType, Object aBody) {
            mStatus = aStatus;
            mType = aType;
            mBody = aBody;
        }
    }

    /** Days a new account may use the data before it must buy the season pass. */
    public static final int TRIAL_DAYS = 30;

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final int TOKEN_TTL = 86400;
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private HttpServer mServer;
    private final OutsideHosts mOutside;
    private final String mBaseUrl;
    private final String mConfig;
    private final Map<String, Object> mLookups;
    private final Map<String, String> mMessages;
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();
    private final Map<String, String> mPasswords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> mRegistered = new ConcurrentHashMap<String, Long>();
    private final Map<String, Boolean> mBought = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, String> mResetCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mLastCodes = new ConcurrentHashMap<String, String>();
    private final List<String> mRequests = new CopyOnWriteArrayList<String>();
    private final List<String> mRecoveryRequests = new CopyOnWriteArrayList<String>();
    /** The maps keyed by an account's email, here and in the route modules. */
    private final List<Map<String, ?>> mAccountMaps = new CopyOnWriteArrayList<Map<String, ?>>();
    private final SecureRandom mRandom = new SecureRandom();

    @SuppressWarnings("unchecked")
    private StandInServer() throws Exception {
        bind(0);
        mOutside = new OutsideHosts(this::serve);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mConfig = JSON.writeValueAsString(load("config.json")).replace("${base}", mBaseUrl);
        mLookups = load("lookups.json");
        mMessages = (Map<String, String>) mLookups.get("usererrormessages");
        mAccountMaps.addAll(List.of(mPasswords, mRegistered, mBought, mLastCodes));
        for (Map.Entry<String, Object> e : load("accounts.json").entrySet()) {
            addAccount(e.getKey(), (String) e.getValue());
        }

        mRoutes.put("GET config.json", p -> mConfig);
        mRoutes.put("GET lookups.json", p -> mLookups);
        // team logos, avatars and tweet images: one picture for all
        byte[] picture;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("stubs-data/media.png")) {
            picture = in.readAllBytes();
        }
        mRoutes.put("GET media/*", p -> new Reply(200, "image/png", picture));
        mRoutes.put("POST api/user/login", this::login);
        mRoutes.put("POST api/user/recoveryPassword", this::recoveryPassword);
        mRoutes.put("POST api/user/resetPassword", this::resetPassword);
        AccountRoutes.install(this);
        DashboardRoutes.install(this);
        LeagueRoutes.install(this);
        NewsRoutes.install(this);
        NotificationRoutes.install(this);
        SocialRoutes.install(this);
        PurchaseRoutes.install(this);
    }

    /**
     * Adds an endpoint: the key is "METHOD path", e.g. "GET api/leagues", or for an outside host
     * "METHOD host/path", e.g. "GET login.yahoo.com/WSLogin/V1/get_auth_token". Gives the route it replaces.
     */
    public Route route(String aKey, Route aRoute) {
        return mRoutes.put(aKey, aRoute);
    }

    /** Adds an endpoint that answers invalid_token to a request without a valid token. */
    public void routeSignedIn(String aKey, AccountRoute aRoute) {
        mRoutes.put(aKey, p -> {
            String email = getAccountOfToken(p.get("token"));
            return email == null ? fail("invalid_token") : aRoute.handle(email, p);
        });
    }

    /** Adds a data endpoint: as routeSignedIn, and it answers the licence error to an account that must buy. */
    public void routeLicensed(String aKey, AccountRoute aRoute) {
        routeSignedIn(aKey, (e, p) -> {
            Reply refused = licenceError(e);
            return refused != null ? refused : aRoute.handle(e, p);
        });
    }

    /** When the account was registered (milliseconds); its trial runs TRIAL_DAYS from then. */
    public long getRegistered(String aEmail) {
        Long at = mRegistered.get(aEmail);
        return at == null ? System.currentTimeMillis() : at;
    }

    public void setRegistered(String aEmail, long aMillis) {
        mRegistered.put(aEmail, aMillis);
    }

    public boolean isBought(String aEmail) {
        return mBought.containsKey(aEmail);
    }

    public void setBought(String aEmail) {
        mBought.put(aEmail, Boolean.TRUE);
    }

    /** "bought", "trial" while the trial runs, else "need buy". */
    public String getPurchaseStatus(String aEmail) {
        if (isBought(aEmail)) {
            return "bought";
        }
        long trialEnd = getRegistered(aEmail) + TRIAL_DAYS * 86400000L;
        return System.currentTimeMillis() < trialEnd ? "trial" : "need buy";
    }

    /** The licence error a data endpoint answers to an account that must buy, or null. */
    private Reply licenceError(String aEmail) {
        if (!"need buy".equals(getPurchaseStatus(aEmail))) {
            return null;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", 0);
        reply.put("message", mMessages.get("need_buy"));
        return new Reply(402, "application/json; charset=utf-8", reply);
    }

    private void bind(int aPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::serve);
    }

    /** Binds a free port of 127.0.0.1, seeds the data and starts serving. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.mServer.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The HTTPS hosts outside the app's servers, reached through a proxy. */
    public OutsideHosts getOutsideHosts() {
        return mOutside;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Serves again after stop(), on the same port and with the same data. */
    public void restart() {
        try {
            bind(Integer.parseInt(mBaseUrl.substring(mBaseUrl.lastIndexOf(':') + 1)));
            mServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not restart", e);
        }
    }

    /** Every request received, as "METHOD path", in order. */
    public List<String> getRequests() {
        return new ArrayList<String>(mRequests);
    }

    /** Creates the account, or sets its password if it exists. */
    public void addAccount(String aEmail, String aPassword) {
        mPasswords.put(aEmail, aPassword);
        mRegistered.putIfAbsent(aEmail, System.currentTimeMillis());
    }

    public String getPassword(String aEmail) {
        return mPasswords.get(aEmail);
    }

    /** Has the map's entry of an account follow a change of the account's email. */
    public void keyedByEmail(Map<String, ?> aMap) {
        mAccountMaps.add(aMap);
    }

    /** Gives the account a new email: its tokens and reset links stay valid, its data follows. */
    public void changeEmail(String aEmail, String aNewEmail) {
        for (Map<String, ?> map : mAccountMaps) {
            move(map, aEmail, aNewEmail);
        }
        mTokens.replaceAll((t, e) -> e.equals(aEmail) ? aNewEmail : e);
        mResetCodes.replaceAll((c, e) -> e.equals(aEmail) ? aNewEmail : e);
    }

    private static <V> void move(Map<String, V> aMap, String aFrom, String aTo) {
        V value = aMap.remove(aFrom);
        if (value != null) {
            aMap.put(aTo, value);
        }
    }

    /** The email of the account the token was given to, or null. */
    public String getAccountOfToken(String aToken) {
        return aToken == null ? null : mTokens.get(aToken);
    }

    public List<String> getRecoveryRequests() {
        return new ArrayList<String>(mRecoveryRequests);
    }

    public String getResetCode(String aEmail) {
        return mLastCodes.get(aEmail);
    }

    private Object login(Map<String, String> p) {
        String email = p.get("email");
        String password = mPasswords.get(email == null ? "" : email);
        if (password == null || !password.equals(p.get("password"))) {
            return fail("wrong_password");
        }
        String token = random(16);
        mTokens.put(token, email);
        Map<String, Object> reply = ok();
        reply.put("token", token);
        reply.put("TTL", TOKEN_TTL);
        return reply;
    }

    private Object recoveryPassword(Map<String, String> p) {
        String email = p.get("email");
        mRecoveryRequests.add(String.valueOf(email));
        if (email == null || !mPasswords.containsKey(email)) {
            return fail("unknown_email");
        }
        String code = random(8);
        mResetCodes.put(code, email);
        mLastCodes.put(email, code);
        Map<String, Object> reply = ok();
        reply.put("message", "A link to reset the password was sent to " + email + ".");
        return reply;
    }

    private Object resetPassword(Map<String, String> p) {
        String password = p.get("password");
        if (password == null || password.isEmpty()) {
            return fail("empty_password");
        }
        String email = p.get("resetCode") == null ? null : mResetCodes.remove(p.get("resetCode"));
        if (email == null) {
            return fail("invalid_reset_code");
        }
        mPasswords.put(email, password);
        return ok();
    }

    public static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", 1);
        return reply;
    }

    /** A success reply with its payload under "data". */
    public static Map<String, Object> ok(Object aData) {
        Map<String, Object> reply = ok();
        reply.put("data", aData);
        return reply;
    }

    /** One page of the items, with their total: pageNumber from 1, pageSize 20 unless given. */
    public static Map<String, Object> page(List<Map<String, Object>> aAll, Map<String, String> aParams) {
        int size = Integer.parseInt(aParams.getOrDefault("pageSize", "20"));
        int number = Integer.parseInt(aParams.getOrDefault("pageNumber", "1"));
        int from = Math.min(aAll.size(), Math.max(0, (number - 1) * size));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("total", aAll.size());
        data.put("items", aAll.subList(from, Math.min(aAll.size(), from + size)));
        return ok(data);
    }

    /** A failure reply keyed by the lookup code, with its user text. */
    public Map<String, Object> fail(String aCode) {
        String text = mMessages.get(aCode);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", 0);
        reply.put("errors", Collections.singletonMap(aCode, text));
        reply.put("message", text);
        return reply;
    }

    public String random(int aBytes) {
        byte[] b = new byte[aBytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private void serve(HttpExchange aExchange) throws IOException {
        try {
            String path = aExchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> params = new HashMap<String, String>();
            parseForm(aExchange.getRequestURI().getRawQuery(), params);
            String type = aExchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = aExchange.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String key = aExchange.getRequestMethod() + " " + path;
            if (aExchange instanceof HttpsExchange) {
                String host = aExchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                key = aExchange.getRequestMethod() + " " + host + "/" + path;
                // outside hosts also get the raw body (under a reserved key) and the parameters of an OAuth
                // Authorization header (scribe and the Twitter client sign requests so)
                params.put("_body", new String(body, StandardCharsets.ISO_8859_1));
                Matcher m = OAUTH_PARAM.matcher(String.valueOf(aExchange.getRequestHeaders().getFirst("Authorization")));
                while (m.find()) {
                    params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
                }
            }
            mRequests.add(key);
            Route route = mRoutes.get(key);
            if (route == null) {
                // a route for every file of a folder, e.g. "GET media/*"
                route = mRoutes.get(key.substring(0, key.lastIndexOf('/') + 1) + "*");
            }
            Object reply = route == null ? null : route.handle(params);
            int status = 200;
            String replyType = "application/json; charset=utf-8";
            if (reply instanceof Reply) {
                status = ((Reply) reply).mStatus;
                replyType = ((Reply) reply).mType;
                reply = ((Reply) reply).mBody;
            }
            if (reply == null) {
                status = 404;
                Map<String, Object> notFound = new LinkedHashMap<String, Object>();
                notFound.put("success", 0);
                notFound.put("message", "Not found");
                reply = notFound;
            }
            byte[] out = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply : JSON.writeValueAsString(reply))
                    .getBytes(StandardCharsets.UTF_8);
            aExchange.getResponseHeaders().set("Content-Type", replyType);
            if (status / 100 == 3) {
                // a redirect Reply's body is the target
                aExchange.getResponseHeaders().set("Location", (String) reply);
            }
            aExchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = aExchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            aExchange.sendResponseHeaders(500, -1);
        } finally {
            aExchange.close();
        }
    }

    private static void parseForm(String aText, Map<String, String> aParams) {
        if (aText == null || aText.isEmpty()) {
            return;
        }
        for (String pair : aText.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            aParams.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Reads stubs/data/NAME from the class path, without its "_comment". */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> load(String aName) {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("stubs-data/" + aName)) {
            if (in == null) {
                throw new IOException("stubs-data/" + aName + " is not on the class path");
            }
            Map<String, Object> data = JSON.readValue(in, LinkedHashMap.class);
            data.remove("_comment");
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
