// Stands in for the app's server: the endpoints of league order, Yahoo and MFL imports (issue 5), on in-memory data
// (the accounts' league lists of DashboardRoutes);
// and for Yahoo's hosts the app and scribe call: WSLogin auth token, OAuth request token, sign-in page, access token, profile.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LeagueRoutes {

    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String HTML = "text/html; charset=utf-8";

    private final StandInServer mServer;
    private final Map<String, Object> mConsumer;
    private final Map<String, Map<String, Object>> mYahoo;
    private final Map<String, List<Map<String, Object>>> mMfl;
    /** Yahoo tokens given out: token -> Yahoo id (auth tokens, access tokens); request token -> its state. */
    private final Map<String, String> mAuthTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> mAccess = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> mRequestTokens = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private LeagueRoutes(StandInServer aServer) {
        mServer = aServer;
        Map<String, Object> data = StandInServer.load("leagues.json");
        mConsumer = (Map<String, Object>) data.get("consumer");
        mYahoo = (Map<String, Map<String, Object>>) data.get("yahoo");
        mMfl = (Map<String, List<Map<String, Object>>>) data.get("mfl");
    }

    static void install(StandInServer aServer) {
        LeagueRoutes r = new LeagueRoutes(aServer);
        aServer.routeSignedIn("POST api/leagues/order", r::order);
        aServer.routeSignedIn("POST api/yahoo/import", r::yahooImport);
        aServer.routeSignedIn("GET api/mfl/getMyLeagues", (e, p) -> StandInServer.ok(r.mflLeaguesOf(p.get("email"))));
        aServer.routeSignedIn("POST api/mfl/import", r::mflImport);
        aServer.route("GET login.yahoo.com/WSLogin/V1/get_auth_token", r::authToken);
        aServer.route("GET api.login.yahoo.com/oauth/v2/get_token", r::directToken);
        aServer.route("POST api.login.yahoo.com/oauth/v2/get_request_token", r::requestToken);
        aServer.route("GET login.yahoo.com/config/login", p -> r.signInPage(p.get(".done"), ""));
        aServer.route("GET api.login.yahoo.com/oauth/v2/request_auth", p -> r.signInPage(
                "https://api.login.yahoo.com/oauth/v2/request_auth?oauth_token=" + p.get("oauth_token"), ""));
        aServer.route("POST api.login.yahoo.com/oauth/v2/request_auth", r::authorize);
        aServer.route("POST api.login.yahoo.com/oauth/v2/get_token", r::accessToken);
        for (Map.Entry<String, Map<String, Object>> e : r.mYahoo.entrySet()) {
            aServer.route("GET social.yahooapis.com/v1/user/" + e.getValue().get("guid") + "/profile", p -> r.profile(p, e.getKey()));
        }
    }

    /** orderList: [{"leagueID":id,"order":1..n}, ..., {"deletedID":id,"order":0}]. */
    @SuppressWarnings("unchecked")
    private Object order(String aEmail, Map<String, String> p) {
        List<Map<String, Object>> entries;
        try {
            entries = new ObjectMapper().readValue(String.valueOf(p.get("orderList")), List.class);
        } catch (IOException e) {
            return mServer.fail("unknown_league");
        }
        List<Map<String, Object>> leagues = DashboardRoutes.leaguesOf(mServer, aEmail);
        synchronized (leagues) {
            Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
            for (Map<String, Object> l : leagues) {
                byId.put(String.valueOf(l.get("ID")), l);
            }
            for (Map<String, Object> e : entries) {
                Object id = e.containsKey("deletedID") ? e.get("deletedID") : e.get("leagueID");
                if (!byId.containsKey(String.valueOf(id))) {
                    return mServer.fail("unknown_league");
                }
            }
            for (Map<String, Object> e : entries) {
                if (e.containsKey("deletedID")) {
                    leagues.remove(byId.get(String.valueOf(e.get("deletedID"))));
                } else {
                    byId.get(String.valueOf(e.get("leagueID"))).put("order", e.get("order"));
                }
            }
            leagues.sort((a, b) -> Integer.compare(((Number) a.getOrDefault("order", 0)).intValue(),
                    ((Number) b.getOrDefault("order", 0)).intValue()));
        }
        return StandInServer.ok();
    }

    /** Adds the leagues the account does not have yet; gives those added. */
    private List<Map<String, Object>> add(String aEmail, List<Map<String, Object>> aLeagues) {
        List<Map<String, Object>> leagues = DashboardRoutes.leaguesOf(mServer, aEmail);
        List<Map<String, Object>> added = new ArrayList<>();
        synchronized (leagues) {
            for (Map<String, Object> l : aLeagues) {
                if (leagues.stream().noneMatch(x -> x.get("ID").equals(l.get("ID")))) {
                    Map<String, Object> copy = new LinkedHashMap<>(l);
                    copy.remove("password");
                    copy.put("order", leagues.size() + 1);
                    leagues.add(copy);
                    added.add(copy);
                }
            }
        }
        return added;
    }

    @SuppressWarnings("unchecked")
    private Object yahooImport(String aEmail, Map<String, String> p) {
        String[] access = p.get("access_token") == null ? null : mAccess.get(p.get("access_token"));
        if (access == null || !access[1].equals(p.get("access_token_secret")) || !access[2].equals(p.get("session_handle"))) {
            return mServer.fail("yahoo_not_linked");
        }
        List<Map<String, Object>> added = add(aEmail, (List<Map<String, Object>>) mYahoo.get(access[0]).get("leagues"));
        return StandInServer.ok(Collections.singletonMap("count", added.size()));
    }

    private List<Map<String, Object>> mflLeaguesOf(String aEmail) {
        List<Map<String, Object>> leagues = new ArrayList<>();
        for (Map<String, Object> l : mMfl.getOrDefault(aEmail == null ? "" : aEmail.toLowerCase(), Collections.emptyList())) {
            Map<String, Object> copy = new LinkedHashMap<>(l);
            copy.remove("password");
            leagues.add(copy);
        }
        return leagues;
    }

    /** A wrong league password imports nothing: the reply's list is empty. */
    private Object mflImport(String aEmail, Map<String, String> p) {
        List<Map<String, Object>> match = new ArrayList<>();
        for (Map<String, Object> l : mMfl.getOrDefault(String.valueOf(p.get("email")).toLowerCase(), Collections.emptyList())) {
            if (l.get("ID").equals(p.get("leagueID")) && l.get("password").equals(p.get("password"))) {
                match.add(l);
            }
        }
        add(aEmail, match);
        List<Map<String, Object>> imported = new ArrayList<>();
        for (Map<String, Object> l : mflLeaguesOf(p.get("email"))) {
            if (!match.isEmpty() && l.get("ID").equals(p.get("leagueID"))) {
                imported.add(l);
            }
        }
        return StandInServer.ok(imported);
    }

    private boolean consumerOk(Map<String, String> p) {
        return mConsumer.get("key").equals(p.get("oauth_consumer_key"));
    }

    private static StandInServer.Reply refuse(String aProblem) {
        return new StandInServer.Reply(401, FORM, "oauth_problem=" + aProblem);
    }

    /** WSLogin: the Yahoo id and password give a token for the direct OAuth exchange. */
    private Object authToken(Map<String, String> p) {
        Map<String, Object> account = mYahoo.get(String.valueOf(p.get("login")));
        if (!consumerOk(p) || account == null || !account.get("password").equals(p.get("passwd"))) {
            return new StandInServer.Reply(401, "text/plain", "Error=InvalidCredentials");
        }
        String token = mServer.random(12);
        mAuthTokens.put(token, p.get("login"));
        return new StandInServer.Reply(200, "text/plain", "AuthToken=" + token);
    }

    private boolean timestampOk(Map<String, String> p) {
        try {
            return Math.abs(Long.parseLong(p.get("oauth_timestamp")) - System.currentTimeMillis() / 1000) < 600;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An access token; its values hold characters that the form-encoded reply escapes. */
    private Object grant(String aYahooId) {
        String token = "A=" + mServer.random(12);
        String secret = mServer.random(8);
        String handle = "AK/" + mServer.random(8);
        mAccess.put(token, new String[] {aYahooId, secret, handle});
        return new StandInServer.Reply(200, FORM, "oauth_token=" + URLEncoder.encode(token, StandardCharsets.UTF_8)
                + "&oauth_token_secret=" + secret + "&oauth_expires_in=3600&oauth_session_handle="
                + URLEncoder.encode(handle, StandardCharsets.UTF_8) + "&oauth_authorization_expires_in=86400"
                + "&xoauth_yahoo_guid=" + mYahoo.get(aYahooId).get("guid"));
    }

    /** get_token with a WSLogin token, PLAINTEXT signed. */
    private Object directToken(Map<String, String> p) {
        String yahooId = p.get("oauth_token") == null ? null : mAuthTokens.get(p.get("oauth_token"));
        if (!consumerOk(p) || !(mConsumer.get("secret") + "&").equals(p.get("oauth_signature"))) {
            return refuse("signature_invalid");
        }
        if (!timestampOk(p) || p.get("oauth_nonce") == null) {
            return refuse("timestamp_refused");
        }
        return yahooId == null ? refuse("token_rejected") : grant(yahooId);
    }

    private Object requestToken(Map<String, String> p) {
        // Unlike an OAuth 1.0a provider such as Yahoo, which verifies oauth_signature and rejects
        // a bad one, this stub checks only the consumer key, the timestamp and the callback, so
        // any signature is accepted.
        if (!consumerOk(p) || !timestampOk(p) || p.get("oauth_callback") == null) {
            return refuse("parameter_rejected");
        }
        String token = mServer.random(12);
        Map<String, String> state = new ConcurrentHashMap<>();
        state.put("callback", p.get("oauth_callback"));
        mRequestTokens.put(token, state);
        // The token secret sent back is not stored, so later requests are never checked against
        // it; in OAuth the access-token request must be signed with this secret.
        return new StandInServer.Reply(200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + mServer.random(8)
                + "&oauth_expires_in=3600&oauth_callback_confirmed=true");
    }

    private static String html(String aText) {
        return aText.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** Yahoo's sign-in and consent page; the form posts to request_auth. */
    private Object signInPage(String aAuthUrl, String aError) {
        return new StandInServer.Reply(200, HTML, "<html><body><h1>Sign in to Yahoo!</h1><p>" + aError + "</p>"
                + "<form method=\"post\" action=\"" + html(String.valueOf(aAuthUrl)) + "\">"
                + "<input name=\"login\"><input name=\"passwd\" type=\"password\">"
                + "<button type=\"submit\" name=\"agree\" value=\"1\">Agree</button>"
                + "<button type=\"submit\" id=\"deny\" name=\"deny\" value=\"1\">Cancel</button></form></body></html>");
    }

    private static StandInServer.Reply redirect(String aUrl) {
        return new StandInServer.Reply(302, "text/plain", aUrl);
    }

    /** The signed-in user agrees (a verifier goes to the callback) or denies. */
    private Object authorize(Map<String, String> p) {
        String token = p.get("oauth_token");
        Map<String, String> state = token == null ? null : mRequestTokens.get(token);
        if (state == null) {
            return refuse("token_rejected");
        }
        String callback = state.get("callback") + (state.get("callback").contains("?") ? "&" : "?");
        if (p.containsKey("deny")) {
            mRequestTokens.remove(token);
            return redirect(callback + "denied=" + token);
        }
        Map<String, Object> account = mYahoo.get(String.valueOf(p.get("login")).toLowerCase());
        if (account == null || !account.get("password").equals(p.get("passwd"))) {
            return signInPage("https://api.login.yahoo.com/oauth/v2/request_auth?oauth_token=" + token,
                    "Invalid ID or password.");
        }
        String verifier = mServer.random(4);
        state.put("verifier", verifier);
        state.put("yahooId", String.valueOf(p.get("login")).toLowerCase());
        return redirect(callback + "oauth_token=" + token + "&oauth_verifier=" + verifier);
    }

    /** get_token with an authorized request token and its verifier (scribe, OAuth header). */
    private Object accessToken(Map<String, String> p) {
        Map<String, String> state = p.get("oauth_token") == null ? null : mRequestTokens.get(p.get("oauth_token"));
        // As with the request token, oauth_signature is never checked here; the consumer key, the
        // timestamp and the verifier are all that decide the reply.
        if (!consumerOk(p) || !timestampOk(p)) {
            return refuse("parameter_rejected");
        }
        if (state == null || state.get("verifier") == null || !state.get("verifier").equals(p.get("oauth_verifier"))) {
            return refuse("token_rejected");
        }
        mRequestTokens.remove(p.get("oauth_token"));
        return grant(state.get("yahooId"));
    }

    private Object profile(Map<String, String> p, String aYahooId) {
        // Only the oauth_token value is looked up; the request's OAuth signature is not verified,
        // as a real signed Yahoo API call would be.
        String[] access = p.get("oauth_token") == null ? null : mAccess.get(p.get("oauth_token"));
        if (access == null || !access[0].equals(aYahooId)) {
            return refuse("token_rejected");
        }
        Map<String, Object> account = mYahoo.get(aYahooId);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("guid", account.get("guid"));
        profile.put("nickname", aYahooId);
        profile.put("emails", Collections.singletonList(Map.of("handle", account.get("email"), "primary", true)));
        return Collections.singletonMap("profile", profile);
    }
}
