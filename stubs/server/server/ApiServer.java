// Stand-in replacement for the app's REST server, for runs and tests on this machine: HTTP on the
// JDK's com.sun.net.httpserver, routing each of the paths the app's Retrofit services call (see
// shared/analysis/rest.md section 3) to Store, plus GET of brand icons and uploaded pictures.
// Run: java -cp gson.jar:. server.ApiServer [port] [catalogue.json]; in tests: ApiServer.start(0).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final boolean LOG = Boolean.getBoolean("smxl.serverLog");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<Integer, byte[]> icons = new ConcurrentHashMap<>();
    private final Map<String, Integer> answers = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();

    private ApiServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on 127.0.0.1 ({@code port} 0 = a free port) with the catalogue of {@link #defaultCatalogue()}. */
    public static ApiServer start(int port) {
        return start(port, defaultCatalogue());
    }

    public static ApiServer start(int port, Path catalogue) {
        try {
            Store store = new Store(catalogue);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "smxl-stub-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer s = new ApiServer(http, pool, store);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    /** System property smxl.catalogue, else stubs/server/catalogue.json under the working directory. */
    public static Path defaultCatalogue() {
        return Paths.get(System.getProperty("smxl.catalogue", "stubs/server/catalogue.json"));
    }

    /** "http://127.0.0.1:PORT/", with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Path cataloguePath() {
        return store.cataloguePath();
    }

    /** Serves the catalogue of another file from now on; tests point it at an edited copy, then back. */
    public void useCatalogue(Path catalogue) {
        store.useCatalogue(catalogue);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ test seeding

    /** Registers a user (and its principal profile) as sign-up would, without garments; answers its user id. */
    public int addUser(String email, String md5Password, String firstname, String lastname, int gender) {
        return store.addUser(email, md5Password, firstname, lastname, gender, null);
    }

    /** Same, with a Facebook id, as a Facebook sign-up makes (password "facebook"). */
    public int addFacebookUser(String email, String idFacebook, String firstname, String lastname, int gender) {
        return store.addUser(email, "facebook", firstname, lastname, gender, idFacebook);
    }

    /** The id of the user's principal profile (distinct from user ids: profiles count from 1001), or -1. */
    public int principalProfileId(int userId) {
        return store.principal(userId);
    }

    /** Lower-case hex MD5, the form the app sends passwords in. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ test switches

    /**
     * From now on, requests of this method whose path fits the pattern (as in route(), "*" for one
     * segment) get this status with an error body; status 0 closes the connection unanswered, as
     * a network failure does. Lasts until {@link #clearSwitches()}.
     */
    public void answer(String method, String pattern, int status) {
        answers.put(method + " " + pattern, status);
    }

    /** Requests of this method and pattern wait unanswered until {@link #release()} (at most 30 s). */
    public void hold(String method, String pattern) {
        holds.put(method + " " + pattern, new CountDownLatch(1));
    }

    /** Lets the held requests go on to their normal answers. */
    public void release() {
        for (CountDownLatch latch : holds.values()) latch.countDown();
        holds.clear();
    }

    public void clearSwitches() {
        answers.clear();
        release();
    }

    /** True when the request was answered (or dropped) by a switch. */
    private boolean switched(HttpExchange ex, String method, List<String> path) throws IOException {
        for (Map.Entry<String, CountDownLatch> e : holds.entrySet()) {
            String[] mp = e.getKey().split(" ", 2);
            if (match(method, path, mp[0], mp[1]) != null) {
                try {
                    e.getValue().await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        for (Map.Entry<String, Integer> e : answers.entrySet()) {
            String[] mp = e.getKey().split(" ", 2);
            if (match(method, path, mp[0], mp[1]) == null) continue;
            if (e.getValue() != 0) send(ex, e.getValue(), "application/json; charset=utf-8", json(Store.error("Switched to " + e.getValue())));
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            List<String> path = segments(ex.getRequestURI().getRawPath());
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
            if (LOG) System.out.println("[stub server] " + method + " " + ex.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
            if (switched(ex, method, path)) return;
            if (method.equals("GET") && path.size() == 2 && path.get(0).equals("icons")) {
                icon(ex, path.get(1));
                return;
            }
            if (method.equals("GET") && path.size() == 2 && path.get(0).equals("pictures")) {
                Store.Picture p = store.picture(path.get(1));
                if (p == null) send(ex, 404, "application/json; charset=utf-8", json(Store.error("No such picture")));
                else send(ex, 200, p.type, p.data);
                return;
            }
            JsonElement answer;
            try {
                answer = route(method, path, body, ex.getRequestHeaders().getFirst("Content-Type"), base);
            } catch (JsonParseException e) {
                send(ex, 400, "application/json; charset=utf-8", json(Store.error("Bad request body: " + e.getMessage())));
                return;
            }
            if (answer == null) send(ex, 404, "application/json; charset=utf-8", json(Store.error("No route for " + method + " /" + String.join("/", path))));
            else send(ex, 200, "application/json; charset=utf-8", json(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(Store.error(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** The 42 calls of rest.md section 3 and the declared-but-uncalled ones; null = no such route. */
    private JsonElement route(String m, List<String> p, byte[] raw, String contentType, String base) {
        String[] a;
        if ((a = match(m, p, "GET", "uid/*")) != null) return store.uidAvailability(a[0]);
        if ((a = match(m, p, "PUT", "base/*/init")) != null) return store.init(a[0], body(raw), base);
        if ((a = match(m, p, "GET", "time")) != null) return Store.time();
        if ((a = match(m, p, "PUT", "update/*")) != null) return store.update(a[0], body(raw));
        if ((a = match(m, p, "PUT", "base/*/brand")) != null) return store.brandState(a[0], body(raw));
        if ((a = match(m, p, "PUT", "base/*/update")) != null) return store.baseUpdate(a[0], body(raw), base);

        if ((a = match(m, p, "GET", "emails/*")) != null) return store.emailStatus(a[0]);
        if ((a = match(m, p, "GET", "users/*/login/*")) != null) return store.login(a[0], a[1]);
        if ((a = match(m, p, "GET", "users/*/facebook")) != null) return store.facebook(a[0]);
        if ((a = match(m, p, "GET", "iDByEmail/*")) != null) return store.idByEmail(a[0]);
        if ((a = match(m, p, "GET", "idByEmail/*")) != null) return store.idByEmail(a[0]);
        if ((a = match(m, p, "POST", "forgotUser/*")) != null) return store.forgotPassword(num(a[0]), body(raw));
        if ((a = match(m, p, "PUT", "users")) != null) return store.createUser(body(raw));
        if ((a = match(m, p, "GET", "profiles/*/principal")) != null) return store.principalId(num(a[0]));
        if ((a = match(m, p, "GET", "users/*/profiles")) != null) return store.profileIds(num(a[0]));
        if ((a = match(m, p, "GET", "profiles/*/users")) != null) return store.profileUsers(num(a[0]));
        if ((a = match(m, p, "GET", "users/*")) != null) return store.user(num(a[0]));
        if ((a = match(m, p, "POST", "users/*")) != null) return store.modifyUser(num(a[0]), body(raw));
        if ((a = match(m, p, "GET", "profiles/*")) != null) return store.profile(num(a[0]));
        if ((a = match(m, p, "POST", "profiles/*")) != null) return store.updateProfile(num(a[0]), body(raw));
        if ((a = match(m, p, "POST", "profiles/*/private")) != null) return store.setPrivate(num(a[0]), body(raw));
        if ((a = match(m, p, "PUT", "users/*/log")) != null) return store.log(num(a[0]), body(raw));
        if ((a = match(m, p, "GET", "users/*/facebookFriends")) != null) return store.facebookFriends(num(a[0]));
        if ((a = match(m, p, "GET", "users/*/search/*")) != null) return store.search(num(a[0]), a[1]);

        if ((a = match(m, p, "GET", "profiles/*/field")) != null) return store.lockedFields(num(a[0]));
        if ((a = match(m, p, "PUT", "profiles/*/field")) != null) return store.lockField(num(a[0]), body(raw));
        if ((a = match(m, p, "DELETE", "profiles/*/field/*")) != null) return store.unlockField(num(a[0]), a[1]);
        if ((a = match(m, p, "GET", "users/*/quicksize")) != null) return store.quickSizes(num(a[0]));
        if ((a = match(m, p, "PUT", "users/*/quicksize")) != null) return store.putQuickSize(num(a[0]), body(raw));
        if ((a = match(m, p, "DELETE", "users/*/quicksize/*")) != null) return store.deleteQuickSize(num(a[0]), a[1]);
        if ((a = match(m, p, "PUT", "profiles/*/garment")) != null) return store.putGarment(num(a[0]), body(raw));
        if ((a = match(m, p, "GET", "profiles/*/garment")) != null) return store.garments(num(a[0]));
        if ((a = match(m, p, "POST", "profiles/*/garment/*")) != null) return store.modifyGarment(num(a[0]), num(a[1]), body(raw));
        if ((a = match(m, p, "DELETE", "profiles/*/garment/*")) != null) return store.deleteGarment(num(a[0]), num(a[1]));
        if ((a = match(m, p, "PUT", "profiles/*/garmentWithQS")) != null) return store.putGarmentFromQuickSize(num(a[0]), body(raw));
        if ((a = match(m, p, "GET", "users/*/brand")) != null) return store.favouriteBrands(num(a[0]));
        if ((a = match(m, p, "PUT", "users/*/brand")) != null) return store.addFavouriteBrand(num(a[0]), body(raw));
        if ((a = match(m, p, "DELETE", "users/*/brand/*")) != null) return store.deleteFavouriteBrand(num(a[0]), num(a[1]));
        if ((a = match(m, p, "PUT", "users/*/friends")) != null) return store.requestFriend(num(a[0]), body(raw));
        if ((a = match(m, p, "GET", "users/*/friends")) != null) return store.friends(num(a[0]));
        if ((a = match(m, p, "POST", "users/*/friends/*")) != null) return store.acceptFriend(num(a[0]), num(a[1]), body(raw));
        if ((a = match(m, p, "DELETE", "users/*/friends/*")) != null) return store.deleteFriend(num(a[0]), num(a[1]));
        if ((a = match(m, p, "POST", "photo/*")) != null) {
            Part file = multipart(raw, contentType).get("file");
            return store.putPicture(num(a[0]), file == null ? null : file.data, file == null ? null : file.type, base);
        }
        if ((a = match(m, p, "GET", "users/*/wishlist")) != null) return store.wishlist(num(a[0]));
        if ((a = match(m, p, "PUT", "users/*/wishlist")) != null) return store.putWish(num(a[0]), body(raw));
        if ((a = match(m, p, "POST", "users/*/wishlist")) != null) return store.postWish(num(a[0]), body(raw));
        if ((a = match(m, p, "DELETE", "users/*/wishlist/*")) != null) return store.deleteWish(num(a[0]), num(a[1]));
        return null;
    }

    /** The values of the "*" segments when method and path fit the pattern, else null. */
    private static String[] match(String method, List<String> path, String wantMethod, String pattern) {
        String[] want = pattern.split("/");
        if (!method.equals(wantMethod) || want.length != path.size()) return null;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) values.add(path.get(i));
            else if (!want[i].equals(path.get(i))) return null;
        }
        return values.toArray(new String[0]);
    }

    /** Path segments, each percent-decoded on its own ("+" stays "+", "%2F" stays inside its segment). */
    private static List<String> segments(String rawPath) throws UnsupportedEncodingException {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/"))
            if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
        return out;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1; // matches no user, profile, guide or entry
        }
    }

    private static JsonObject body(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = new JsonParser().parse(s);
        if (!e.isJsonObject()) throw new JsonSyntaxException("expected a JSON object");
        return e.getAsJsonObject();
    }

    private static byte[] json(JsonElement e) {
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** GET /icons/{brandId}.png: a solid square in a colour of the brand's own, drawn here. */
    private void icon(HttpExchange ex, String name) throws IOException {
        Matcher mt = Pattern.compile("(\\d+)\\.png").matcher(name);
        if (!mt.matches() || store.catalogue(false).brand(Integer.parseInt(mt.group(1))) == null) {
            send(ex, 404, "application/json; charset=utf-8", json(Store.error("No such icon")));
            return;
        }
        int id = Integer.parseInt(mt.group(1));
        byte[] png = icons.computeIfAbsent(id, k -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((k * 0.618034f) % 1f, 0.65f, 0.85f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
        send(ex, 200, "image/png", png);
    }

    private static final class Part { String type; byte[] data; }

    /** The parts of a multipart/form-data body by name (only what /photo needs: data and Content-Type). */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new java.util.LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may start the body without the CRLF before it
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"([^\"]*)\"").matcher(head);
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\r\n;]+)").matcher(head);
            if (nm.find()) {
                Part part = new Part();
                part.data = Arrays.copyOfRange(body, headEnd + 4, next);
                part.type = tm.find() ? tm.group(1).trim().toLowerCase() : null;
                parts.put(nm.group(1), part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
