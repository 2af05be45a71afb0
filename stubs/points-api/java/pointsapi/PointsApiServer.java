// Stand-in for the points API server at Api.midUrl (a server that can't be had here), compiled with
// the tests: a loopback HTTP server answering from resources/pointsapi/data.json and image/.
package pointsapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * POST /api/act/lst (banners) and /api/prod/lst (products) answer {"code":0,"data":[...]}: the items
 * that match the request's fields, from iDisplayStart, at most iDisplayLength of them. An item
 * matches when each non-empty request field that the item also carries has the same value, nested
 * objects field by field. GET /api/image/NAME serves that image.
 */
public class PointsApiServer {

    private final JSONObject data;
    private final HttpServer server;

    public PointsApiServer() throws IOException {
        data = JSON.parseObject(new String(read("data.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/act/lst", exchange -> list(exchange, "banners"));
        server.createContext("/api/prod/lst", exchange -> list(exchange, "products"));
        server.createContext("/api/image/", this::image);
        server.start();
    }

    /**
     * The base URL of the API, for Api.midUrl.
     */
    public String midUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange, String name) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        JSONObject request = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        int start = request.getIntValue("iDisplayStart");
        int length = request.getIntValue("iDisplayLength");
        JSONArray page = new JSONArray();
        int matched = 0;
        for (Object item : data.getJSONArray(name)) {
            if (matches(request, (JSONObject) item) && matched++ >= start && page.size() < length) {
                page.add(item);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", page);
        send(exchange, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(JSONObject request, JSONObject item) {
        for (String key : request.keySet()) {
            Object wanted = request.get(key);
            Object value = item.get(key);
            if (value == null || "".equals(wanted)) {
                continue;
            }
            if (wanted instanceof JSONObject && value instanceof JSONObject) {
                if (!matches((JSONObject) wanted, (JSONObject) value)) {
                    return false;
                }
            } else if (!String.valueOf(wanted).equals(String.valueOf(value))) {
                return false;
            }
        }
        return true;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/image/".length());
        byte[] bytes = name.matches("[\\w.-]+") ? read("image/" + name) : null;
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", bytes);
        }
    }

    private static byte[] read(String resource) throws IOException {
        InputStream in = PointsApiServer.class.getResourceAsStream(resource);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
