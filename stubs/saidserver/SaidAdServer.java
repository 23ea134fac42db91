// Stand-in for the SAID ad server: answers SaidApiAdManager.loadAd's request and the union's
// fusionstrategy request from ads.json beside this file, serves the files here (images, video;
// a missing image is 404), and prints each other GET (the tracking URLs) as "track PATH?QUERY".
package saidserver;

import com.albenia.saidapi.util.CryptoUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ads.json: "ads" maps "CODEID/ADTYPE" to an ad (the fields of AdvertisementBean); "strategies" maps
 * a cid to a map of adtype to the list of union entries. "{base}" in it stands for this server's URL.
 */
public class SaidAdServer {
    static final Path DIR = Paths.get("stubs/saidserver");
    private final HttpServer server;
    private final JsonObject data;
    public final String base;
    /** Path and query of each tracking GET, in order of arrival. */
    public final List<String> tracked = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 on a free port. */
    public SaidAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String json = new String(Files.readAllBytes(DIR.resolve("ads.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(json.replace("{base}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL for SdkConfig.apiUrl. */
    public String apiUrl() {
        return base + "/api/ad";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/ad")) {
                answer(exchange, 200, ad(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.endsWith("/union/integrate/fusionstrategy")) {
                answer(exchange, 200, strategy(query(exchange.getRequestURI().getRawQuery())));
            } else if (Files.isRegularFile(DIR.resolve(path.substring(1))) && !path.endsWith(".json")) {
                answer(exchange, 200, Files.readAllBytes(DIR.resolve(path.substring(1))));
            } else if (path.endsWith(".png")) {
                answer(exchange, 404, "no such image".getBytes(StandardCharsets.UTF_8));
            } else {
                String url = exchange.getRequestURI().toString();
                tracked.add(url);
                System.out.println("track " + url);
                answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"data": encrypted request} to {"code":"200","res": encrypted {CODEID: ad with returncode}}. */
    private byte[] ad(String body) throws Exception {
        String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
        JsonObject request = JsonParser.parseString(CryptoUtils.cipher(data, CryptoUtils.toDecryptKey(CryptoUtils.KEY_A))).getAsJsonObject();
        String codeId = request.get("codeid").getAsString();
        JsonElement ad = this.data.getAsJsonObject("ads").get(codeId + "/" + request.get("adtype").getAsString());
        JsonObject found = ad == null ? new JsonObject() : ad.deepCopy().getAsJsonObject();
        found.addProperty("returncode", ad == null ? "204" : "200");
        JsonObject res = new JsonObject();
        res.add(codeId, found);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.addProperty("res", CryptoUtils.cipher(res.toString(), CryptoUtils.toEncryptKey(CryptoUtils.KEY_B)));
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** {"returncode":200,"data":[entries]} for a known cid and adtype, else returncode 404. */
    private byte[] strategy(Map<String, String> query) {
        JsonObject byType = data.getAsJsonObject("strategies").getAsJsonObject(query.get("cid"));
        JsonElement entries = byType == null ? null : byType.get(query.get("adtype"));
        JsonObject answer = new JsonObject();
        answer.addProperty("returncode", entries == null ? 404 : 200);
        if (entries == null) {
            answer.addProperty("msg", "no strategy for cid " + query.get("cid") + " adtype " + query.get("adtype"));
        } else {
            answer.add("data", entries);
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
