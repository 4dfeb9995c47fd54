// Stand-in for the app's ringtone web API (the real server can't be had): a plain JDK HTTPS server that keeps
// users, products, requests and uploads in memory, loaded from stubs/catalog.tsv, and serves the products'
// audio (MP3 tones it encodes itself) and the banners' placeholder images under its own host. Its key is the
// JVM's default key store (javax.net.ssl.keyStore), which the build makes for the API's host name.
package com.rallato.whatsapp.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLContext;


public class ApiServer {

    public static final String HOST = "https://api.ringtone-app.example";
    static final int SUCCESS = 1;
    static final int MISSING_PARAMETERS = 102;
    static final int NOT_LOGIN = 107;
    static final int UNKNOWN_ERROR = 999;
    private static final int SAMPLE_RATE = 8000;

    private final HttpServer server;
    private final Gson gson = new Gson();
    final List<Map<String, Object>> products = new ArrayList<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    final Map<Integer, Map<String, String>> users = new HashMap<>();
    final List<Map<String, String>> myNameRequests = new ArrayList<>();
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private int nextProductNo;

    public ApiServer(int port, Path catalog) throws IOException {
        for (String line : Files.readAllLines(catalog)) {
            String[] f = line.split("\t");
            if (f[0].equals("product")) {
                products.add(product(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6], Integer.parseInt(f[7]), f[8], 0));
            } else if (f[0].equals("banner")) {
                Map<String, Object> banner = new LinkedHashMap<>();
                banner.put("banner_no", f[1]);
                banner.put("banner_image", HOST + "/images/banner" + f[1] + ".png");
                banner.put("banner_url", "");
                banner.put("menu_code", f[2]);
                banner.put("menu_name", f[3]);
                banners.add(banner);
            }
        }
        nextProductNo = products.stream().mapToInt(p -> (int) p.get("product_no")).max().orElse(0) + 1;
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server = httpsServer;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        // loads the JSON writer before the first request, which the app answers with a one-second timeout
        gson.toJson(productPage(new HashMap<>()));
    }

    public static ApiServer start(int port, Path catalog) throws IOException {
        ApiServer apiServer = new ApiServer(port, catalog);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int userCount() {
        return users.size();
    }

    public synchronized int myNameRequestCount() {
        return myNameRequests.size();
    }

    /** The product with this title, or null. */
    public synchronized Map<String, Object> findProduct(String title) {
        return products.stream().filter(p -> title.equals(p.get("product_title"))).findFirst().orElse(null);
    }

    /** Signs up a device the way /api/user/join does; returns its user number. */
    public synchronized int signUpForTest() {
        return (int) api("/api/user/join", new HashMap<>(), new HashMap<>()).get("user_no");
    }

    /** Runs the server on its own: ApiServer [port] [catalogue file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/catalog.tsv"));
        System.out.println("Stand-in API server on port " + port);
    }

    private Map<String, Object> product(int no, String category, String subCategory, String title, String singer,
                                        String yyyymmdd, int hit, String newYn, int owner) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("product_no", no);
        p.put("product_category_code", category);
        p.put("product_category_sub_code", subCategory);
        p.put("user_no", owner);
        p.put("product_title", title);
        p.put("product_singer", singer);
        p.put("download_url", HOST + "/files/" + no + ".mp3");
        p.put("sample_url", HOST + "/files/sample/" + no + ".mp3");
        p.put("product_file", no + ".mp3");
        p.put("hit", hit);
        p.put("download_cnt", 0);
        p.put("new_yn", newYn);
        p.put("yyyymmdd", yyyymmdd);
        return p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                int no = Integer.parseInt(name.substring(0, name.indexOf('.')));
                byte[] audio;
                synchronized (this) {
                    audio = uploads.containsKey(no) ? uploads.get(no) : tone(no);
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (audio != null && range != null && range.startsWith("bytes=")) {
                    // a byte range, as download clients ask for one to learn the length and to resume
                    String[] bounds = range.substring(6).split("-", -1);
                    int first = Integer.parseInt(bounds[0]);
                    int last = bounds[1].isEmpty() ? audio.length - 1 : Math.min(audio.length - 1, Integer.parseInt(bounds[1]));
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + audio.length);
                    send(exchange, 206, "audio/mpeg", java.util.Arrays.copyOfRange(audio, first, last + 1));
                    return;
                }
                send(exchange, audio == null ? 404 : 200, "audio/mpeg", audio == null ? new byte[0] : audio);
                return;
            }
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholderImage());
                return;
            }
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, Object> reply = api(path, params, files);
            if (reply == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized Map<String, Object> api(String path, Map<String, String> params, Map<String, byte[]> files) {
        switch (path) {
            case "/api/user/join": {
                int userNo = users.size() + 1;
                users.put(userNo, params);
                return ok("user_no", userNo);
            }
            case "/api/user/login": {
                int userNo = intParam(params, "user_no");
                if (!users.containsKey(userNo)) {
                    return error(NOT_LOGIN, "Unknown user, please sign up again.");
                }
                Map<String, Object> reply = ok("user_no", userNo);
                reply.put("push_yn", "Y");
                reply.put("new_ver_app", params.get("ver_app"));
                return reply;
            }
            case "/api/banner": {
                return ok("list", banners);
            }
            case "/api/product":
                return productPage(params);
            case "/api/product/request": {
                String speech = params.get("speech");
                if (speech == null || speech.trim().isEmpty()) {
                    return error(MISSING_PARAMETERS, "Please enter a name.");
                }
                myNameRequests.add(params);
                return ok(null, null);
            }
            case "/api/product/reg": {
                byte[] file = files.get("product_file");
                String title = params.get("product_title");
                if (file == null || title == null || title.isEmpty()) {
                    return error(MISSING_PARAMETERS, "A title and a file are needed.");
                }
                int no = nextProductNo++;
                uploads.put(no, file);
                Map<String, Object> p = product(no, "13", "0", title, "", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()),
                        0, "Y", intParam(params, "user_no"));
                products.add(p);
                Map<String, Object> reply = ok(null, null);
                reply.putAll(p);
                return reply;
            }
            case "/api/product/del": {
                int no = intParam(params, "product_no");
                Map<String, Object> p = products.stream().filter(x -> (int) x.get("product_no") == no).findFirst().orElse(null);
                if (p == null) {
                    return error(UNKNOWN_ERROR, "No such product.");
                }
                if ((int) p.get("user_no") != intParam(params, "user_no")) {
                    return error(UNKNOWN_ERROR, "Only your own recordings can be deleted.");
                }
                products.remove(p);
                uploads.remove(no);
                return ok(null, null);
            }
            default:
                return null;
        }
    }

    /** Filters by category, sub-category and a search word in the title, orders, and pages. */
    private Map<String, Object> productPage(Map<String, String> params) {
        String category = params.get("product_category_code");
        String subCategory = params.get("product_category_sub_code");
        String search = params.get("search");
        List<Map<String, Object>> found = products.stream()
                .filter(p -> category == null || category.equals(p.get("product_category_code")))
                .filter(p -> subCategory == null || subCategory.equals(p.get("product_category_sub_code")))
                .filter(p -> search == null || ((String) p.get("product_title")).toLowerCase().contains(search.toLowerCase()))
                .collect(Collectors.toList());
        Comparator<Map<String, Object>> order = "popular".equals(params.get("order_by"))
                ? Comparator.comparing(p -> (int) p.get("hit"))
                : Comparator.comparing((Map<String, Object> p) -> (String) p.get("yyyymmdd")).thenComparing(p -> (int) p.get("product_no"));
        found.sort(order.reversed());
        int pageNo = Math.max(1, intParam(params, "page_no"));
        int pageSize = Math.max(1, intParam(params, "page_size"));
        int from = Math.min(found.size(), (pageNo - 1) * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        int userNo = intParam(params, "user_no");
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> p : found.subList(from, to)) {
            Map<String, Object> row = new LinkedHashMap<>(p);
            row.put("my_yn", (int) p.get("user_no") == userNo ? "Y" : "N");
            page.add(row);
        }
        Map<String, Object> reply = ok("list", page);
        reply.put("end_yn", to >= found.size() ? "Y" : "N");
        return reply;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", SUCCESS);
        if (key != null) {
            reply.put(key, value);
        }
        return reply;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        return reply;
    }

    private static int intParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void parseForm(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body into text fields and file fields; ISO-8859-1 keeps every byte as it is. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            if (headers.contains("filename=")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Two seconds of a sine tone whose pitch depends on the product, encoded as MP3; null for an unknown product. */
    private byte[] tone(int productNo) {
        if (products.stream().noneMatch(p -> (int) p.get("product_no") == productNo)) {
            return null;
        }
        return mp3Tone(220 + 20 * (productNo % 30), 2);
    }

    public static byte[] mp3Tone(double frequency, int seconds) {
        short[] pcm = new short[SAMPLE_RATE * seconds];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 12000);
        }
        AndroidLame lame = new LameBuilder().setInSampleRate(SAMPLE_RATE).setOutChannels(1).setOutBitrate(32)
                .setOutSampleRate(SAMPLE_RATE).build();
        byte[] buffer = new byte[7200 + pcm.length * 3];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(buffer, 0, lame.encode(pcm, pcm, pcm.length, buffer));
        mp3.write(buffer, 0, lame.flush(buffer));
        lame.close();
        return mp3.toByteArray();
    }

    /** A solid 290x96 PNG, written by hand: signature, header, one compressed block of rows, end. */
    private static byte[] placeholderImage() throws IOException {
        int width = 290;
        int height = 96;
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * (1 + width * 3) + 1 + x * 3;
                rows[p] = 0x12;
                rows[p + 1] = (byte) 0x8C;
                rows[p + 2] = 0x7E;
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(rows);
        }
        pngChunk(png, "IDAT", compressed.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
