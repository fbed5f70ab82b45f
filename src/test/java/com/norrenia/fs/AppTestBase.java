package com.norrenia.fs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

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

    /** The dialog of that class once it shows. */
    protected static <T extends DialogFragment> T dialog(Activity aActivity, Class<T> aClass) throws Exception {
        waitFor(() -> {
            Fragment f = aActivity.getFragmentManager().findFragmentByTag(aClass.getName());
            return f != null && f.getView() != null && ((DialogFragment) f).getDialog().isShowing();
        });
        return aClass.cast(aActivity.getFragmentManager().findFragmentByTag(aClass.getName()));
    }

    /** Whether a loading dialog shows. */
    protected static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** How many requests of that key ("METHOD path") the stand-in has had. */
    protected static int count(String aRequest) {
        return (int) sServer.getRequests().stream().filter(aRequest::equals).count();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View aParent, int aId) {
        return ((TextView) aParent.findViewById(aId)).getText().toString();
    }

    protected static String text(Activity aActivity, int aId) {
        return ((TextView) aActivity.findViewById(aId)).getText().toString();
    }
}
