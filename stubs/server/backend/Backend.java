package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the two servers the app calls by name and that can't be had here, on this
 * machine: the app's backend (the version check, POST .../api/mcskinspro/v1/post.php) and the
 * skin host (GET /skinsforminecraft/skinspro/<category>/<name>, from stubs/skins). The app reaches
 * it as its HTTP proxy, so each request line holds the full URL.
 *
 * Run from the project's root: java stubs/server/backend/Backend.java PORT LATEST_VCODE ADS_COUNT
 */
public class Backend {

    private static final String SKINS_PATH = "/skinsforminecraft/skinspro/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Long.parseLong(args[2]));
        System.out.println("Backend on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves on 127.0.0.1 at port (0: any free one). post.php answers success, an update being
     * needed, when the vcode sent is older than latestVersionCode, with adsCount as the ad count.
     */
    public static HttpServer start(int port, int latestVersionCode, long adsCount) throws IOException {
        File skins = new File("stubs/skins");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File skin = path.startsWith(SKINS_PATH) ? new File(skins, path.substring(SKINS_PATH.length())) : null;
            if (path.endsWith("/post.php") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean known = "minecraftskins".equals(form.get("action"));
                int vcode = Integer.parseInt(form.getOrDefault("vcode", "0"));
                String[] names = skins.list();
                int totalSkins = 0;
                for (String name : names) {
                    totalSkins += new File(skins, name).list().length;
                }
                String json = "{\"settings\":{\"success\":" + (known && vcode < latestVersionCode)
                        + ",\"errormessage\":\"" + (known ? "" : "unknown action") + "\""
                        + ",\"total\":" + names.length
                        + ",\"totalskins\":" + totalSkins
                        + ",\"updatecatch\":" + latestVersionCode
                        + ",\"adscount\":" + adsCount + "}}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if (skin != null && skin.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(skin.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
