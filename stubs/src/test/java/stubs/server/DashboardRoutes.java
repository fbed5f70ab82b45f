// Stands in for the app's server: the endpoints of the dashboard's weeks, leagues, matches, player news and the help pages (issue 4), on in-memory data
// seeded from stubs/data/dashboard.json: every account starts with the seed leagues; the matches of a week are its leagues' round-robin pairings
// (an imported league's teams are those of stubs/data/leagues.json), numbered league * 10000 + week * 100 + index,
// scored from the lineups' players (a player's score of a played week is derived from its id and the week; weeks after the current one score 0).
package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DashboardRoutes {

    private static final String HTML = "text/html; charset=utf-8";
    private static final long DAY = 86400;
    private static final Map<StandInServer, DashboardRoutes> sRoutes = new ConcurrentHashMap<>();

    private final StandInServer mServer;
    private final int mCurrentWeek;
    private final List<String> mSlots;
    private final List<List<Object>> mGames;
    private final Map<String, List<String>> mPlayers;
    private final Map<String, List<String>> mInjuries;
    private final Map<String, Map<String, Map<String, Object>>> mNews;
    private final Map<String, Map<String, Object>> mLeagueData = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mImportable = new LinkedHashMap<>();
    private final Map<String, String> mPages;
    private final Map<String, List<Map<String, Object>>> mLeagues = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private DashboardRoutes(StandInServer aServer) {
        mServer = aServer;
        Map<String, Object> seed = StandInServer.load("dashboard.json");
        mCurrentWeek = (Integer) seed.get("currentWeek");
        mSlots = (List<String>) seed.get("slots");
        mGames = (List<List<Object>>) seed.get("games");
        mPlayers = (Map<String, List<String>>) seed.get("players");
        mInjuries = (Map<String, List<String>>) seed.get("injuries");
        mNews = (Map<String, Map<String, Map<String, Object>>>) seed.get("news");
        for (Map<String, Object> l : (List<Map<String, Object>>) seed.get("leagues")) {
            mLeagueData.put((String) l.get("ID"), l);
        }
        for (Map.Entry<String, Object> t : ((Map<String, Object>) StandInServer.load("leagues.json").get("teams")).entrySet()) {
            mImportable.put(t.getKey(), Collections.singletonMap("teams", t.getValue()));
        }
        mPages = (Map<String, String>) seed.get("pages");
    }

    static void install(StandInServer aServer) {
        DashboardRoutes r = new DashboardRoutes(aServer);
        sRoutes.put(aServer, r);
        aServer.routeSignedIn("GET api/leagues/currentWeek", (e, p) -> r.currentWeek());
        aServer.routeSignedIn("GET api/leagues", (e, p) -> r.leagues(e));
        aServer.routeLicensed("GET api/matches", r::matches);
        aServer.routeLicensed("GET api/match", r::match);
        aServer.routeLicensed("GET api/news/getPlayerNews", (e, p) -> r.playerNews(p));
        aServer.keyedByEmail(r.mLeagues);
        for (Map.Entry<String, String> page : r.mPages.entrySet()) {
            aServer.route("GET " + page.getKey(), p -> new StandInServer.Reply(200, HTML, page.getValue()));
        }
    }

    /** The account's leagues in their order; a new account starts with the seed leagues. */
    public static List<Map<String, Object>> leaguesOf(StandInServer aServer, String aEmail) {
        DashboardRoutes r = sRoutes.get(aServer);
        return r.mLeagues.computeIfAbsent(aEmail, e -> {
            List<Map<String, Object>> leagues = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
            for (Map<String, Object> seed : r.mLeagueData.values()) {
                Map<String, Object> l = new LinkedHashMap<>(seed);
                l.remove("teams");
                l.put("numTeams", String.valueOf(((List<?>) seed.get("teams")).size()));
                l.put("currentWeek", String.valueOf(r.mCurrentWeek));
                l.put("seasonYear", String.valueOf(seasonYear()));
                l.put("order", leagues.size() + 1);
                leagues.add(l);
            }
            return leagues;
        });
    }

    private static int seasonYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private Object currentWeek() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currentWeek", mCurrentWeek);
        data.put("seasonYear", seasonYear());
        return StandInServer.ok(data);
    }

    private Object leagues(String aEmail) {
        Map<String, Object> reply = StandInServer.ok();
        List<Map<String, Object>> leagues = leaguesOf(mServer, aEmail);
        synchronized (leagues) {
            reply.put("leagues", new ArrayList<>(leagues));
        }
        return reply;
    }

    private static int number(String aValue, int aDefault) {
        try {
            return aValue == null ? aDefault : Integer.parseInt(aValue);
        } catch (NumberFormatException e) {
            return aDefault;
        }
    }

    /** The week's matches of the account's leagues, of one service (serviceID) or all, one page of them. */
    private Object matches(String aEmail, Map<String, String> p) {
        int week = number(p.get("weekNumber"), mCurrentWeek);
        String service = p.get("serviceID");
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> leagues = leaguesOf(mServer, aEmail);
        synchronized (leagues) {
            for (Map<String, Object> l : leagues) {
                if ((service == null || service.equals(l.get("serviceID")))
                        && number(p.get("seasonYear"), seasonYear()) == seasonYear()) {
                    all.addAll(matchesOf(String.valueOf(l.get("ID")), week, false));
                }
            }
        }
        int size = Math.max(1, number(p.get("pageSize"), 20));
        int from = Math.min(all.size(), (Math.max(1, number(p.get("pageNumber"), 1)) - 1) * size);
        List<Map<String, Object>> items = all.subList(from, Math.min(all.size(), from + size));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("count", items.size());
        data.put("items", new ArrayList<>(items));
        return StandInServer.ok(data);
    }

    /** One match (ID league * 10000 + week * 100 + index) of the account's leagues, with both lineups. */
    private Object match(String aEmail, Map<String, String> p) {
        int id = number(p.get("matchID"), 0);
        String league = String.valueOf(id / 10000);
        if (leaguesOf(mServer, aEmail).stream().anyMatch(l -> league.equals(l.get("ID")))) {
            for (Map<String, Object> m : matchesOf(league, id / 100 % 100, true)) {
                if (m.get("ID").equals(String.valueOf(id))) {
                    Map<String, Object> reply = StandInServer.ok();
                    reply.put("matchDetails", m);
                    return reply;
                }
            }
        }
        return mServer.fail("unknown_match");
    }

    /** The league's round-robin matches of the week, or none outside its weeks. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> matchesOf(String aLeagueId, int aWeek, boolean aLineups) {
        Map<String, Object> league = mLeagueData.getOrDefault(aLeagueId, mImportable.get(aLeagueId));
        List<Map<String, Object>> matches = new ArrayList<>();
        if (league == null || aWeek < number((String) league.get("startWeek"), 1)
                || aWeek > number((String) league.get("endWeek"), 17)) {
            return matches;
        }
        List<Map<String, Object>> teams = (List<Map<String, Object>>) league.get("teams");
        long sunday = sunday(aWeek);
        for (int i = 0; i < teams.size() / 2; i++) {
            int[] ab = pair(teams.size(), aWeek, i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", String.valueOf(Integer.parseInt(aLeagueId) * 10000 + aWeek * 100 + i));
            m.put("weekNumber", String.valueOf(aWeek));
            m.put("seasonYear", String.valueOf(seasonYear()));
            m.put("startTime", String.valueOf(sunday - 3 * DAY));
            m.put("endTime", String.valueOf(sunday + 2 * DAY));
            m.put("leagueID", aLeagueId);
            for (int side = 1; side <= 2; side++) {
                int t = ab[side - 1];
                Map<String, Object> team = teams.get(t);
                m.put("teamID" + side, aLeagueId + "." + (t + 1));
                m.put("teamName" + side, team.get("name"));
                m.put("manager" + side, team.get("manager"));
                m.put("image" + side, mServer.getBaseUrl() + "/media/team-" + aLeagueId + "." + (t + 1) + ".png");
                m.put("score" + side, String.format(Locale.US, "%.2f", teamScore(team, aWeek)));
                m.put("wlt" + side, record(league, t));
                if (aLineups) {
                    List<Map<String, Object>> lineup = new ArrayList<>();
                    List<Integer> ids = (List<Integer>) team.get("lineup");
                    for (int s = 0; s < ids.size(); s++) {
                        lineup.add(playerScores(ids.get(s), mSlots.get(s), aWeek));
                    }
                    m.put("playerScores" + side, lineup);
                }
            }
            matches.add(m);
        }
        return matches;
    }

    /** The teams of the week's i-th match: the last team stays, the others rotate. */
    private static int[] pair(int aTeams, int aWeek, int aIndex) {
        int n = aTeams - 1;
        int round = (aWeek - 1) % n;
        return new int[] {aIndex == 0 ? n : (round + n - aIndex) % n, (round + aIndex) % n};
    }

    /** 18:00 UTC on the Sunday of the week, counted from this week's Sunday as the current week's. */
    private long sunday(int aWeek) {
        LocalDate day = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
                .plusWeeks(aWeek - mCurrentWeek);
        return day.atTime(18, 0).toEpochSecond(ZoneOffset.UTC);
    }

    private double playerScore(int aPlayerId, int aWeek) {
        return aPlayerId == 0 || aWeek > mCurrentWeek ? 0 : ((aPlayerId * 37 + aWeek * 11) % 250) / 10.0;
    }

    @SuppressWarnings("unchecked")
    private double teamScore(Map<String, Object> aTeam, int aWeek) {
        double sum = 0;
        for (int id : (List<Integer>) aTeam.get("lineup")) {
            sum += playerScore(id, aWeek);
        }
        return sum;
    }

    /** Wins-losses-ties of the team over the weeks played before the current one. */
    @SuppressWarnings("unchecked")
    private String record(Map<String, Object> aLeague, int aTeam) {
        List<Map<String, Object>> teams = (List<Map<String, Object>>) aLeague.get("teams");
        int[] wlt = new int[3];
        int last = Math.min(mCurrentWeek - 1, number((String) aLeague.get("endWeek"), 17));
        for (int w = number((String) aLeague.get("startWeek"), 1); w <= last; w++) {
            for (int i = 0; i < teams.size() / 2; i++) {
                int[] ab = pair(teams.size(), w, i);
                if (ab[0] == aTeam || ab[1] == aTeam) {
                    int c = Double.compare(teamScore(teams.get(aTeam), w), teamScore(teams.get(ab[0] + ab[1] - aTeam), w));
                    wlt[c > 0 ? 0 : c < 0 ? 1 : 2]++;
                }
            }
        }
        return wlt[0] + "-" + wlt[1] + "-" + wlt[2];
    }

    /** The player's line for the week's lineup slot; an empty slot has no player key. */
    private Map<String, Object> playerScores(int aPlayerId, String aSlot, int aWeek) {
        Map<String, Object> s = new LinkedHashMap<>();
        List<String> player = mPlayers.get(String.valueOf(aPlayerId));
        if (player == null) {
            s.put("playerID", 0);
            s.put("playerName", "");
            s.put("playerKey", "");
            s.put("position", aSlot);
            s.put("score", 0);
            return s;
        }
        s.putAll(playerInfo(aPlayerId));
        for (List<Object> game : mGames) {
            if (game.contains(player.get(3))) {
                s.put("realMatch", game.get(0) + " vs " + game.get(1));
                s.put("realMatchTime", String.valueOf(sunday(aWeek) + 60L * (Integer) game.get(2)));
            }
        }
        s.put("score", playerScore(aPlayerId, aWeek));
        return s;
    }

    private Map<String, Object> playerInfo(int aPlayerId) {
        List<String> player = mPlayers.get(String.valueOf(aPlayerId));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("playerID", aPlayerId);
        s.put("playerFirstName", player.get(0));
        s.put("playerLastName", player.get(1));
        s.put("playerName", player.get(0).charAt(0) + ". " + player.get(1));
        s.put("playerKey", "nfl.p." + aPlayerId);
        s.put("position", player.get(2));
        s.put("realTeamAbbr", player.get(3));
        List<String> injury = mInjuries.get(String.valueOf(aPlayerId));
        s.put("injured", injury == null ? "" : injury.get(0));
        s.put("injuredCode", injury == null ? "" : injury.get(1));
        // NEW while the latest news or injury note is under two days old
        String news = "NONE";
        for (Map<String, Object> item : mNews.getOrDefault(String.valueOf(aPlayerId), Collections.emptyMap()).values()) {
            news = (Integer) item.get("hoursAgo") < 48 || "NEW".equals(news) ? "NEW" : "OLD";
        }
        s.put("news", news);
        return s;
    }

    private Map<String, Object> newsItem(Map<String, Object> aSeed) {
        if (aSeed == null) {
            return null;
        }
        Map<String, Object> item = new LinkedHashMap<>(aSeed);
        item.remove("hoursAgo");
        item.put("pubDate", String.valueOf(System.currentTimeMillis() / 1000 - 3600L * (Integer) aSeed.get("hoursAgo")));
        return item;
    }

    private Object playerNews(Map<String, String> p) {
        int id = number(p.get("playerID"), 0);
        if (!mPlayers.containsKey(String.valueOf(id))) {
            return mServer.fail("unknown_player");
        }
        Map<String, Map<String, Object>> news = mNews.getOrDefault(String.valueOf(id), Collections.emptyMap());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("news", newsItem(news.get("news")));
        data.put("injury", newsItem(news.get("injury")));
        data.put("playerInfo", playerInfo(id));
        return StandInServer.ok(data);
    }
}
