// Stands in for the app's server: the account's season pass (trial, need buy, bought).
package stubs.server;

import com.android.vending.billing.InAppBillingService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class PurchaseRoutes {

    static final String PURCHASE_KEY = "fantasy.football.in.season.access";

    private PurchaseRoutes() {
    }

    static void install(StandInServer aServer) {
        aServer.routeSignedIn("GET api/user/getPurchase", (e, p) -> getPurchase(aServer, e));
        aServer.routeSignedIn("POST api/user/buyMarketPurchaseItem", (e, p) -> buy(aServer, e, p));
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

    private static Object getPurchase(StandInServer aServer, String aEmail) {
        String status = aServer.getPurchaseStatus(aEmail);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("status", status);
        if ("trial".equals(status)) {
            Map<String, Object> trial = new LinkedHashMap<String, Object>();
            trial.put("period", StandInServer.TRIAL_DAYS);
            trial.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(aServer.getRegistered(aEmail) + StandInServer.TRIAL_DAYS * 86400000L)));
            data.put("trial", trial);
        }
        data.put("bought".equals(status) ? "bought" : "need buy", item());
        data.put("seasonYear", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        return StandInServer.ok(data);
    }

    /**
     * Records the purchase when the purchase data (sent as dataSignature) carries the billing
     * service's signature and names the item of the given itemID.
     */
    private static Object buy(StandInServer aServer, String aEmail, Map<String, String> p) {
        String data = p.get("dataSignature");
        String signature = p.get("signature");
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    Base64.getDecoder().decode(InAppBillingService.getPublicKeyForTests()))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            Map<?, ?> purchase = new ObjectMapper().readValue(data, Map.class);
            if (verifier.verify(Base64.getDecoder().decode(signature))
                    && String.valueOf(item().get("ID")).equals(p.get("itemID"))
                    && PURCHASE_KEY.equals(purchase.get("productId"))
                    && Integer.valueOf(0).equals(purchase.get("purchaseState"))) {
                aServer.setBought(aEmail);
                return StandInServer.ok();
            }
        } catch (Exception e) {
            // missing or malformed data or signature: refused below
        }
        return aServer.fail("invalid_purchase");
    }
}
