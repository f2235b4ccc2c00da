// Stand-in for the app's own server (Definition.COMMON_URL, http://habit-server.example/), which
// cannot be had. It answers the two calls RetrofitManager makes, in JSON:
//   POST /fcm/register {app_name, fcm, language}: keeps the token in `tokens`;
//       answers {"result":{"code":0,"msg":""}}
//   POST /app/info {app_version, app_name}: answers {"result":{...},"param":{latest_version,
//       update_msg, update_url, notice_enable, notice_msg}} from the public fields below;
//       latest_version is sent only when app_version is older (compared part by part as
//       numbers, as MainActivity does), else "".
// It listens on 127.0.0.1:<port>; runs and tests map habit-server.example to 127.0.0.1 with
// -Djdk.net.hosts.file, so the app's URL needs port 80.
package com.pelrivik.habit.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrivik.habit.manager.UtilManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HabitServer {
    public volatile String latestVersion = "";
    public volatile String updateMsg = "";
    public volatile String updateUrl = "";
    public volatile int noticeEnable = 0;
    public volatile String noticeMsg = "";
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/register", exchange -> {
            tokens.add(read(exchange).get("fcm").getAsString());
            answer(exchange, null);
        });
        server.createContext("/app/info", exchange -> {
            String appVersion = read(exchange).get("app_version").getAsString();
            JsonObject param = new JsonObject();
            param.addProperty("latest_version", UtilManager.compareVersion(appVersion, latestVersion) < 0 ? latestVersion : "");
            param.addProperty("update_msg", updateMsg);
            param.addProperty("update_url", updateUrl);
            param.addProperty("notice_enable", noticeEnable);
            param.addProperty("notice_msg", noticeMsg);
            answer(exchange, param);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonObject.class);
        }
    }

    private void answer(HttpExchange exchange, JsonObject param) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("msg", "");
        JsonObject body = new JsonObject();
        body.add("result", result);
        if (param != null) {
            body.add("param", param);
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
