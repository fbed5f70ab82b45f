package com.norrenia.fs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.request.authorization.LoginRequest;
import com.norrenia.fs.api.response.config.ApiConfig;
import com.norrenia.fs.api.response.config.ServersApiConfig;
import com.norrenia.fs.ui.common.ApiOptions;
import com.norrenia.fs.ui.common.LoginPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.host.AppHost;
import stubs.server.StandInServer;

/** Runs the app under Robolectric against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StandInServer sServer = AppHost.startServer();

    protected Application mApp;

    @Before
    public void bindApp() {
        mApp = RuntimeEnvironment.getApplication();
        AppHost.bindServices(mApp);
    }

    /** Saves the configuration as the first start does, pointing the app at the stand-in. */
    protected void saveConfig() {
        ApiConfig api = new ApiConfig();
        api.setUri(sServer.getBaseUrl());
        api.setApi("api");
        ServersApiConfig servers = new ServersApiConfig();
        servers.setProd(api);
        ApiOptions.saveServers(servers, mApp);
    }

    /** Saves the configuration and stores a fresh login of a new account, as LoginActivity does. */
    protected String logInAs(String aEmail) throws Exception {
        saveConfig();
        sServer.addAccount(aEmail, "secret1");
        LoginRequest login = new LoginRequest();
        login.setBaseUrl(Requests.getApiUrl(mApp));
        login.setEmail(aEmail);
        login.setPassword("secret1");
        LoginPreferences.setToken(mApp, login.loadDataFromNetwork().getToken());
        LoginPreferences.setEmail(mApp, aEmail);
        LoginPreferences.setPassword(mApp, "secret1");
        return aEmail;
    }

    /** Runs the main looper, while the app's threads talk to the server, until the condition holds. */
    protected static void waitFor(Callable<Boolean> aCondition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!aCondition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits until the activity starts another one, and gives its intent. */
    protected static Intent waitForStarted(final Activity aActivity) throws Exception {
        waitFor(() -> shadowOf(aActivity).peekNextStartedActivity() != null);
        return shadowOf(aActivity).getNextStartedActivity();
    }
}
