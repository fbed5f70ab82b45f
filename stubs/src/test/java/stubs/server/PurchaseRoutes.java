// Stands in for the app's server: the account's season pass (trial, need buy, bought).
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class PurchaseRoutes {

    static final String PURCHASE_KEY = "fantasy.football.in.season.access";

    private PurchaseRoutes() {
    }

    static void install(StandInServer aServer) {
        aServer.route("GET api/user/getPurchase", p -> getPurchase(aServer, p));
    }

    /** The season pass item, as the store lists it. */
    static Map<String, Object> item() {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("ID", 1);
        item.put("name", "Season pass");
        item.put("purchaseKey", PURCHASE_KEY);
        item.put("storeType", "google");
        item.put("startMonth", "9");
        item.put("endMonth", "2");
        return item;
    }

    private static Object getPurchase(StandInServer aServer, Map<String, String> p) {
        String email = aServer.emailOf(p);
        if (email == null) {
            return aServer.fail("invalid_token");
        }
        String status = aServer.getPurchaseStatus(email);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("status", status);
        if ("trial".equals(status)) {
            Map<String, Object> trial = new LinkedHashMap<String, Object>();
            trial.put("period", StandInServer.TRIAL_DAYS);
            trial.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(aServer.getRegistered(email) + StandInServer.TRIAL_DAYS * 86400000L)));
            data.put("trial", trial);
        }
        data.put("bought".equals(status) ? "bought" : "need buy", item());
        data.put("seasonYear", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        Map<String, Object> reply = StandInServer.ok();
        reply.put("data", data);
        return reply;
    }
}
