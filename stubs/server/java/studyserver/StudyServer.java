// Stand-in for the study server the app calls on port 3001 (study-server.example, study.example, research-api.example, sensq-server.example; not served anywhere): serves the stored studies, hands out user ids and keeps what is posted.
package studyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:3001. Studies are the files studies/&lt;id&gt;.json of the directory given by
 * -Dstudyserver.studies (default stubs/server/studies) plus those added with putStudy. The key is
 * the PKCS12 file -Dstudyserver.keystore (default target/server-keys/server.p12, password
 * -Dstudyserver.keystorePassword, default changeit) that stubs/server/make-keys.sh creates.
 */
public class StudyServer {

    public static final int PORT = 3001;
    private static final Gson GSON = new Gson();
    private static final Map<String, String> ADDED_STUDIES = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Study server stand-in on https://127.0.0.1:" + PORT);
    }

    /** Starts the server unless it already runs in this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("studyserver.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("studyserver.keystore", "target/server-keys/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "study-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/api/", StudyServer::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bodies POSTed to a path (e.g. "/api/answer/", "/api/consent", "/api/user"), oldest first; clear() empties it. */
    public static List<String> received(String path) {
        return RECEIVED.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Holds one more study (its "_id" is the id) next to the study files. */
    public static void putStudy(String json) {
        ADDED_STUDIES.put(GSON.fromJson(json, JsonObject.class).get("_id").getAsString(), json);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/api/study/") || path.equals("/api/study")) {
                if (!method.equals("GET")) {
                    send(exchange, 405, "{\"error\":\"method not allowed\"}");
                    return;
                }
                JsonArray list = new JsonArray();
                for (String json : studies().values()) {
                    JsonObject study = GSON.fromJson(json, JsonObject.class);
                    JsonObject entry = new JsonObject();
                    for (String field : Arrays.asList("_id", "name", "description")) {
                        entry.add(field, study.get(field));
                    }
                    list.add(entry);
                }
                send(exchange, 200, list.toString());
            } else if (path.startsWith("/api/study/")) {
                String json = method.equals("GET") ? studies().get(path.substring("/api/study/".length())) : null;
                if (json == null) {
                    send(exchange, 404, "{\"error\":\"study not found\"}");
                } else {
                    send(exchange, 200, json);
                }
            } else if (path.equals("/api/user") || path.equals("/api/answer/") || path.equals("/api/consent")) {
                if (method.equals("GET")) {
                    JsonArray bodies = new JsonArray();
                    synchronized (received(path)) {
                        for (String body : received(path)) {
                            bodies.add(GSON.fromJson(body, JsonElement.class));
                        }
                    }
                    send(exchange, 200, bodies.toString());
                    return;
                }
                if (!method.equals("POST")) {
                    send(exchange, 405, "{\"error\":\"method not allowed\"}");
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!isJson(body)) {
                    send(exchange, 400, "{\"error\":\"body is not JSON\"}");
                    return;
                }
                received(path).add(body);
                if (path.equals("/api/user")) {
                    JsonObject user = new JsonObject();
                    user.addProperty("userId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                    send(exchange, 200, user.toString());
                } else {
                    send(exchange, 200, "{\"stored\":" + received(path).size() + "}");
                }
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** The study files, then the added studies, by id. */
    private static Map<String, String> studies() throws IOException {
        Map<String, String> studies = new TreeMap<>();
        File[] files = new File(System.getProperty("studyserver.studies", "stubs/server/studies")).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".json")) {
                    studies.put(file.getName().substring(0, file.getName().length() - 5),
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        studies.putAll(ADDED_STUDIES);
        return studies;
    }

    /** Strict check: exactly one JSON value and nothing after it. */
    private static boolean isJson(String body) {
        try (JsonReader reader = new JsonReader(new StringReader(body))) {
            GSON.getAdapter(JsonElement.class).read(reader);
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
