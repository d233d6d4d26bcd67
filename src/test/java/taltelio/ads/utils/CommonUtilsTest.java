/*
 * Checks how CommonUtils.getLocation picks a country code. A value already saved in preferences is
 * returned as is. When the network lookup fails, the test expects the default locale's country,
 * which is also saved to the same preference. Both tests share the pref file and key
 * "locationtacksdk".
 */
package taltelio.ads.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import ixvirix.tracksdk.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A plain Application: App.onCreate would start checkForLocale's own lookup, which fills the same
 * cache from another thread while the test runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachedLocationComesFirst() {
        // The value is stored under the same file and key that the fallback test reads back, so
        // getLocation must return it without doing a lookup.
        PrefUtil.saveString(context, "locationtacksdk", "locationtacksdk", "CA");
        assertEquals("CA", CommonUtils.getLocation(context));
    }

    @Test
    public void failedLookupFallsBackToLocaleCountryAndCachesIt() throws Exception {
        // The lookup services are reached through a proxy on this machine that answers 503.
        final ServerSocket proxy = new ServerSocket(0);
        // Accepts connections one at a time and answers each with an empty 503, then closes it.
        // The loop only ends when proxy.close() in the finally block makes accept throw.
        Thread server = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = proxy.accept();
                        InputStream in = socket.getInputStream();
                        byte[] buffer = new byte[8192];
                        // A single read takes whatever has arrived, up to 8192 bytes. The request
                        // is never parsed, because every request gets the same answer.
                        in.read(buffer);
                        OutputStream out = socket.getOutputStream();
                        out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                        out.flush();
                        socket.close();
                    }
                } catch (Exception ignored) {
                    // the socket is closed at the end of the test
                }
            }
        });
        server.start();
        // The proxy selector and the locale are JVM-wide, so they are saved here and restored in
        // finally; otherwise later tests would see them.
        ProxySelector defaultSelector = ProxySelector.getDefault();
        Locale defaultLocale = Locale.getDefault();
        final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", proxy.getLocalPort()));
        try {
            // Sends every URI to the local proxy, so each lookup the code makes ends in a 503 or a
            // failed connection rather than a real answer.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(httpProxy);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, java.io.IOException ioe) {
                }
            });
            // GERMANY's country is "DE", which is what the fallback must return.
            Locale.setDefault(Locale.GERMANY);

            assertEquals("DE", CommonUtils.getLocation(context));
            assertEquals("DE", PrefUtil.getString(context, "locationtacksdk", "locationtacksdk"));
        } finally {
            ProxySelector.setDefault(defaultSelector);
            Locale.setDefault(defaultLocale);
            proxy.close();
        }
    }
}
