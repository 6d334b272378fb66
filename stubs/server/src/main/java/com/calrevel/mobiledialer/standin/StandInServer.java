// The stand-in for the app's backend (stubs/server): the program itself. It listens on 127.0.0.1 only, takes the
// app's JSON POSTs with the x-auth-token header, and answers them from an in-memory Store seeded from seed.json;
// a GET is one of the payment pages the app opens in a WebView (Api.page).
// Its SIP side (SipServer, the registrar and the called phone) runs in the same process, on UDP 127.0.0.1.
// Start: mvn -q -pl stubs/server compile exec:java   (port 8089; or -Dstandin.port=N, or the port as argument;
// SIP port 5060, or -Dstandin.sip.port=N, or the SIP port as second argument)
package com.calrevel.mobiledialer.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Store store;
    private final Api api;
    private final SipServer sip;
    /** Does the HTTP work, on an inner port of its own. */
    private final HttpServer http;
    /** The port the app talks to; see relay(). */
    private final ServerSocket front;
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in relay");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int port, int sipPort, Store store) throws Exception {
        this.store = store;
        this.api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        http.createContext("/", this::handle);
        front = new ServerSocket(port, 50, LOOPBACK);
        sip = new SipServer(store, sipPort);
    }

    /** Starts on 127.0.0.1:port, SIP on a free port (0 = a free port) with the store seeded from seed.json. */
    public static StandInServer start(int port) {
        return start(port, 0, Store.fromDefaultSeed());
    }

    public static StandInServer start(int port, Store store) {
        return start(port, 0, store);
    }

    public static StandInServer start(int port, int sipPort, Store store) {
        try {
            StandInServer s = new StandInServer(port, sipPort, store);
            s.http.start();
            Thread accept = new Thread(s::acceptLoop, "stand-in accept");
            accept.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the SIP side", e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public Store store() {
        return store;
    }

    public SipServer sip() {
        return sip;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        relays.shutdownNow();
        sip.stop();
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8089"));
        int sipPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("standin.sip.port", "5060"));
        StandInServer s = start(port, sipPort, Store.fromDefaultSeed());
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + s.port() + "/ and sip:127.0.0.1:"
                + s.sip().port() + " (UDP)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().toString().replaceAll("\\?.*$", "").replaceAll("/+", "/")
                .replaceAll("^/|/$", "");
        if (ex.getRequestMethod().equals("GET")) {
            page(ex, path);
            return;
        }
        int status = 200;
        JsonObject reply;
        try {
            if (!ex.getRequestMethod().equals("POST")) {
                throw new ApiError(405, "Only POST is supported");
            }
            if (!store.setting("app_token").equals(ex.getRequestHeaders().getFirst("x-auth-token"))) {
                throw new ApiError(403, "Invalid app token");
            }
            reply = api.handle(path, parseBody(ex.getRequestBody()));
        } catch (ApiError e) {
            status = e.status;
            reply = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = new ApiError(500, "Server error: " + e).body;
        }
        System.err.println("stand-in: POST /" + path + " -> " + status);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A payment page (Api.page) for the token in the query string; a refusal is a page with its message. */
    private void page(HttpExchange ex, String path) throws IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String token = query.replaceAll("^(.*&)?token=([^&]*).*$|^.*$", "$2");
        int status = 200;
        String html;
        try {
            html = api.page(path, URLDecoder.decode(token, StandardCharsets.UTF_8));
        } catch (ApiError e) {
            status = e.status;
            html = "<html><body><p>" + e.getMessage() + "</p></body></html>";
        }
        System.err.println("stand-in: GET /" + path + " -> " + status);
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException bad) {
            // answered below
        }
        throw new ApiError(400, "The request body must be a JSON object");
    }

    // ---------------------------------------------------------------- the front port

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                relays.execute(() -> relay(client));
            } catch (IOException e) {
                // the socket was closed by stop()
            }
        }
    }

    /**
     * Passes one connection on to the HttpServer with "//" in its request line made "/". The app asks for
     * BASE_URL + "/otpsend", i.e. "POST //otpsend": the JDK's HttpServer reads "//otpsend" as a host name with an
     * empty path and refuses it before any handler runs. The HttpServer answers with "Connection: close", so a
     * connection carries one request and its first line is the only request line.
     */
    private void relay(Socket client) {
        try (client; Socket inner = new Socket(LOOPBACK, http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String[] requestLine = readLine(in).split(" ", 3);
            if (requestLine.length == 3 && requestLine[1].startsWith("/")) {
                requestLine[1] = requestLine[1].replaceAll("/{2,}", "/");
            }
            OutputStream toInner = inner.getOutputStream();
            toInner.write((String.join(" ", requestLine) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            relays.execute(() -> copy(in, toInner));
            copy(inner.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client or the HttpServer closed the connection
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            in.transferTo(out);
            out.flush();
        } catch (IOException e) {
            // one side closed: the relay ends
        }
    }
}
