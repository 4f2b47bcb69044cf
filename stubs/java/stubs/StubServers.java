package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers, which can't be had here: a small working replacement of the
 * race-info REST API, the content API and the real-time WebSocket server, on this machine.
 * <ul>
 * <li>HTTP: GET {any prefix}/programme/actif or /programme/{ddMMyyyy}, /tirelire/ or
 * /tirelire/{ddMMyyyy}, and /ws/turf/mises_en_avant/android-smartphone/, answered from the JSON files
 * of a data folder (programme/{ddMMyyyy}.json, tirelire/{ddMMyyyy}.json,
 * mises_en_avant.json). "actif" and "tirelire/" answer today's data, else the latest before
 * today; 404 where there is none. A PUT on the same paths replaces their data while it runs
 * ("actif" and "tirelire/" then mean today).</li>
 * <li>WebSocket at /ws/websocket: a POST of a JSON array to /ws/websocket on the HTTP port is sent
 * to every connected client as one binary frame.</li>
 * </ul>
 * The Launcher starts it with the data folder named by -Dstubs.data.
 */
public class StubServers {

    private static final String WS_PATH = "/ws/websocket";
    private static final String HIGHLIGHTS_PATH = "/ws/turf/mises_en_avant/android-smartphone/";
    private static final Pattern DATED_PATH = Pattern.compile(".*/(programme|tirelire)/(actif|\\d{8})?");

    /** Data by kind ("programme", "tirelire") then by day (yyyyMMdd, so the keys sort by date). */
    private final Map<String, TreeMap<String, byte[]>> mData = new TreeMap<>();
    private byte[] mHighlights;
    private final HttpServer mHttpServer;
    private final int mWsPort;
    private WebSocketServer mWsServer;
    private final List<SocketChannel> mWsChannels = Collections.synchronizedList(new ArrayList<SocketChannel>());

    public StubServers(File dataFolder, int httpPort, int wsPort) throws IOException {
        mData.put("programme", new TreeMap<String, byte[]>());
        mData.put("tirelire", new TreeMap<String, byte[]>());
        if (dataFolder != null) {
            load(dataFolder);
        }
        mWsPort = wsPort;
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        mHttpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        mHttpServer.start();
        startRealTime();
    }

    public void stop() throws InterruptedException, IOException {
        mHttpServer.stop(0);
        stopRealTime();
    }

    public synchronized void startRealTime() {
        mWsServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", mWsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!WS_PATH.equals(handshake.getResourceDescriptor())) {
                    conn.close(1008, "unknown path");
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
            }
        };
        // keeps every accepted socket, so that stopping closes them all, handshaken or not
        mWsServer.setWebSocketFactory(new DefaultWebSocketServerFactory() {
            @Override
            public SocketChannel wrapChannel(SocketChannel channel, SelectionKey key) {
                mWsChannels.add(channel);
                return channel;
            }
        });
        mWsServer.setReuseAddr(true);
        mWsServer.start();
    }

    /** Closes the WebSocket server and every connection to it. */
    public synchronized void stopRealTime() throws InterruptedException, IOException {
        mWsServer.stop(1000);
        for (SocketChannel channel : mWsChannels) {
            channel.close();
        }
        mWsChannels.clear();
    }

    /** Sends the message to every connected client as one binary frame. */
    public synchronized void push(byte[] message) {
        mWsServer.broadcast(message);
    }

    /** Replaces the data that a GET on the path answers. */
    public synchronized void put(String path, byte[] json) {
        if (path.endsWith(HIGHLIGHTS_PATH)) {
            mHighlights = json;
            return;
        }
        Matcher matcher = DATED_PATH.matcher(path);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("No data at " + path);
        }
        String day = matcher.group(2) == null || matcher.group(2).equals("actif") ? today() : toKey(matcher.group(2));
        mData.get(matcher.group(1)).put(day, json);
    }

    /** The data that a GET on the path answers, or null. */
    public synchronized byte[] get(String path) {
        if (path.endsWith(HIGHLIGHTS_PATH)) {
            return mHighlights;
        }
        Matcher matcher = DATED_PATH.matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        TreeMap<String, byte[]> byDay = mData.get(matcher.group(1));
        if (matcher.group(2) == null || matcher.group(2).equals("actif")) {
            Map.Entry<String, byte[]> latest = byDay.floorEntry(today());
            return latest == null ? null : latest.getValue();
        }
        return byDay.get(toKey(matcher.group(2)));
    }

    /** Forgets every data. */
    public synchronized void clear() {
        mHighlights = null;
        for (TreeMap<String, byte[]> byDay : mData.values()) {
            byDay.clear();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = null;
        int status;
        try {
            if (method.equals("GET")) {
                body = get(path);
                status = body == null ? 404 : 200;
            } else if (method.equals("PUT")) {
                put(path, read(exchange.getRequestBody()));
                status = 204;
            } else if (method.equals("POST") && path.equals(WS_PATH)) {
                push(read(exchange.getRequestBody()));
                status = 204;
            } else {
                status = 405;
            }
        } catch (IllegalArgumentException e) {
            status = 404;
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // -1 sends an empty body as "Content-Length: 0" (0 would mean chunked)
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    private void load(File dataFolder) throws IOException {
        File highlights = new File(dataFolder, "mises_en_avant.json");
        if (highlights.isFile()) {
            mHighlights = Files.readAllBytes(highlights.toPath());
        }
        for (String kind : mData.keySet()) {
            File[] files = new File(dataFolder, kind).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                if (name.matches("\\d{8}\\.json")) {
                    mData.get(kind).put(toKey(name.substring(0, 8)), Files.readAllBytes(file.toPath()));
                }
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** ddMMyyyy to yyyyMMdd. */
    private static String toKey(String day) {
        try {
            return new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("ddMMyyyy").parse(day));
        } catch (ParseException e) {
            throw new IllegalArgumentException(day);
        }
    }
}
