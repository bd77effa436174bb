// Stand-in for the aggregate's config server and for the IP lookup, which can't be had here: one
// small HTTP server on 127.0.0.1 and a free port (JDK's com.sun.net.httpserver), answering from
// the data files beside this one. GET CONFIG_PATH?z=KEY&p=TYPES answers the config stored for
// app key KEY in configs.json, with the zones of the types in the bit set p and a domainUrl that
// points here, encrypted as ZYAGSecurity does; a key it doesn't hold gets a code/message error.
// POST CONFIG_PATH keeps the analytics event. GET /ipJson.jsp answers {"city": ...} for the
// caller's address from cities.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telnodex.zyadaggregate.ZYAGSecurity;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final String CONFIG_PATH = "/ZYConvergeServer/app/v1/gp/GetPolymerizationInfo";

    /** The query of each config request, oldest first. */
    public final List<String> configRequests = Collections.synchronizedList(new ArrayList<String>());
    /** The form body of each analytics event, oldest first. */
    public final List<String> analyticsEvents = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(CONFIG_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("POST".equals(exchange.getRequestMethod())) {
                    analyticsEvents.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    reply(exchange, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
                } else {
                    configRequests.add(exchange.getRequestURI().getRawQuery());
                    reply(exchange, "application/octet-stream", config(exchange.getRequestURI().getRawQuery()));
                }
            }
        });
        server.createContext("/ipJson.jsp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ip", address);
                    answer.put("city", data("cities.json").optString(address, ""));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                reply(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the aggregate's two addresses here; ZYAdAggregate reads them when it is first made. */
    public void setAsAggregateHosts() {
        System.setProperty("zyag.configHost", url());
        System.setProperty("zyag.ipLookupUrl", url() + "ipJson.jsp?json=true");
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] config(String rawQuery) throws IOException {
        try {
            Map<String, String> query = new HashMap<>();
            for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            String key = query.containsKey("z") ? query.get("z") : "";
            JSONObject configs = data("configs.json");
            JSONObject answer;
            if (configs.has(key)) {
                answer = configs.getJSONObject(key);
                int types = Integer.parseInt(query.containsKey("p") ? query.get("p") : "0");
                JSONArray zones = new JSONArray();
                JSONArray stored = answer.getJSONArray("zones");
                for (int i = 0; i < stored.length(); i++) {
                    String type = stored.getJSONObject(i).getString("zoneType");
                    if ((types >> (ZYAdAggregate.ZoneType.valueOfString(type).getValue() - 1) & 1) == 1) {
                        zones.put(stored.getJSONObject(i));
                    }
                }
                answer.put("zones", zones);
                answer.put("domainUrl", url());
            } else {
                answer = new JSONObject();
                answer.put("code", 404);
                answer.put("message", "no app for key " + key);
            }
            return ZYAGSecurity.encryptData(answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONObject data(String name) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
