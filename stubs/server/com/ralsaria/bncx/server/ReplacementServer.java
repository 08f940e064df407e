/*
 * Stand-in for the app's server (API.SERVICE_URL, the location service and the MQTT push server):
 * the app's HTTP endpoints (AppApi) on the JDK's HttpServer, an embedded Moquette broker, and
 * the pushes to the topics driver/<push_id> sent with a Paho client. Runs and tests start it with
 * start(httpPort, mqttPort) (0 = a free port); main starts it for use by hand (see README.md).
 *
 * Operator calls, a path only runs use (POST; fields in the query or the form):
 *   /operator/order              body: the order JSON; published to every driver as push type 1
 *   /operator/void?id=N          state 5, published to every driver as push type 1
 *   /operator/cancel?id=N        state 4, push type 10 to the driver who has it
 *   /operator/fare?id=N&state=1&platform=wxpay   the fare result, push type 7 to the order's driver
 *   /operator/push?type=T[&driver_id=N]      body: the push's data (JSON); to one or every driver
 */
package com.ralsaria.bncx.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Server broker = new Server();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String msgSq = UUID.randomUUID().toString().substring(0, 8);
    private HttpServer http;
    private MqttClient mqtt;
    private AppApi api;
    private String baseUrl;
    private String mqttUrl;
    private int msgId;

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.port", 8080);
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("mqtt.port", 1883);
        final ReplacementServer server = start(httpPort, mqttPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("server   (SERVICE_URL_PREFERRED, SERVICE_URL_SPARE): " + server.baseUrl());
        System.out.println("location (LOCATION_SERVICE_URL): " + server.locationUrl());
        System.out.println("mqtt     (MQTT_URL): " + server.mqttUrl());
        System.out.println("operator: POST " + server.baseUrl() + "/operator/order (order JSON)");
        Thread.currentThread().join();
    }

    /** Starts the broker and the server on the given ports (0 = a free port), on 127.0.0.1. */
    public static ReplacementServer start(int httpPort, int mqttPort) throws Exception {
        ReplacementServer s = new ReplacementServer();
        s.startAll(httpPort, mqttPort);
        return s;
    }

    private void startAll(int httpPort, int mqttPort) throws Exception {
        String host = System.getProperty("server.host", "127.0.0.1");
        if (mqttPort == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                mqttPort = socket.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(p));
        mqttUrl = "tcp://" + host + ":" + mqttPort;
        mqtt = new MqttClient(mqttUrl, "bncx-server-" + msgSq, new MemoryPersistence());
        mqtt.setTimeToWait(10000); // no call may hang a run on the broker
        mqtt.connect();

        Path uploads = Files.createTempDirectory("bncx-server-uploads");
        api = new AppApi(new File(System.getProperty("server.seed", "stubs/server/seed.json")), uploads, this::publish);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        baseUrl = "http://" + host + ":" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            pool.shutdownNow();
            try {
                mqtt.disconnect();
                mqtt.close();
            } catch (MqttException ignored) {
                // the broker goes down next anyway
            }
            broker.stopServer();
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The address for LOCATION_SERVICE_URL (the app posts its fixes there). */
    public String locationUrl() {
        return baseUrl + "/api/driver/pl2";
    }

    public String mqttUrl() {
        return mqttUrl;
    }

    // ---- for tests: the operator calls and what the server keeps

    public synchronized JsonObject newOrder(JsonObject order) {
        return api.addOrder(order.deepCopy()).deepCopy();
    }

    public synchronized void voidOrder(int id) {
        api.endOrder(id, 5);
    }

    public synchronized void cancelOrder(int id) {
        api.endOrder(id, 4);
    }

    public synchronized void fareResult(int orderId, int state, String platform) {
        api.fare(orderId, state, platform);
    }

    /** Publishes a push of any type (4, 5, 6, 111, 112, 113, 901, 902...) to one driver, or all (0). */
    public synchronized void push(String type, JsonElement data, int driverId) {
        api.push(type, data, driverId);
    }

    public synchronized JsonObject order(int id) {
        JsonObject o = api.orders.get(id);
        return o == null ? null : o.deepCopy();
    }

    public synchronized JsonObject driver(int id) {
        JsonObject d = api.driver(id);
        return d == null ? null : d.deepCopy();
    }

    /** The last location fix the driver posted: id, latitude, longitude, speed, angle, time. */
    public synchronized JsonObject lastLocation(int driverId) {
        JsonObject fix = api.locations.get(driverId);
        return fix == null ? null : fix.deepCopy();
    }

    /** The SMS check code kept for a phone number (none is sent). */
    public synchronized String checkCode(String phone) {
        return api.checkCodes.get(phone);
    }

    /** Kept records: report, proposal, lostAndFound, errorReport, recharge, withdrawal, receiveTest, promotePassenger, regist. */
    public synchronized List<JsonObject> records(String kind) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject r : api.list(kind)) {
            copy.add(r.deepCopy());
        }
        return copy;
    }

    /** Sets one value of the config the app fetches (CONFIG_URL); returns the value it replaces. */
    public synchronized String config(String key, String value) {
        JsonElement old = api.config.get(key);
        api.config.addProperty(key, value);
        return old == null || old.isJsonNull() ? null : old.getAsString();
    }

    /** Moves the server's clock (what GET_DELAY_URL answers) by the given milliseconds; 0 puts it back. */
    public synchronized void clockOffset(long millis) {
        api.clockOffset = millis;
    }

    /** The folder of the uploaded files, served back under /resources/. */
    public Path uploadDir() {
        return api.uploadDir;
    }

    // ---- pushes

    private void publish(List<String> pushIds, String type, JsonElement data) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", ++msgId);
        m.addProperty("msgSq", msgSq);
        m.addProperty("sendTimestamp", System.currentTimeMillis());
        m.addProperty("type", type);
        m.add("data", data);
        byte[] payload = GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
        for (String pushId : pushIds) {
            try {
                // QoS 0: handed to the broker without waiting for its acknowledgement, which
                // Moquette now and then never sends
                mqtt.publish("driver/" + pushId, payload, 0, false);
            } catch (MqttException e) {
                throw new IllegalStateException("publish to driver/" + pushId, e);
            }
        }
    }

    // ---- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/resources/")) {
                resource(ex, path.substring("/resources/".length()));
                return;
            }
            AppApi.Call c = new AppApi.Call();
            byte[] body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery(), c.params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String json = "";
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.ISO_8859_1), c.params);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
            } else {
                json = new String(body, StandardCharsets.UTF_8).trim();
            }
            JsonObject reply;
            synchronized (this) {
                reply = path.startsWith("/operator/") ? operator(path, c, json) : app(path, c);
            }
            send(ex, reply == null ? 404 : 200, reply == null ? "{}" : GSON.toJson(reply), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e), "text/plain; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private JsonObject app(String path, AppApi.Call c) throws Exception {
        AppApi.Handler h = api.open.get(path);
        if (h != null) {
            return h.handle(c);
        }
        h = api.withToken.get(path);
        if (h == null) {
            return null;
        }
        c.driver = api.driverByToken(c.p("token"));
        return c.driver == null ? AppApi.fail(api.loginTimeout) : h.handle(c);
    }

    private JsonObject operator(String path, AppApi.Call c, String json) {
        int id = (int) AppApi.number(c.p("id"));
        JsonElement data = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json);
        switch (path) {
            case "/operator/order":
                return AppApi.ok("", api.addOrder(data.getAsJsonObject()));
            case "/operator/void":
                return AppApi.ok("", api.endOrder(id, 5));
            case "/operator/cancel":
                return AppApi.ok("", api.endOrder(id, 4));
            case "/operator/fare":
                return AppApi.ok("", api.fare(id, c.params.containsKey("state") ? (int) AppApi.number(c.p("state")) : 1,
                        c.params.containsKey("platform") ? c.p("platform") : "wxpay"));
            case "/operator/push":
                api.push(c.p("type"), data, (int) AppApi.number(c.p("driver_id")));
                return AppApi.ok("", data);
            default:
                return null;
        }
    }

    private void resource(HttpExchange ex, String name) throws IOException {
        Path file = api.uploadDir.resolve(name).normalize();
        if (!file.startsWith(api.uploadDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "", "text/plain");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] bytes = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void send(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void multipart(byte[] body, String boundary, AppApi.Call c) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
            int next = s.indexOf(delimiter, pos + delimiter.length());
            if (next < 0) {
                break;
            }
            String part = s.substring(pos + delimiter.length() + 2, next - 2); // between the CRLFs
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = utf8(part.substring(0, split));
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    c.files.add(new AppApi.Part(filename, content));
                } else if (name != null) {
                    c.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
