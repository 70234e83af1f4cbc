package com.jalberen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's merchant server (and its trade, lottery, image and file servers), which
 * can't be had here: the JDK's HTTP server on 127.0.0.1, answering what HttpRequestManager sends.
 * Requests come as form bodies, JSON or text; phoneclient/notify.htm and the router and recharge
 * paths carry the function in TRDE_CODE, which MerchantLogic answers from its state.
 * <p>
 * Tests: {@link #start()} runs it on a free port and points the app at it (setting jft.baseUrl);
 * {@link #smsCode} and {@link #imageCode} give what a user would read off the SMS or the image,
 * {@link #batch} what a trade's slip reads.
 */
public final class MerchantServer {
    /** The app's setting: HttpRequestManager sends each request to this address with its own path. */
    public static final String BASE_URL_SETTING = "jft.baseUrl";
    static final File DIR = new File("stubs/server");
    private static final String[] TRADE_CODES = {"M201", "M202", "T001", "T002", "T003", "T004", "T005"};

    private final HttpServer http;
    private final MerchantLogic logic;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private String previousBaseUrl;

    private MerchantServer(int port) throws IOException {
        logic = new MerchantLogic(DIR);
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "merchant-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "merchant-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.createContext("/api/", new LorriTorService()); // the lorritor SDK's recognition service
        logic.setBase(baseUrl());
        http.start();
    }

    /** Starts the server on a free port and sets jft.baseUrl to it. */
    public static MerchantServer start() throws IOException {
        MerchantServer server = new MerchantServer(0);
        server.previousBaseUrl = System.setProperty(BASE_URL_SETTING, server.baseUrl());
        return server;
    }

    /** Stops the server and gives jft.baseUrl back its earlier value. */
    public void stop() {
        http.stop(0);
        CertServer.restore(BASE_URL_SETTING, previousBaseUrl);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The code of the SMS last sent to {@code phone} and not yet used, as its owner reads it. */
    public String smsCode(String phone) {
        synchronized (logic) {
            return logic.smsCodes.get(phone);
        }
    }

    /** The code that the last image from code/imgCode.do shows. */
    public String imageCode() {
        synchronized (logic) {
            return logic.lastImageCode;
        }
    }

    /** The batch a trade (by its uuid in the trade list) was recorded with, as its slip prints it. */
    public String batch(String uuid) {
        synchronized (logic) {
            return (String) logic.trades.get(uuid).get("batNo");
        }
    }

    /** Changes one of the server's settings (merchant-data.json "settings"), as its operator would. */
    public void setting(String key, String value) {
        synchronized (logic) {
            logic.settings.addProperty(key, value);
        }
    }

    /** Runs both stand-ins until the process ends, printing the settings that point the app at them. */
    public static void main(String[] args) throws Exception {
        MerchantServer server = new MerchantServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        CertServer cert = CertServer.start();
        System.out.println("-D" + BASE_URL_SETTING + "=" + server.baseUrl() + " -D" + CertServer.HOST_SETTING + "=127.0.0.1 -D"
                + CertServer.PORT_SETTING + "=" + cert.port());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String session = cookie != null && cookie.contains("JSESSIONID=") ? cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1") : "";
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            if (type.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            if (path.endsWith("/code/imgCode.do")) {
                // A new session gets a cookie; a client that keeps none is the session "".
                String id = session.isEmpty() ? UUID.randomUUID().toString() : session;
                if (session.isEmpty()) exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
                String code;
                synchronized (logic) {
                    code = logic.newImageCode(id);
                    if (session.isEmpty()) logic.imageCodes.put("", code);
                }
                reply(exchange, 200, "image/png", png(120, 44, new Color(0xEEF2F7), new Color(0x1A237E), 30, code));
            } else if (path.endsWith("/code/checkImgCode.do")) {
                answer(exchange, "app", () -> {
                    logic.checkImageCode(session, params.get("code"));
                    return MerchantLogic.map();
                });
            } else if (path.endsWith("/query_card_type_controller/query")) {
                answer(exchange, "trade", () -> logic.cardType(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("/lottery_consume_controller/consume")) {
                answer(exchange, "trade", () -> MerchantLogic.map("payOrderNumber", params.get("payOrderNumber")));
            } else if (path.equals("/download/jftupdate.apk")) { // the app's update package (ServerUrls.appUpdateApkUrl)
                reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(DIR, "jftupdate.apk").toPath()));
            } else if (path.startsWith("/qr/")) {
                answer(exchange, "app", () -> logic.payQrOrder(path.substring(4)));
            } else if (path.startsWith("/files/") || path.startsWith("/ticket/") || path.startsWith("/ads/")) {
                file(exchange, path);
            } else if (params.containsKey("TRDE_CODE") || path.endsWith(".htm")) {
                String code = params.containsKey("TRDE_CODE") ? params.get("TRDE_CODE") : "";
                String family = code.startsWith("L") ? "lottery" : List.of(TRADE_CODES).contains(code) ? "trade" : "app";
                answer(exchange, family, () -> logic.handle(code, params, session));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Answer {
        Map<String, Object> get();
    }

    /** Replies with the answer's fields and the result code of the family (app, trade or lottery). */
    private void answer(HttpExchange exchange, String family, Answer answer) throws IOException {
        Map<String, Object> fields;
        String code, message;
        synchronized (logic) {
            try {
                fields = answer.get();
                code = "app".equals(family) ? "0000" : "00";
                message = "成功";
            } catch (MerchantLogic.Fail fail) {
                fields = MerchantLogic.map();
                code = fail.code;
                message = fail.getMessage();
                if ("trade".equals(family)) fields.put("RESULTLIST", MerchantLogic.map("returnCode", code));
            }
        }
        if ("lottery".equals(family)) {
            fields.putIfAbsent("respCode", code);
            fields.putIfAbsent("respMsg", message);
        } else {
            fields.putIfAbsent("RETURNCODE", fields.containsKey("returnCode") ? fields.get("returnCode") : code);
            fields.putIfAbsent("RETURNCON", message);
            if ("trade".equals(family)) fields.putIfAbsent("returnCode", code);
        }
        reply(exchange, 200, "application/json;charset=UTF-8", gson.toJson(fields).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded files, generated ad images and pages, and the sales slip of a trade. */
    private void file(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes;
        synchronized (logic) {
            bytes = logic.files.get(name);
            Map<String, Object> trade = name.endsWith(".png") ? logic.trades.get(name.substring(0, name.length() - 4)) : null;
            if (path.startsWith("/ticket/") && trade != null) {
                bytes = png(384, 260, Color.WHITE, Color.BLACK, 16, "SALES SLIP", "MERCHANT " + trade.get("mercId"), "TERMINAL " + trade.get("terminalSn"),
                        "CARD " + trade.get("card"), "BATCH " + trade.get("batNo") + "  TRACE " + trade.get("flowingNo"), "TIME " + trade.get("time"),
                        "REF " + trade.get("uuid"), String.format("AMOUNT CNY %.2f", (Long) trade.get("amount") / 100.0));
            }
        }
        List<JsonElement> ads = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            ads.add(e);
            if (e.getAsJsonObject().has("sublist")) e.getAsJsonObject().getAsJsonArray("sublist").forEach(ads::add);
        }
        for (JsonElement e : ads) {
            JsonObject ad = e.getAsJsonObject();
            if (bytes == null && name.equals(ad.get("fileName").getAsString())) {
                bytes = png(640, 240, Color.decode(ad.get("color").getAsString()), Color.WHITE, 28, name);
            } else if (bytes == null && path.equals(ad.get("urlLinkaddress").getAsString())) {
                reply(exchange, 200, "text/html;charset=UTF-8", ("<html><body><h1>" + ad.get("pictureDescription").getAsString() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (bytes == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    /** A solid image with lines of text, drawn top down. */
    static byte[] png(int width, int height, Color background, Color ink, int size, String... lines) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(ink);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, size));
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 10, (i + 1) * (size + 8));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
