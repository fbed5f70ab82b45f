// Stands in for the app's server: the endpoints of sign-up, real teams and the profile (issue 3), on in-memory data.
package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountRoutes {

    /** Profile keys as getProfile answers them, with the key registration sends when it differs. */
    private static final String[][] FIELDS = {{"firstName", "firstname"}, {"lastName", "lastname"},
            {"birthday", "birthday"}, {"gender", "gender"}, {"city", "city"}, {"state", "state"},
            {"favoriteTeamID", "favoriteTeamID"}};

    private final StandInServer mServer;
    private final Map<String, Map<String, Object>> mProfiles = new HashMap<String, Map<String, Object>>();
    /** username -> email of the account that holds it. */
    private final Map<String, String> mUsernames = new HashMap<String, String>();
    private int mLastId;

    private AccountRoutes(StandInServer aServer) {
        mServer = aServer;
    }

    static void install(StandInServer aServer) {
        AccountRoutes routes = new AccountRoutes(aServer);
        Object teams = StandInServer.load("realteams.json").get("realteams");
        aServer.route("GET api/realteams/getRealTeams", p -> {
            Map<String, Object> reply = StandInServer.ok();
            reply.put("realteams", teams);
            return reply;
        });
        aServer.route("POST api/user/register", routes::register);
        aServer.routeSignedIn("GET api/user/getProfile", routes::getProfile);
        aServer.routeSignedIn("POST api/user/updateProfile", routes::updateProfile);
        aServer.keyedByEmail(routes.mProfiles);
    }

    private static boolean isEmpty(String aText) {
        return aText == null || aText.isEmpty();
    }

    private synchronized Object register(Map<String, String> p) {
        String email = p.get("email");
        String username = p.get("username");
        String password = p.get("password");
        if (isEmpty(email) || !email.contains("@")) {
            return mServer.fail("invalid_email");
        }
        if (isEmpty(username)) {
            return mServer.fail("missing_username");
        }
        if (isEmpty(password)) {
            return mServer.fail("empty_password");
        }
        if (!password.equals(p.get("repassword"))) {
            return mServer.fail("password_mismatch");
        }
        if (mServer.getPassword(email) != null) {
            return mServer.fail("email_taken");
        }
        if (mUsernames.containsKey(username)) {
            return mServer.fail("username_taken");
        }
        mServer.addAccount(email, password);
        Map<String, Object> profile = profileOf(email);
        profile.put("username", username);
        mUsernames.put(username, email);
        for (String[] field : FIELDS) {
            if (p.get(field[1]) != null) {
                profile.put(field[0], p.get(field[1]));
            }
        }
        return StandInServer.ok();
    }

    /** The account's profile; an account made without sign-up starts with its ID and email. */
    private Map<String, Object> profileOf(String aEmail) {
        return mProfiles.computeIfAbsent(aEmail, e -> {
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("ID", String.valueOf(++mLastId));
            profile.put("email", e);
            return profile;
        });
    }

    private synchronized Object getProfile(String aEmail, Map<String, String> p) {
        return StandInServer.ok(new LinkedHashMap<String, Object>(profileOf(aEmail)));
    }

    /** Changes the fields sent; a password only when one is sent; the email unless another account uses it. */
    private synchronized Object updateProfile(String aEmail, Map<String, String> p) {
        String newEmail = p.get("email");
        boolean emailChanges = !isEmpty(newEmail) && !newEmail.equals(aEmail);
        if (emailChanges && mServer.getPassword(newEmail) != null) {
            return mServer.fail("email_taken");
        }
        String username = p.get("username");
        if (!isEmpty(username) && mUsernames.containsKey(username) && !aEmail.equals(mUsernames.get(username))) {
            return mServer.fail("username_taken");
        }
        String password = p.get("password");
        if (!isEmpty(password) && !password.equals(p.get("repassword"))) {
            return mServer.fail("password_mismatch");
        }
        if (!isEmpty(password)) {
            mServer.addAccount(aEmail, password);
        }
        Map<String, Object> profile = profileOf(aEmail);
        if (!isEmpty(username)) {
            mUsernames.remove(profile.get("username"));
            mUsernames.put(username, aEmail);
            profile.put("username", username);
        }
        for (String[] field : FIELDS) {
            if (p.get(field[0]) != null) {
                profile.put(field[0], p.get(field[0]));
            }
        }
        if (emailChanges) {
            mServer.changeEmail(aEmail, newEmail);
            mUsernames.replaceAll((u, e) -> e.equals(aEmail) ? newEmail : e);
            profile.put("email", newEmail);
        }
        return StandInServer.ok();
    }
}
