/*
 * Stands in for the kit server (http://kits.example/), which can't be had: a static file server
 * that serves the files of one folder by name (SPkits.txt, the kit pictures, SPdata<n>.txt,
 * v<pos>_<letter>.wav) and answers 404 for a missing file. It listens on 127.0.0.1 only and takes
 * absolute-form request lines (GET http://kits.example/SPkits.txt), so the app's URL stays as
 * written and the JVM is pointed at it as its HTTP proxy:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * By hand: java stubs/kitserver/KitServer.java 8099 stubs/kits
 */
package kitserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class KitServer {

    private KitServer() {
    }

    /** Serves folder on 127.0.0.1:port (0 picks a free port: see getAddress().getPort()). */
    public static HttpServer start(int port, File folder) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(base)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Kit server stand-in: " + args[1] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
