// Stands in for the app's server: the endpoints of news feeds and tweets (issue 6), on in-memory data
// seeded from stubs/data/news.json; the feeds and Twitter accounts each account follows are kept per account.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class NewsRoutes {

    private final StandInServer mServer;
    private final Map<String, Map<String, Object>> mFeeds = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> mItems = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final List<Map<String, Object>> mAccounts = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Newest first; not changed after the seeding. */
    private final List<Map<String, Object>> mTweets = new ArrayList<Map<String, Object>>();
    private final List<String> mDefaultNews;
    private final List<String> mDefaultTwitter;
    private final Map<String, List<String>> mNewsFollows = new ConcurrentHashMap<String, List<String>>();
    private final Map<String, List<String>> mTwitterFollows = new ConcurrentHashMap<String, List<String>>();

    @SuppressWarnings("unchecked")
    private NewsRoutes(StandInServer aServer) {
        mServer = aServer;
        Map<String, Object> seed = StandInServer.load("news.json");
        List<Map<String, Object>> stories = (List<Map<String, Object>>) seed.get("stories");
        for (Map<String, Object> feed : (List<Map<String, Object>>) seed.get("feeds")) {
            String id = (String) feed.get("ID");
            int count = (Integer) feed.remove("count");
            feed.put("rssUrl", ((String) feed.get("rssUrl")).replace("${base}", aServer.getBaseUrl()));
            mFeeds.put(id, feed);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (int n = 1; n <= count; n++) {
                Map<String, Object> story = stories.get((n - 1) % stories.size());
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("ID", id + "-" + n);
                item.put("feedID", id);
                item.put("title", story.get("title") + " (" + n + ")");
                item.put("body", story.get("body"));
                item.put("url", feed.get("rssUrl") + "/" + n);
                item.put("img", "");
                items.add(item);
            }
            mItems.put(id, items);
        }
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> account : (List<Map<String, Object>>) seed.get("accounts")) {
            int count = (Integer) account.remove("count");
            List<String> texts = (List<String>) account.remove("texts");
            account.put("hasOwner", 0);
            account.put("image", aServer.getBaseUrl() + "/media/avatar-" + account.get("ID") + ".png");
            mAccounts.add(account);
            for (int n = 0; n < count; n++) {
                Map<String, Object> tweet = new LinkedHashMap<String, Object>(account);
                tweet.put("ID", account.get("ID") + "-" + n);
                tweet.put("twitterID", account.get("ID"));
                tweet.put("avatar", account.get("image"));
                tweet.put("image", n % 3 == 0 ? aServer.getBaseUrl() + "/media/tweet-" + tweet.get("ID") + ".jpg" : "");
                tweet.put("text", texts.get(n % texts.size()));
                tweet.put("created", String.valueOf(now - (n + 1) * 1800L - mAccounts.size() * 60L));
                mTweets.add(tweet);
            }
        }
        mTweets.sort((a, b) -> ((String) b.get("created")).compareTo((String) a.get("created")));
        mDefaultNews = (List<String>) seed.get("followedNews");
        mDefaultTwitter = (List<String>) seed.get("followedTwitter");
    }

    static void install(StandInServer aServer) {
        NewsRoutes r = new NewsRoutes(aServer);
        aServer.routeSignedIn("GET api/news/getNewsSettings", (e, p) -> r.list(r.newsOf(e), r.mFeeds));
        aServer.routeSignedIn("GET api/news/getNewsFeeds", (e, p) -> r.list(r.mFeeds.keySet(), r.mFeeds));
        aServer.routeSignedIn("POST api/news/saveNewsSettings", (e, p) -> r.save(r.mNewsFollows, e, p.get("newsIDs"), r.mFeeds));
        aServer.routeSignedIn("GET api/news/getNewsItems", (e, p) -> StandInServer.page(r.mItems.getOrDefault(
                String.valueOf(p.get("feedID")), Collections.<Map<String, Object>>emptyList()), p));
        aServer.routeLicensed("GET api/twitter/getTweets", r::tweets);
        aServer.routeSignedIn("GET api/twitter/getTwitterSettings", (e, p) -> r.list(r.twitterOf(e), r.accounts()));
        aServer.routeSignedIn("GET api/twitter/getTwitterFeeds", (e, p) -> r.listed());
        aServer.routeSignedIn("POST api/twitter/saveTwitterSettings", (e, p) -> r.save(r.mTwitterFollows, e, p.get("IDs"), r.accounts()));
        aServer.routeSignedIn("POST api/twitter/addFeed", (e, p) -> r.addFeed(p.get("username")));
        aServer.keyedByEmail(r.mNewsFollows);
        aServer.keyedByEmail(r.mTwitterFollows);
    }

    private List<String> newsOf(String aEmail) {
        return mNewsFollows.getOrDefault(aEmail, mDefaultNews);
    }

    private List<String> twitterOf(String aEmail) {
        return mTwitterFollows.getOrDefault(aEmail, mDefaultTwitter);
    }

    private Map<String, Map<String, Object>> accounts() {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> account : mAccounts) {
            byId.put((String) account.get("ID"), account);
        }
        return byId;
    }

    private Object list(Iterable<String> aIds, Map<String, Map<String, Object>> aAll) {
        List<Object> data = new ArrayList<Object>();
        for (String id : aIds) {
            data.add(aAll.get(id));
        }
        return StandInServer.ok(data);
    }

    /** The accounts anyone may follow: those no user added. */
    private Object listed() {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> account : mAccounts) {
            if (Integer.valueOf(0).equals(account.get("hasOwner"))) {
                data.add(account);
            }
        }
        return StandInServer.ok(data);
    }

    private Object save(Map<String, List<String>> aFollows, String aEmail, String aIds, Map<String, ?> aKnown) {
        List<String> ids = new ArrayList<String>();
        for (String id : aIds == null ? new String[0] : aIds.split(",")) {
            if (!id.isEmpty() && !aKnown.containsKey(id)) {
                return mServer.fail("unknown_feed");
            }
            if (!id.isEmpty() && !ids.contains(id)) {
                ids.add(id);
            }
        }
        aFollows.put(aEmail, Collections.unmodifiableList(ids));
        return StandInServer.ok();
    }

    private Object tweets(String aEmail, Map<String, String> p) {
        List<String> from = p.containsKey("twitterID") ? Arrays.asList(p.get("twitterID")) : twitterOf(aEmail);
        List<Map<String, Object>> tweets = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> tweet : mTweets) {
            if (from.contains(tweet.get("twitterID"))) {
                tweets.add(tweet);
            }
        }
        return StandInServer.page(tweets, p);
    }

    /** The account of the username, added (owned by the user who asked) when it is new. */
    private synchronized Object addFeed(String aUsername) {
        if (aUsername == null || aUsername.trim().isEmpty()) {
            return mServer.fail("empty_username");
        }
        Map<String, Object> found = null;
        for (Map<String, Object> account : mAccounts) {
            if (aUsername.equalsIgnoreCase((String) account.get("username"))) {
                found = account;
            }
        }
        if (found == null) {
            found = new LinkedHashMap<String, Object>();
            found.put("ID", String.valueOf(mAccounts.size() + 1));
            found.put("fullname", aUsername);
            found.put("username", aUsername);
            found.put("image", "");
            found.put("hasOwner", 1);
            mAccounts.add(found);
        }
        return StandInServer.ok(found);
    }
}
