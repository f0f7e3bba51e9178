// Stand-in for the feedback server that FeedbackUploader posts to (it can't be had): a small server on
// the JDK's com.sun.net.httpserver, on a free loopback port. It takes the multipart POST (email,
// content and the optional zip of the logs) and keeps each feedback in memory for a test to read.
package standin.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {

    /** One feedback as received. */
    public static class Feedback {
        public String email, content, zipName;
        public byte[] zip;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private final HttpServer http;
    /** Every feedback accepted, oldest first. */
    public final List<Feedback> received = new CopyOnWriteArrayList<>();

    private FeedbackServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/feedbacks", this::handle);
    }

    /** Starts a server on a free loopback port and points the app at it (system property feedback.url). */
    public static FeedbackServer start() throws IOException {
        FeedbackServer server = new FeedbackServer();
        server.http.start();
        System.setProperty("feedback.url", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/feedbacks";
    }

    public void stop() {
        http.stop(0);
    }

    /** 200 for a feedback with an e-mail and a text, 400 for one without, 405 for other methods. */
    private void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 405;
        if ("POST".equals(ex.getRequestMethod())) {
            Feedback feedback = type != null && type.contains("boundary=")
                    ? parse(body, type.substring(type.indexOf("boundary=") + 9)) : new Feedback();
            status = isEmpty(feedback.email) || isEmpty(feedback.content) ? 400 : 200;
            if (status == 200) {
                received.add(feedback);
            }
        }
        byte[] reply = ("{\"status\":\"" + (status == 200 ? 1 : -1) + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Reads the parts of a multipart/form-data body (bytes kept as they are through ISO-8859-1). */
    private static Feedback parse(byte[] body, String boundary) {
        Feedback feedback = new Feedback();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(1).equals("email")) {
                feedback.email = new String(value, StandardCharsets.UTF_8);
            } else if (name.group(1).equals("content")) {
                feedback.content = new String(value, StandardCharsets.UTF_8);
            } else if (name.group(1).equals("file")) {
                Matcher fileName = FILE_NAME.matcher(part.substring(0, split));
                feedback.zipName = fileName.find() ? fileName.group(1) : null;
                feedback.zip = value;
            }
        }
        return feedback;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
