/*
 * Robolectric tests of app start and login against the test server sServer. They cover a splash
 * screen that fetches config on first start or goes on with a saved one, and that alerts and
 * finishes when the server cannot be reached. They also cover the login screen: sign-in, refusal
 * of empty fields, the wrong-password toast and password recovery. Each test builds its activity
 * fresh and reads results back from LoginPreferences, ApiOptions and the server's records.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.norrenia.fs.ui.common.ApiOptions;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.home.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void firstStartFetchesConfigAndOpensLogin() throws Exception {
        // setup() drives the activity through create, start and resume, so the splash's config
        // work begins here; the Intent from waitForStarted is checked for the activity that
        // follows.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored API URI must equal the test server's base URL, which shows the fetched
        // config, not some default, filled it.
        assertEquals(sServer.getBaseUrl(), ApiOptions.loadApi(FantasySuiteConfig.state, mApp).getUri());
        // Config messages are stored by key; the text under "wrong_password" is the one the
        // wrong-password test later waits for as a toast.
        assertEquals("The email or password is wrong.", ApiOptions.loadMessages(mApp).get("wrong_password"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedConfigGoesOnWithoutFetching() throws Exception {
        saveConfig();
        // The count is taken after saveConfig, so any fetch by the splash would raise it; the
        // later equality shows none was made.
        int fetched = sServer.getRequests().size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        assertEquals(fetched, sServer.getRequests().size());
    }

    @Test
    public void unreachableConfigShowsAlertAndOkCloses() throws Exception {
        // With the server stopped the config request fails; the finally block restarts it so later
        // tests can still reach it.
        sServer.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The alert comes after the failed request completes, so the test polls for it rather
            // than asserting at once.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(mApp.getString(R.string.fail_to_initialize_the_app),
                    shadowOf(alert).getMessage().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the button's handler run on the main looper before finishing is checked.
            idle();
            assertTrue(splash.isFinishing());
            // A failed fetch leaves no API stored, so a later start has to fetch again.
            assertNull(ApiOptions.loadApi(FantasySuiteConfig.state, mApp));
        } finally {
            sServer.restart();
        }
    }

    /**
     * Saves config first so LoginActivity has an API to call, then fills both fields without
     * clicking, which lets the recovery test press a different button.
     */
    private LoginActivity openLogin(String aEmail, String aPassword) {
        saveConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(aEmail);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(aPassword);
        return login;
    }

    private LoginActivity logIn(String aEmail, String aPassword) {
        LoginActivity login = openLogin(aEmail, aPassword);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logInStoresTokenAndOpensHomeThenNextStartGoesHome() throws Exception {
        sServer.addAccount("ann@example.com", "secret1");
        LoginActivity login = logIn("ann@example.com", "secret1");
        assertEquals(HomeActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        String token = LoginPreferences.getToken(mApp);
        // The token the app stored must map, on the server, to the account that logged in; the
        // email is kept but the password is not.
        assertEquals("ann@example.com", sServer.getAccountOfToken(token));
        assertEquals("ann@example.com", LoginPreferences.getEmail(mApp));
        assertNull(LoginPreferences.getPassword(mApp));

        // With a token saved, a new start skips login and opens home directly.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutRequest() throws Exception {
        int sent = sServer.getRequests().size();
        LoginActivity login = logIn("", "");
        // Runs posted work so that a late request would show up in the count.
        idle();
        assertEquals(sent, sServer.getRequests().size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() throws Exception {
        sServer.addAccount("bob@example.com", "right1");
        LoginActivity login = logIn("bob@example.com", "wrong1");
        waitFor(() -> "The email or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no token and leaves the login screen open.
        assertNull(LoginPreferences.getToken(mApp));
        assertFalse(login.isFinishing());
    }

    @Test
    public void recoveryRequestIsSentWithTypedEmail() throws Exception {
        sServer.addAccount("cy@example.com", "old1");
        LoginActivity login = openLogin("cy@example.com", "");
        login.findViewById(R.id.btnForgotPassword).performClick();
        // The expected text formats recovery_mail_sent with the typed email, so a match shows the
        // email field's value was used.
        String sent = login.getString(R.string.recovery_mail_sent, "cy@example.com");
        waitFor(() -> sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Exactly one recovery request, for the typed address, and the server now holds a reset
        // code for it.
        assertEquals("[cy@example.com]", sServer.getRecoveryRequests().toString());
        assertNotNull(sServer.getResetCode("cy@example.com"));
    }
}
