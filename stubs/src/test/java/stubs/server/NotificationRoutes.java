// Stands in for the app's server: the endpoints of notifications, their settings and the push registration id (issue 7), on in-memory data.
// Every account gets the notifications of stubs/data/notifications.json; its settings and its device's
// registration id are kept per account.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationRoutes {

    private static final String[] FLAGS = {"gameStarted", "gameCompleted", "playerScored", "playerInjury"};

    private static NotificationRoutes sInstalled;

    private final StandInServer mServer;
    private final List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
    private final Map<String, Object> mDefaultSettings;
    private final Map<String, Map<String, Object>> mSettings = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, String> mGcmIds = new ConcurrentHashMap<String, String>();

    @SuppressWarnings("unchecked")
    private NotificationRoutes(StandInServer aServer) {
        mServer = aServer;
        Map<String, Object> seed = StandInServer.load("notifications.json");
        long now = System.currentTimeMillis() / 1000;
        int id = 0;
        for (Map<String, Object> item : (List<Map<String, Object>>) seed.get("items")) {
            item.put("ID", String.valueOf(++id));
            item.put("created", String.valueOf(now - ((Integer) item.remove("hoursAgo")) * 3600L));
            mItems.add(item);
        }
        mDefaultSettings = (Map<String, Object>) seed.get("settings");
    }

    static void install(StandInServer aServer) {
        NotificationRoutes r = sInstalled = new NotificationRoutes(aServer);
        aServer.routeLicensed("GET api/notifications", (e, p) -> StandInServer.page(r.mItems, p));
        aServer.routeSignedIn("GET api/notification/getSetting", (e, p) -> StandInServer.ok(r.settingsOf(e)));
        aServer.routeSignedIn("POST api/notification/saveSetting", r::saveSettings);
        aServer.routeSignedIn("POST api/user/saveGcmRegistrationId", (e, p) -> r.saveGcmId(e, p.get("gcmRegistrationId")));
        aServer.keyedByEmail(r.mSettings);
        aServer.keyedByEmail(r.mGcmIds);
    }

    /** The registration id the account's device last sent, or null. */
    public static String getGcmRegistrationId(String aEmail) {
        return sInstalled.mGcmIds.get(aEmail);
    }

    private Map<String, Object> settingsOf(String aEmail) {
        return mSettings.computeIfAbsent(aEmail, e -> {
            Map<String, Object> settings = new LinkedHashMap<String, Object>(mDefaultSettings);
            settings.put("ID", String.valueOf(mSettings.size() + 1));
            return settings;
        });
    }

    /** Stores the flags (1/0) and the postpone time that the request gives. */
    private Object saveSettings(String aEmail, Map<String, String> p) {
        Map<String, Object> settings = settingsOf(aEmail);
        synchronized (settings) {
            for (String flag : FLAGS) {
                if (p.get(flag) != null) {
                    settings.put(flag, "1".equals(p.get(flag)) ? "1" : "0");
                }
            }
            if (p.get("postponeTime") != null) {
                settings.put("postponeTime", p.get("postponeTime"));
            }
        }
        return StandInServer.ok();
    }

    private Object saveGcmId(String aEmail, String aId) {
        if (aId == null || aId.isEmpty()) {
            return mServer.fail("missing_gcm_id");
        }
        mGcmIds.put(aEmail, aId);
        return StandInServer.ok();
    }
}
