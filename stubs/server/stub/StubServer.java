/*
 * Stand-in (stubs/) for the servers that the app names: the recipe and Ramadan wishes web
 * services, the ads status file, the time zone API and the image hosts. Its own process on
 * 127.0.0.1, ports 80 and 443 (TLS with the self-signed key that the build makes); the app's JVM
 * reaches the hosts unchanged through stubs/server/hosts and trusts that key. Answers are computed
 * from the request over the data files in stubs/server/data.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.iakovlev.timeshape.TimeZoneEngine;

/**
 * Routes every request on both ports through handle, which picks an answer by the ending of the
 * path and reads the data files anew on each request, so edited files apply without a restart.
 * ensureRunning launches main in a child process and polls both ports until they accept
 * connections. The time zone engine starts loading in the background at construction, and the
 * first time zone request waits for it.
 */
public class StubServer implements HttpHandler {
    private static final String KEYSTORE = "target/stub-tls.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Path data;
    private final Gson gson = new Gson();
    private final CompletableFuture<TimeZoneEngine> zones = CompletableFuture.supplyAsync(TimeZoneEngine::initialize);

    StubServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        StubServer handler = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/data"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        http.start();
        https.start();
        System.out.println("stub server listening on 127.0.0.1:80 and :443");
        // Ends with whoever started it: its standard input closes when that process goes.
        while (System.in.read() != -1) {
            // keep reading
        }
        System.exit(0);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Starts the server in its own process unless one already answers, and stops it when this
     * JVM exits. The class path is the build's (target/cp.txt).
     */
    public static synchronized void ensureRunning() throws Exception {
        if (listening()) {
            return;
        }
        String classPath = "target/test-classes" + File.pathSeparator + "target/classes" + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/cp.txt")), StandardCharsets.UTF_8).trim();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", classPath, StubServer.class.getName(), "stubs/server/data")
                .redirectOutput(new File("target/stub-server.log"))
                .redirectErrorStream(true)
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("stub server did not start, see target/stub-server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // Only the end of the path is matched, so the host and any leading path segments make
            // no difference, and query parameters other than the ones read here are ignored.
            if (path.endsWith("/GetEnglishRecipes")) {
                json(exchange, recipesOfCategory("recipes_en.json", query.get("catid")));
            } else if (path.endsWith("/GetRecipes")) {
                json(exchange, recipesOfCategory("recipes_ur.json", query.get("catid")));
            } else if (path.endsWith("/GetRecipeDetail")) {
                json(exchange, recipe(query.get("RID")));
            } else if (path.endsWith("/GetRamadanSMSCategory")) {
                json(exchange, smsCategories());
            } else if (path.endsWith("/GetRamadanSMS")) {
                json(exchange, smsTexts(query.get("catid")));
            } else if (path.endsWith("/ads_show_date_range.txt")) {
                send(exchange, 200, "text/plain", Files.readAllBytes(data.resolve("ads_show_date_range.txt")));
            } else if (path.endsWith("/maps/api/timezone/json")) {
                json(exchange, timeZone(query.get("location"), query.get("timestamp")));
            } else if (path.endsWith(".jpg") || path.endsWith(".png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(data.resolve("placeholder.png")));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // A malformed coordinate or timestamp, or a record that lacks a field read here, ends
            // as a 400 with the exception's text. A missing data file raises IOException, which
            // this catch does not handle.
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray read(String file) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8), JsonArray.class);
    }

    private JsonArray recipesOfCategory(String file, String categoryId) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement recipe : read(file)) {
            if (recipe.getAsJsonObject().get("CategoryID").getAsString().equals(categoryId)) {
                result.add(recipe);
            }
        }
        return result;
    }

    private JsonArray recipe(String recipeId) throws IOException {
        JsonArray result = new JsonArray();
        for (String file : new String[]{"recipes_en.json", "recipes_ur.json"}) {
            for (JsonElement recipe : read(file)) {
                if (recipe.getAsJsonObject().get("link").getAsString().equals(recipeId)) {
                    result.add(recipe);
                }
            }
        }
        return result;
    }

    private JsonArray smsCategories() throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement category : read("sms.json")) {
            JsonObject row = new JsonObject();
            row.add("CatID", category.getAsJsonObject().get("CatID"));
            row.add("Category", category.getAsJsonObject().get("Category"));
            result.add(row);
        }
        return result;
    }

    private JsonArray smsTexts(String categoryId) throws IOException {
        for (JsonElement category : read("sms.json")) {
            if (category.getAsJsonObject().get("CatID").getAsString().equals(categoryId)) {
                return category.getAsJsonObject().getAsJsonArray("texts");
            }
        }
        return new JsonArray();
    }

    /**
     * The zone at "lat,lng" and its offsets, in seconds, at the given moment.
     */
    private JsonObject timeZone(String location, String timestamp) {
        JsonObject result = new JsonObject();
        // No key parameter is checked here, whereas the Google Time Zone API answers
        // REQUEST_DENIED without a valid one. rawOffset and dstOffset are in seconds, as there.
        if (location == null || timestamp == null || location.split(",").length != 2) {
            result.addProperty("status", "INVALID_REQUEST");
            return result;
        }
        String[] latLng = location.split(",");
        Optional<ZoneId> zone = zones.join().query(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        if (!zone.isPresent()) {
            result.addProperty("status", "ZERO_RESULTS");
            return result;
        }
        Instant instant = Instant.ofEpochSecond(Long.parseLong(timestamp));
        ZoneRules rules = zone.get().getRules();
        boolean summer = rules.isDaylightSavings(instant);
        result.addProperty("status", "OK");
        result.addProperty("rawOffset", rules.getStandardOffset(instant).getTotalSeconds());
        result.addProperty("dstOffset", rules.getDaylightSavings(instant).getSeconds());
        result.addProperty("timeZoneId", zone.get().getId());
        result.addProperty("timeZoneName", TimeZone.getTimeZone(zone.get()).getDisplayName(summer, TimeZone.LONG, Locale.US));
        return result;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
