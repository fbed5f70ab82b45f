// Stands in for the device side that tests and stubs/start share: runs the app's server (the stand-in)
// and points the app at it, and lets Robolectric bind the RoboSpice service the app uses.
package stubs.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.norrenia.fs.api.FantasySpiceService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in server and sets fs.root.url to it; call before the app's classes load. */
    public static StandInServer startServer() {
        StandInServer server = StandInServer.start();
        System.setProperty("fs.root.url", server.getBaseUrl());
        // the outside HTTPS hosts are reached through the stand-in's proxy, trusting its certificate
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getOutsideHosts().getProxyPort()));
        // and so are the outside plain-http hosts (the Yahoo profile); 127.0.0.1 is not proxied by default
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getOutsideHosts().getProxyPort()));
        SSLContext.setDefault(server.getOutsideHosts().getClientContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getOutsideHosts().getClientContext().getSocketFactory());
        return server;
    }

    public static void bindServices(Application aApp) {
        // as on Android, unbinding does not call onServiceDisconnected (RoboSpice fails if it does)
        Shadows.shadowOf(aApp).setUnbindServiceCallsOnServiceDisconnected(false);
        FantasySpiceService svc = Robolectric.setupService(FantasySpiceService.class);
        Shadows.shadowOf(aApp).setComponentNameAndServiceForBindService(
                new ComponentName(aApp, FantasySpiceService.class),
                svc.onBind(new Intent(aApp, FantasySpiceService.class)));
    }
}
