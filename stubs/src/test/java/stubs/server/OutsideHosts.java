// Stands in for the outside hosts the app and its libraries call over HTTPS or plain HTTP (Yahoo's sign-in and
// profile hosts, api.twitter.com): an HTTPS server with a certificate for those names
// (stubs/data/standin-tls.p12) behind a CONNECT proxy, so the app process reaches them through its
// proxy setting. Requests are served by the stand-in server's routes, keyed "METHOD host/path".
package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class OutsideHosts {

    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final SSLContext mSslContext;
    private final HttpsServer mHttps;
    private final ServerSocket mProxy;
    private final ExecutorService mThreads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-proxy");
        t.setDaemon(true);
        return t;
    });

    OutsideHosts(HttpHandler aHandler) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = OutsideHosts.class.getClassLoader().getResourceAsStream("stubs-data/standin-tls.p12")) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        mHttps = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(mSslContext));
        mHttps.setExecutor(mThreads);
        mHttps.createContext("/", aHandler);
        mHttps.start();

        mProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        mThreads.execute(this::accept);
    }

    /** The TLS context that trusts the stand-in's certificate, for the app process. */
    public SSLContext getClientContext() {
        return mSslContext;
    }

    public int getProxyPort() {
        return mProxy.getLocalPort();
    }

    private void accept() {
        while (!mProxy.isClosed()) {
            try {
                Socket client = mProxy.accept();
                mThreads.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a CONNECT, then passes the bytes both ways between the app and the HTTPS server. */
    private void tunnel(Socket aClient) {
        try (Socket client = aClient) {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                // a plain http:// request (absolute URI, with its Host header) is served by the same routes
                try (Socket server = mSslContext.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(),
                        mHttps.getAddress().getPort())) {
                    server.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
                    mThreads.execute(() -> pipe(server, client));
                    pipe(client, server);
                }
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), mHttps.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                mThreads.execute(() -> pipe(server, client));
                pipe(client, server);
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static String readHead(InputStream aIn) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = aIn.read();
            if (c < 0) {
                break;
            }
            head.append((char) c);
        }
        return head.toString();
    }

    private static void pipe(Socket aFrom, Socket aTo) {
        try {
            aFrom.getInputStream().transferTo(aTo.getOutputStream());
            aTo.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }
}
