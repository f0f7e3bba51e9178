// Stand-in for the file server the page's downloads come from (it can't be had): a small server on the
// JDK's com.sun.net.httpserver, on a free loopback port, serving the files a test (or the start
// command) adds, each under its own URL with its name in Content-Disposition.
package standin.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileServer {

    private final HttpServer http;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();

    private FileServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/files/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static FileServer start() throws IOException {
        FileServer server = new FileServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Serves data and returns its URL. The name is sent as Content-Disposition
     * "attachment; filename*=UTF-8''name"; a null name sends no Content-Disposition.
     */
    public synchronized String add(String name, byte[] data) {
        String id = String.valueOf(files.size() + 1);
        files.put(id, data);
        if (name != null) {
            names.put(id, name);
        }
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + id;
    }

    /** The file's bytes, or 404 for an unknown URL. */
    private void handle(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(id);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (names.containsKey(id)) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + names.get(id));
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
