// Stand-in for the school backend, written for tests and local runs.
// Serves the endpoints the app calls on 127.0.0.1, with state loaded from stubs/data/school.json
// and kept in memory; uploaded files go to a temporary directory.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class SchoolServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String API = "/api-service-wisdomclassroom";
    private static final int PAGE_SIZE = 10;
    private static final String[] USER_KEYS = {
            "realName", "schoolName", "schoolId", "schoolUrl", "photo", "classIds", "isHttps", "periodId"};
    private static final Pattern VARIANT = Pattern.compile("(.*)_1(\\.[^./]+)");

    private final Path filesDir;
    private final Path uploadDir;
    private final byte[] desKey;
    private final String commonKey;
    private final String keyVersion;
    private final JsonObject latest;
    private final String subjects;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<Long, List<JsonObject>> notes = new HashMap<>();
    private final Map<String, JsonObject> accessTokens = new HashMap<>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    private final Map<String, String> accessOfRefresh = new HashMap<>();
    private final List<String> requestedFiles = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private int uploadCount;

    /** dataDir = stubs/data; desKey = the app's DES key string; commonKey = the app's request-signing secret; keyVersion = the string the app signs with. */
    public SchoolServer(Path dataDir, String desKey, String commonKey, String keyVersion) throws IOException {
        this.filesDir = dataDir.resolve("files").toAbsolutePath().normalize();
        this.desKey = Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), 8);
        this.commonKey = commonKey;
        this.keyVersion = keyVersion;
        JsonObject data = JsonParser.parseString(
                Files.readString(dataDir.resolve("school.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        latest = data.getAsJsonObject("latest");
        subjects = str(data, "subjects");
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            accounts.add(a.getAsJsonObject());
        }
        if (data.has("notes")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("notes").entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement n : e.getValue().getAsJsonArray()) {
                    list.add(n.getAsJsonObject().deepCopy());
                }
                notes.put(Long.parseLong(e.getKey()), list);
            }
        }
        uploadDir = Files.createTempDirectory("school-stub-").toAbsolutePath().normalize();
    }

    /** binds 127.0.0.1 on a free port, starts, returns the port */
    public int start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        int port = server.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + port;
        return port;
    }

    /** "http://127.0.0.1:<port>" */
    public String baseUrl() {
        if (baseUrl == null) {
            throw new IllegalStateException("not started");
        }
        return baseUrl;
    }

    /** The paths under /files/ that were asked for, in order, as asked (before the _1 fallback). */
    public List<String> requestedFiles() {
        return new ArrayList<>(requestedFiles);
    }

    /** Disables an account, as the school does: its tokens then fail the authority check and it can no longer log in. */
    public synchronized void disable(String name) {
        for (JsonObject a : accounts) {
            if (str(a, "name").equals(name)) {
                a.addProperty("disabled", true);
            }
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        try (Stream<Path> walk = Files.walk(uploadDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // already gone
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestURI().getPath());
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path) throws IOException, GeneralSecurityException {
        String method = ex.getRequestMethod();
        switch (method + " " + path) {
            case "POST " + API + "/wisdomTeacher/login" -> login(ex, "teacher");
            case "POST " + API + "/wisdomStudent/login" -> login(ex, "student");
            case "GET " + API + "/moudle" -> modules(ex);
            case "POST " + API + "/user/authority" -> authority(ex);
            case "POST /accesstoken-control/tokens" -> tokens(ex);
            case "GET /app-common-service/checkAppVersion.do" -> checkVersion(ex);
            case "POST " + API + "/note/list" -> noteList(ex);
            case "POST " + API + "/note/upload" -> noteUpload(ex);
            case "POST " + API + "/note/delete" -> noteDelete(ex);
            default -> {
                if (path.startsWith("/files/") && (method.equals("GET") || method.equals("HEAD"))) {
                    file(ex, path.substring("/files/".length()));
                } else if (path.startsWith("/web/") && method.equals("GET")) {
                    web(ex);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    // ---- endpoints ----

    private void login(HttpExchange ex, String role) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject req;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(desKey, "DES"));
            byte[] plain = cipher.doFinal(unhex(form.getOrDefault("sign", "")));
            req = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            reply(ex, "code", 0, "参数错误", null);
            return;
        }
        JsonObject account = null;
        for (JsonObject a : accounts) {
            if (role.equals(str(a, "role")) && str(a, "name").equals(str(req, "name"))) {
                account = a;
            }
        }
        if (account == null || !str(account, "password").equals(str(req, "password"))) {
            reply(ex, "code", 0, "用户名或密码错误", null);
            return;
        }
        if (flag(account, "disabled")) {
            reply(ex, "code", 0, "账号已停用", null);
            return;
        }
        String[] tokens = issue(account);
        JsonObject user = new JsonObject();
        user.add("jid", account.get("jid"));
        user.add("loginName", account.get("name"));
        for (String key : USER_KEYS) {
            if (account.has(key)) {
                user.add(key, account.get(key));
            }
        }
        user.addProperty("time", System.currentTimeMillis());
        user.addProperty("accessToken", tokens[0]);
        user.addProperty("refreshToken", tokens[1]);
        user.add("list", moduleList(account));
        reply(ex, "code", 1, "登录成功", user);
    }

    private void modules(HttpExchange ex) throws IOException {
        JsonObject account = byAccess(bearer(ex));
        if (account == null) {
            reply(ex, "code", -1, "登录已失效，请重新登录", null);
        } else if (flag(account, "mustUpdate")) {
            reply(ex, "code", 10001, "请更新应用", update());
        } else {
            JsonObject data = new JsonObject();
            data.add("list", moduleList(account));
            reply(ex, "code", 1, "", data);
        }
    }

    private void authority(HttpExchange ex) throws IOException {
        form(ex);
        JsonObject account = byAccess(bearer(ex));
        if (account == null) {
            json(ex, 401, new JsonObject());
        } else if (flag(account, "disabled")) {
            reply(ex, "code", 0, "账号已停用", null);
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("time", System.currentTimeMillis());
            reply(ex, "code", 1, "", data);
        }
    }

    private void tokens(HttpExchange ex) throws IOException {
        form(ex);
        String[] tokens = refresh(bearer(ex));
        if (tokens == null) {
            reply(ex, "code", 0, "令牌无效", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", tokens[0]);
        data.addProperty("expiresIn", 7200);
        data.addProperty("refreshToken", tokens[1]);
        reply(ex, "code", 1, "", data);
    }

    private void checkVersion(HttpExchange ex) throws IOException, GeneralSecurityException {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        String sign = params.remove("sign");
        if (sign == null || !sign.equals(sign(params))) {
            reply(ex, "result", -1, "签名错误", null);
            return;
        }
        int version;
        try {
            version = Integer.parseInt(params.getOrDefault("version", "").trim());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (latest.get("versionCode").getAsInt() > version) {
            reply(ex, "result", 1, "有新版本", update());
        } else {
            reply(ex, "result", 0, "已是最新版本", null);
        }
    }

    private void noteList(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject account = accountByJid(form.get("userId"));
        if (account == null) {
            reply(ex, "code", 0, "用户不存在", null);
            return;
        }
        String course = form.getOrDefault("course", "");
        List<JsonObject> list = new ArrayList<>();
        synchronized (this) {
            for (JsonObject n : notes.getOrDefault(account.get("jid").getAsLong(), List.of())) {
                if (course.isEmpty() || course.equals("全部") || course.equals(str(n, "subject"))) {
                    list.add(n);
                }
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing((JsonObject n) -> str(n, "fileDate")).reversed()
                .thenComparing(n -> str(n, "filePath"));
        if ("2".equals(form.get("order"))) {
            list.sort(Comparator.comparing((JsonObject n) -> str(n, "course")).thenComparing(byDate));
        } else {
            list.sort(byDate);
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(form.getOrDefault("pageNum", "1").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("filePath", str(list.get(i), "filePath"));
            item.addProperty("course", str(list.get(i), "course"));
            item.addProperty("fileDate", str(list.get(i), "fileDate"));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cdnPath", "{base}/files/");
        data.addProperty("pageNum", page);
        data.addProperty("pages", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.addProperty("subjects", subjects);
        data.addProperty("userSubjects", str(account, "subjects"));
        data.add("list", items);
        reply(ex, "code", 1, "", data);
    }

    private void noteUpload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String userId = null;
        String subject = "";
        String course = "";
        List<JsonObject> added = new ArrayList<>();
        List<Part> files = new ArrayList<>();
        for (Part part : multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
            String text = part.filename() == null ? new String(part.data(), StandardCharsets.UTF_8) : "";
            if (part.filename() != null) {
                if (!part.filename().isEmpty()) {
                    JsonObject note = new JsonObject();
                    note.addProperty("subject", subject);
                    note.addProperty("course", course);
                    note.addProperty("fileDate", LocalDate.now().toString());
                    added.add(note);
                    files.add(part);
                }
            } else if (part.name().equals("userId")) {
                userId = text.trim();
            } else if (part.name().equals("subject")) {
                subject = text;
            } else if (part.name().equals("course")) {
                course = text;
            }
        }
        JsonObject account = accountByJid(userId);
        if (account == null || files.isEmpty()) {
            reply(ex, "code", 0, "上传失败", null);
            return;
        }
        long jid = account.get("jid").getAsLong();
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).filename().replaceAll(".*[/\\\\]", "").replaceAll("[^\\p{L}\\p{N}._-]", "_");
            String rel = "notes/" + jid + "/" + System.currentTimeMillis() + "-" + nextUpload() + "_" + name;
            Path target = uploadDir.resolve(rel);
            Files.createDirectories(target.getParent());
            Files.write(target, files.get(i).data());
            added.get(i).addProperty("filePath", rel);
        }
        synchronized (this) {
            notes.computeIfAbsent(jid, k -> new ArrayList<>()).addAll(added);
        }
        reply(ex, "code", 1, "上传成功", new JsonPrimitive(files.size()));
    }

    private void noteDelete(HttpExchange ex) throws IOException {
        String path = form(ex).getOrDefault("path", "");
        int at = path.indexOf("/files/");
        if (path.startsWith("http") && at >= 0) {
            path = path.substring(at + "/files/".length());
        }
        String wanted = path.replaceFirst("^/+", "");
        String decoded = wanted.contains("%") ? decode(wanted) : wanted;
        boolean removed = false;
        synchronized (this) {
            for (List<JsonObject> list : notes.values()) {
                removed |= list.removeIf(n -> str(n, "filePath").equals(wanted) || str(n, "filePath").equals(decoded));
            }
        }
        if (removed) {
            reply(ex, "code", 1, "删除成功", new JsonPrimitive(1));
        } else {
            reply(ex, "code", 0, "笔记不存在", null);
        }
    }

    private void file(HttpExchange ex, String rel) throws IOException {
        if (rel.isEmpty() || rel.contains("..") || rel.contains("\\") || rel.startsWith("/")) {
            send(ex, 400, "text/plain; charset=utf-8", "Bad Request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        requestedFiles.add(rel);
        Path found = findFile(rel);
        Matcher m = VARIANT.matcher(rel);
        if (found == null && m.matches()) {
            found = findFile(m.group(1) + m.group(2));
        }
        if (found == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = found.getFileName().toString().toLowerCase();
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(found);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private void web(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>模块页面</title></head><body>"
                + "<h1>模块页面</h1><p id=\"path\">" + escape(ex.getRequestURI().getPath()) + "</p>"
                + "<p id=\"query\">" + escape(query == null ? "" : query) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- state ----

    private synchronized String[] issue(JsonObject account) {
        String access = token();
        String refresh = token();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        accessOfRefresh.put(refresh, access);
        return new String[] {access, refresh};
    }

    private synchronized String[] refresh(String refresh) {
        JsonObject account = refresh == null ? null : refreshTokens.remove(refresh);
        if (account == null) {
            return null;
        }
        accessTokens.remove(accessOfRefresh.remove(refresh));
        return issue(account);
    }

    private synchronized JsonObject byAccess(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    private synchronized int nextUpload() {
        return ++uploadCount;
    }

    private JsonObject accountByJid(String jid) {
        for (JsonObject a : accounts) {
            if (jid != null && str(a, "jid").equals(jid.trim())) {
                return a;
            }
        }
        return null;
    }

    private JsonArray moduleList(JsonObject account) {
        return account.has("modules") ? account.getAsJsonArray("modules").deepCopy() : new JsonArray();
    }

    private JsonObject update() {
        JsonObject u = new JsonObject();
        u.addProperty("title", str(latest, "title"));
        u.addProperty("message", str(latest, "message"));
        u.addProperty("url", "{base}/files/" + str(latest, "apk"));
        u.addProperty("forceType", latest.get("forceType").getAsInt());
        return u;
    }

    private String sign(Map<String, String> params) throws GeneralSecurityException {
        StringBuilder q = new StringBuilder(keyVersion).append('&');
        String sep = "";
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            String value = URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A");
            q.append(sep).append(e.getKey()).append('=').append(value);
            sep = "&";
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((q + commonKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Path findFile(String rel) {
        for (Path dir : new Path[] {uploadDir, filesDir}) {
            Path p = dir.resolve(rel).normalize();
            if (p.startsWith(dir) && Files.isRegularFile(p)) {
                return p;
            }
        }
        return null;
    }

    // ---- HTTP helpers ----

    private record Part(String name, String filename, byte[] data) {
    }

    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            return parts;
        }
        byte[] first = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2; // CRLF after the boundary line
            int end = indexOf(body, next, start);
            int headEnd = indexOf(body, blank, start);
            if (end < 0 || headEnd < 0 || headEnd > end) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(head, "name");
            if (name != null) {
                parts.add(new Part(name, headerParam(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, end)));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Query parameters plus the url-encoded form body (the body is read in every case). */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        return params;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    private void reply(HttpExchange ex, String key, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty(key, code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        json(ex, 200, o);
    }

    private void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(withBase(body)).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    /** Copy of e with "{base}" replaced by the base url in every string value. */
    private JsonElement withBase(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{base}", baseUrl));
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(withBase(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), withBase(x.getValue())));
            return o;
        }
        return e;
    }

    // ---- small utilities ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static byte[] unhex(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("bad hex");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("bad hex");
            }
            out[i] = (byte) (hi * 16 + lo);
        }
        return out;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
