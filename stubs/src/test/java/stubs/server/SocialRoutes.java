// Stands in for Twitter (api.twitter.com, issue 8), on in-memory data: the OAuth 1.0a sign-in (request
// token, the authorize page with its sign-in form, access token), the signed-in user's profile and the
// photo post (update_with_media, refusing a status equal to the user's last one, as Twitter does).
// OAuth signatures are checked for presence only.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SocialRoutes {

    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String JSON = "application/json; charset=utf-8";

    /** A request token: its secret, callback, and once authorized the verifier and the user. */
    private static final class RequestToken {
        String mSecret;
        String mCallback;
        String mVerifier;
        String mScreenName;
    }

    private static final Map<String, RequestToken> sRequestTokens = new ConcurrentHashMap<String, RequestToken>();
    /** Access token -> screen name of its user. */
    private static final Map<String, String> sAccessTokens = new ConcurrentHashMap<String, String>();
    /** Screen name -> the user's tweets, oldest first. */
    private static final Map<String, List<Map<String, Object>>> sTweets = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    private SocialRoutes() {
    }

    static void install(StandInServer aServer) {
        aServer.route("POST api.twitter.com/oauth/request_token", p -> requestToken(aServer, p));
        aServer.route("GET api.twitter.com/oauth/authorize", p -> authorize(aServer, p));
        aServer.route("POST api.twitter.com/oauth/access_token", p -> accessToken(aServer, p));
        aServer.route("GET api.twitter.com/1.1/account/verify_credentials.json", SocialRoutes::verifyCredentials);
        aServer.route("POST api.twitter.com/1.1/statuses/update_with_media.json", SocialRoutes::updateWithMedia);
    }

    /** The tweets the user posted, oldest first, each with "status" and "media" (the photo's bytes). */
    public static List<Map<String, Object>> getTweets(String aScreenName) {
        List<Map<String, Object>> tweets = sTweets.get(aScreenName);
        return tweets == null ? Collections.<Map<String, Object>>emptyList() : new ArrayList<Map<String, Object>>(tweets);
    }

    private static Object requestToken(StandInServer aServer, Map<String, String> p) {
        if (!signed(p) || p.get("oauth_callback") == null) {
            return error(401, 32, "Could not authenticate you.");
        }
        RequestToken token = new RequestToken();
        token.mSecret = aServer.random(16);
        token.mCallback = p.get("oauth_callback");
        String value = aServer.random(16);
        sRequestTokens.put(value, token);
        return new StandInServer.Reply(200, FORM, "oauth_token=" + value + "&oauth_token_secret=" + token.mSecret
                + "&oauth_callback_confirmed=true");
    }

    /**
     * The page where the user signs in and allows the app: without an answer it is the sign-in form;
     * its answer (screen_name, or cancel from the #deny button) redirects to the app's callback.
     */
    private static Object authorize(StandInServer aServer, Map<String, String> p) {
        String value = p.get("oauth_token");
        RequestToken token = value == null ? null : sRequestTokens.get(value);
        if (token == null) {
            return new StandInServer.Reply(403, "text/html", "<p>This page is no longer valid.</p>");
        }
        // A callback of "oob" is treated as a URL here, so the redirects below go to "oob?..."
        // where Twitter instead shows the user a PIN to type into the app.
        String join = token.mCallback.contains("?") ? "&" : "?";
        if (p.containsKey("cancel")) {
            sRequestTokens.remove(value);
            return new StandInServer.Reply(302, "text/plain", token.mCallback + join + "denied=" + value);
        }
        String name = p.get("screen_name");
        if (name == null || name.isEmpty()) {
            return new StandInServer.Reply(200, "text/html", "<form action=\"/oauth/authorize\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + value + "\">"
                    + "<input name=\"screen_name\"><input type=\"submit\" id=\"allow\" value=\"Authorize app\">"
                    + "<input type=\"submit\" id=\"deny\" name=\"cancel\" value=\"Cancel\"></form>");
        }
        // Any non-empty screen_name is signed in here, with no password and no account set up
        // beforehand, where Twitter's authorize page checks the user's credentials.
        token.mScreenName = name;
        token.mVerifier = aServer.random(8);
        return new StandInServer.Reply(302, "text/plain", token.mCallback + join + "oauth_token=" + value
                + "&oauth_verifier=" + token.mVerifier);
    }

    private static Object accessToken(StandInServer aServer, Map<String, String> p) {
        String value = p.get("oauth_token");
        RequestToken token = value == null ? null : sRequestTokens.get(value);
        if (!signed(p) || token == null || token.mVerifier == null
                || !token.mVerifier.equals(p.get("oauth_verifier"))) {
            return error(401, 89, "Invalid or expired token");
        }
        sRequestTokens.remove(value);
        String access = aServer.random(16);
        sAccessTokens.put(access, token.mScreenName);
        return new StandInServer.Reply(200, FORM, "oauth_token=" + access + "&oauth_token_secret=" + aServer.random(16)
                + "&user_id=" + userId(token.mScreenName) + "&screen_name=" + token.mScreenName);
    }

    private static Object verifyCredentials(Map<String, String> p) {
        String name = userOf(p);
        return name == null ? error(401, 89, "Invalid or expired token") : new StandInServer.Reply(200, JSON, profile(name));
    }

    private static Object updateWithMedia(Map<String, String> p) {
        String name = userOf(p);
        if (name == null) {
            return error(401, 89, "Invalid or expired token");
        }
        Map<String, String> parts = multipart(p.get("_body"));
        String status = parts.get("status");
        if (status == null || parts.get("media") == null) {
            return error(403, 189, "Error creating status.");
        }
        List<Map<String, Object>> tweets = sTweets.computeIfAbsent(name, n -> Collections.synchronizedList(
                new ArrayList<Map<String, Object>>()));
        synchronized (tweets) {
            if (!tweets.isEmpty() && status.equals(tweets.get(tweets.size() - 1).get("status"))) {
                return error(403, 187, "Status is a duplicate.");
            }
            Map<String, Object> tweet = new LinkedHashMap<String, Object>();
            // Tweet ids are derived here instead of assigned as Twitter does: the user's id times
            // 1000 plus the tweet's position, so a third tweet of user 5 gets 5003, and no id_str
            // field is given, which Twitter's tweet objects carry.
            tweet.put("id", (long) userId(name) * 1000 + tweets.size() + 1);
            tweet.put("text", status);
            tweet.put("created_at", date());
            tweet.put("source", "web");
            tweet.put("lang", "en");
            tweet.put("user", profile(name));
            tweet.put("status", status);
            tweet.put("media", parts.get("media").getBytes(StandardCharsets.ISO_8859_1));
            tweets.add(tweet);
            Map<String, Object> reply = new LinkedHashMap<String, Object>(tweet);
            reply.remove("status");
            reply.remove("media");
            return new StandInServer.Reply(200, JSON, reply);
        }
    }

    private static boolean signed(Map<String, String> aParams) {
        return aParams.get("oauth_consumer_key") != null && aParams.get("oauth_signature") != null;
    }

    /** The screen name of the signed request's access token, or null. */
    private static String userOf(Map<String, String> p) {
        String access = p.get("oauth_token");
        return signed(p) && access != null ? sAccessTokens.get(access) : null;
    }

    /** The form-data parts of a multipart body (ISO-8859-1 text), by name; text parts decoded by their charset. */
    private static Map<String, String> multipart(String aBody) {
        Map<String, String> parts = new HashMap<String, String>();
        int eol = aBody.indexOf("\r\n");
        if (!aBody.startsWith("--") || eol < 0) {
            return parts;
        }
        String boundary = "\r\n" + aBody.substring(0, eol);
        for (String part : ("\r\n" + aBody).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String content = part.substring(head + 4);
            if (part.substring(0, head).toLowerCase(Locale.ROOT).contains("charset=utf-8")) {
                content = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            parts.put(name.group(1), content);
        }
        return parts;
    }

    /**
     * The user object has only these fields, fewer than Twitter's, which also carries counts such
     * as followers_count.
     */
    private static Map<String, Object> profile(String aScreenName) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("id", userId(aScreenName));
        user.put("screen_name", aScreenName);
        user.put("name", aScreenName);
        user.put("url", null);
        user.put("profile_image_url", "https://api.twitter.com/images/" + aScreenName + ".png");
        user.put("description", "");
        user.put("location", "");
        user.put("created_at", date());
        return user;
    }

    private static int userId(String aScreenName) {
        // The id is the name's hash masked to 28 bits (0 to 268435455), so unlike Twitter's ids
        // two screen names can share one.
        return aScreenName.hashCode() & 0xfffffff;
    }

    private static String date() {
        // The offset here is the JVM's local zone, so outside UTC it differs from Twitter, whose
        // created_at always reads +0000.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH).format(new Date());
    }

    private static StandInServer.Reply error(int aStatus, int aCode, String aMessage) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", aCode);
        error.put("message", aMessage);
        return new StandInServer.Reply(aStatus, JSON, Collections.singletonMap("errors", Collections.singletonList(error)));
    }
}
