/*
 * Stand-in for the Appia ad server (an outside ad service, not rebuilt here). It serves the files
 * of one folder, a feed file (format: taltelio.ads.appiasdk.AppiaAPI) and its icons, over HTTP on
 * this machine's loopback address, answers 404 for anything else, and keeps the paths asked for
 * (impressions included). Run: java appia.feedserver.AppiaFeedServer PORT FOLDER, then point the
 * appia_feed_url setting at http://localhost:PORT/feed.json.
 */
package appia.feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppiaFeedServer {
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts serving folder at once; port 0 takes a free port.
     */
    public AppiaFeedServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                File file = new File(folder, path);
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /**
     * The address of a file of the folder, e.g. getUrl("feed.json").
     */
    public String getUrl(String name) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Request paths so far, in order.
     */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AppiaFeedServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}
