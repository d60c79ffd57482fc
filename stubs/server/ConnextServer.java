/*
 * Stand-in for the Connext server that ConnextBridgeImpl reaches through WebServiceClient
 * (SynapseWebInterface) and ContentDownloadManager. A small HTTP server on 127.0.0.1 that serves
 * every endpoint SynapseWebInterface names from the in-memory data of ServerStore (seed.json),
 * each answer computed from the request: users and passwords, session tokens, organisations,
 * worklists by date, patient search, folders, uploads kept as received files, attribute values and
 * images, barcode decoding.
 *
 * Authorization: every call but v1/ping, v1/login and v1/okta/register carries the session token
 * as the raw value of the Authorization header ("Bearer " is also accepted); a missing, logged
 * out, renewed-away or expired token gets 401. An Epic launch has no login: its token is the
 * app's 5-minute time code (TimeCodeGenerator), accepted for the current and the previous window,
 * and the user is the one whose epicUserId is the request's epicUser.
 *
 * Run alone: java server.ConnextServer [port (default 8080, 0 = any free port)] [seed.json]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import static server.ServerStore.ISO;
import static server.ServerStore.bool;
import static server.ServerStore.day;
import static server.ServerStore.empty;
import static server.ServerStore.str;

public class ConnextServer {

    /** One content file received by the multipart upload endpoint. */
    public static final class Upload {
        public final String patientUuid;
        public final String folderUuid;
        public final String contentUuid;
        public final String filename;
        public final Path file;
        /** The text parts as received (contentName, contentDescription, status, ...). */
        public final Map<String, String> fields;

        Upload(String patientUuid, String folderUuid, String contentUuid, String filename, Path file, Map<String, String> fields) {
            this.patientUuid = patientUuid;
            this.folderUuid = folderUuid;
            this.contentUuid = contentUuid;
            this.filename = filename;
            this.file = file;
            this.fields = Collections.unmodifiableMap(fields);
        }
    }

    private static final class Session {
        final String token;
        final JsonObject user;
        final Instant expires;
        final boolean timeCode;

        Session(String token, JsonObject user, Instant expires, boolean timeCode) {
            this.token = token;
            this.user = user;
            this.expires = expires;
            this.timeCode = timeCode;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** The highest protocol level the app gates on (>= 2 media tabs, >= 3 visit id and patientuuid search, >= 4 barcode and smart search). */
    static final int PROTOCOL_LEVEL = 4;
    private static final Gson GSON = new Gson();
    private static final Pattern ROUTE = Pattern.compile("/(v[12]/.*?)/?$");

    private final ServerStore store;
    private final HttpServer http;
    private final Path dataDir;
    private final int tokenMinutes;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile JsonObject oktaSettings;
    private volatile Duration clockOffset = Duration.ZERO;
    private ExecutorService pool;

    /** A server on 127.0.0.1:port (0 = a free port) with the seed named by -Dconnext.seed, default stubs/server/seed.json. */
    public ConnextServer(int port) throws IOException {
        this(port, Paths.get(System.getProperty("connext.seed", "stubs/server/seed.json")));
    }

    public ConnextServer(int port, Path seedFile) throws IOException {
        dataDir = Files.createTempDirectory("connext-server");
        store = new ServerStore(seedFile, dataDir);
        JsonObject server = store.seed.has("server") ? store.seed.getAsJsonObject("server") : new JsonObject();
        tokenMinutes = server.has("tokenMinutes") ? server.get("tokenMinutes").getAsInt() : 30;
        JsonElement okta = store.seed.get("oktaSettings");
        oktaSettings = okta != null && okta.isJsonObject() ? okta.getAsJsonObject() : null;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "connext-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Stops serving and deletes the received files. */
    public void stop() {
        http.stop(0);
        if (pool != null) pool.shutdownNow();
        try (Stream<Path> files = Files.walk(dataDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a leftover temp directory does no harm
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The uploads received so far, oldest first. */
    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** "METHOD route" of every request so far, oldest first, e.g. "POST v1/logout". */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Copies of the seed's users (userId, password, email, epicUserId, orgs, flags). */
    public List<JsonObject> getUsers() {
        return store.users.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public boolean isTokenValid(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && s.expires.isAfter(Instant.now());
    }

    /** The Okta settings sent with every login reply from now on (null: none sent). */
    public void setOktaSettings(JsonObject settings) {
        oktaSettings = settings;
    }

    /** The server's clock, which an Epic time code is checked against, runs this far ahead of this machine's (negative: behind). */
    public void setClockOffset(Duration offset) {
        clockOffset = offset;
    }

    public Path getDataDir() {
        return dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ConnextServer server = args.length > 1 ? new ConnextServer(port, Paths.get(args[1])) : new ConnextServer(port);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Connext stand-in server on http://127.0.0.1:" + server.getPort() + "/ (files in " + server.dataDir + ")");
        for (JsonObject u : server.store.users) {
            System.out.println("  user " + str(u, "userId") + (str(u, "password") == null ? " (Okta only)" : " / " + str(u, "password")) + " orgs " + u.get("orgs"));
        }
    }

    // ---------- dispatch ----------

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (RuntimeException e) {
            r = text(400, "bad request: " + e);
        } catch (IOException e) {
            r = text(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
    }

    /** Routes on the path from its first v1/ or v2/ segment, so any base-URL prefix works. */
    private Reply route(HttpExchange ex) throws IOException {
        Matcher m = ROUTE.matcher(ex.getRequestURI().getRawPath());
        if (!m.find()) return text(404, "no such endpoint");
        String route = m.group(1);
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        requests.add(method + " " + route);

        switch (method + " " + route) {
            case "GET v1/ping":
                return text(200, "ping " + ISO.format(Instant.now()));
            case "POST v1/login":
                return login(ex.getRequestHeaders().getFirst("Authorization"));
            case "POST v1/okta/register":
                return oktaRegister(q.get("accessToken"), q.get("idToken"));
            default:
                break;
        }
        Session s = auth(ex, q);
        if (s == null) return text(401, "missing or expired token");

        switch (method + " " + route) {
            case "POST v1/logout":
                sessions.remove(s.token);
                return text(200, "logged out " + str(s.user, "userId"));
            case "POST v1/renewtoken":
                return renew(s);
            case "GET v1/serverinfo": {
                JsonObject server = store.seed.has("server") ? store.seed.getAsJsonObject("server") : new JsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("protocolLevel", server.has("protocolLevel") ? server.get("protocolLevel").getAsInt() : PROTOCOL_LEVEL);
                out.addProperty("serverVersion", str(server, "serverVersion"));
                return json(200, out);
            }
            case "GET v2/organizations/q":
                return organizations(s, q);
            case "GET v1/barcode": {
                String mrn = store.decodeBarcode(q.get("codedBarcode"), q.get("orgName"));
                return mrn == null ? text(404, "no decoding for barcode") : json(200, new JsonPrimitive(mrn));
            }
            case "GET v2/attributevalues/q":
                return attributeValues(q);
            case "GET v2/attributes/image":
                return attributeImage(q.get("imageFile"));
            case "GET v1/patientuuid/q":
            case "GET v1/patients/q":
                return patients(page(store.findPatients(q.get("orgName"), q.get("mrn"), q.get("lastName"), q.get("firstName"), day(q.get("dob"))), null, q.get("limit")));
            case "GET v2/patients/q":
                return patients(page(store.smartPatients(q.get("orgName"), q.get("searchTerm")), q.get("offset"), q.get("limit")));
            case "GET v1/patientworklists/q":
                return worklist(q, page(store.findEntries(q.get("orgName"), day(q.get("startDate")), day(q.get("endDate")), q.get("lastName"),
                        q.get("firstName"), q.get("mrn"), day(q.get("dob")), q.get("encounterNumber"), q.get("attendingPhysician"),
                        q.get("visitReason")), null, q.get("limit")));
            case "GET v2/patientworklists/q":
                return worklist(q, page(store.smartEntries(q.get("orgName"), q.get("searchTerm")), q.get("offset"), q.get("limit")));
            default:
                return patientRoutes(ex, method, route.split("/"), q);
        }
    }

    /** v1/patients/{p}/patientworklist, .../folders/q, .../folders, .../folders/{f}, .../folders/{f}/thumbnails|contents/{c}. */
    private Reply patientRoutes(HttpExchange ex, String method, String[] seg, Map<String, String> q) throws IOException {
        if (seg.length < 4 || !"v1".equals(seg[0]) || !"patients".equals(seg[1])) return text(404, "no such endpoint");
        String patientUuid = decode(seg[2]);
        JsonObject patient = store.patient(patientUuid);
        if (patient == null) return text(404, "no patient " + patientUuid);
        String orgName = empty(q.get("orgName")) ? str(patient, "orgName") : q.get("orgName");
        String call = method + " " + String.join("/", Arrays.copyOfRange(seg, 3, seg.length));

        if (call.equals("POST patientworklist")) {
            return json(200, store.entryJson(store.addEntry(patient, orgName, q.get("encounterNumber"))));
        }
        if (call.equals("GET folders/q")) {
            JsonArray folders = new JsonArray();
            store.findFolders(patientUuid, q.get("orgName"), q.get("encounterNumber")).forEach(f -> folders.add(store.folderJson(f)));
            JsonObject out = new JsonObject();
            out.add("patientFolders", folders);
            return json(200, out);
        }
        if (call.equals("POST folders")) {
            return createFolder(patientUuid, orgName, q);
        }
        if (seg.length < 5 || !"folders".equals(seg[3])) return text(404, "no such endpoint");
        JsonObject folder = store.folder(patientUuid, decode(seg[4]));
        if (folder == null) return text(404, "no folder " + seg[4]);
        if (method.equals("POST") && seg.length == 5) {
            return upload(ex, patientUuid, folder);
        }
        if (method.equals("GET") && seg.length == 7 && (seg[5].equals("contents") || seg[5].equals("thumbnails"))) {
            JsonObject content = ServerStore.content(folder, decode(seg[6]));
            if (content == null) return text(404, "no content " + seg[6]);
            Path file = Paths.get(str(content, "file"));
            return seg[5].equals("contents") ? new Reply(200, str(content, "contentType"), Files.readAllBytes(file))
                    : new Reply(200, "image/jpeg", Images.thumbnail(file));
        }
        return text(404, "no such endpoint");
    }

    // ---------- sessions ----------

    private Session auth(HttpExchange ex, Map<String, String> q) {
        List<String> values = ex.getRequestHeaders().get("Authorization");
        if (values == null) return null;
        long now = Instant.now().plus(clockOffset).getEpochSecond();
        for (String value : values) {
            String token = value.replaceFirst("(?i)^bearer\\s+", "").trim();
            Session s = sessions.get(token);
            if (s != null && s.expires.isAfter(Instant.now())) return s;
            if (s != null) sessions.remove(token);
            if (token.equals(timeCode(now)) || token.equals(timeCode(now - 300))) {
                return new Session(token, store.epicUser(q.get("epicUser")), Instant.now().plusSeconds(300), true);
            }
        }
        return null;
    }

    /** The app's Epic time code: the start of the 300-second window, each digit shifted by 44. */
    static String timeCode(long epochSecond) {
        StringBuilder code = new StringBuilder();
        for (char c : Long.toString(epochSecond / 300 * 300).toCharArray()) code.append((char) (c + 44));
        return code.toString();
    }

    private Session newSession(JsonObject user) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), user, Instant.now().plusSeconds(60L * tokenMinutes), false);
        sessions.put(s.token, s);
        return s;
    }

    /** Basic user:password checked against the seed users; anything else is 401, which the app takes as a failed login. */
    private Reply login(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) return text(401, "Basic credentials required");
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = store.user(credentials[0]);
        if (user == null || credentials.length < 2 || str(user, "password") == null || !str(user, "password").equals(credentials[1])) {
            return text(401, "invalid user name or password");
        }
        return json(200, loginReply(user));
    }

    /**
     * The user is the one the access token names (a JWT whose sub, email, uid or
     * preferred_username claim is a seed user's userId or e-mail), else the seed's oktaUser.
     */
    private Reply oktaRegister(String accessToken, String idToken) {
        if (empty(accessToken) || empty(idToken)) return text(400, "accessToken and idToken required");
        JsonObject user = null;
        String[] jwt = accessToken.split("\\.");
        if (jwt.length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                for (String claim : new String[] {"sub", "email", "uid", "preferred_username"}) {
                    if (user == null && claims.has(claim)) user = store.user(str(claims, claim));
                }
            } catch (RuntimeException notAJwt) {
                // an opaque token names no one
            }
        }
        if (user == null) user = store.user(str(store.seed, "oktaUser"));
        return user == null ? text(401, "no user for this token") : json(200, loginReply(user));
    }

    private JsonObject loginReply(JsonObject user) {
        Session s = newSession(user);
        JsonObject out = new JsonObject();
        out.addProperty("userId", str(user, "userId"));
        out.addProperty("accessToken", s.token);
        out.addProperty("expires", ISO.format(s.expires));
        out.addProperty("manageSensitive", bool(user, "manageSensitive"));
        out.addProperty("manageRestricted", bool(user, "manageRestricted"));
        out.addProperty("sensitiveContentWarning", str(user, "sensitiveContentWarning"));
        out.add("organizations", store.orgsOf(user, false));
        if (oktaSettings != null) out.add("oktaSettings", oktaSettings);
        out.addProperty("allowAndroidClass2Biometrics", bool(user, "allowAndroidClass2Biometrics"));
        return out;
    }

    /** A new token for the same user; the old one is stale from now on. */
    private Reply renew(Session old) {
        if (old.timeCode) return text(400, "an Epic time code is not renewed");
        sessions.remove(old.token);
        Session s = newSession(old.user);
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", s.token);
        out.addProperty("expires", ISO.format(s.expires));
        return json(200, out);
    }

    // ---------- organisations and attributes ----------

    private Reply organizations(Session s, Map<String, String> q) {
        boolean connextOnly = "true".equalsIgnoreCase(q.get("connextOnly"));
        JsonArray orgs = new JsonArray();
        boolean storeOriginal = false;
        for (JsonElement o : store.orgsOf(s.user, connextOnly)) {
            if (!empty(q.get("orgName")) && !q.get("orgName").equals(str(o.getAsJsonObject(), "orgName"))) continue;
            orgs.add(o);
            storeOriginal |= bool(o.getAsJsonObject(), "alsoStoreOriginal");
        }
        JsonObject out = new JsonObject();
        out.add("orgs", orgs);
        out.addProperty("selectedOrg", q.get("orgName"));
        out.addProperty("epicUser", q.get("epicUser"));
        out.addProperty("connextOnly", connextOnly);
        out.addProperty("alsoStoreOriginal", storeOriginal);
        JsonArray images = new JsonArray();
        store.images.forEach(images::add);
        out.add("attributeImages", images);
        return json(200, out);
    }

    /** The attribute with its values matching searchText (all when empty), at most limit of them (0 = no limit). */
    private Reply attributeValues(Map<String, String> q) {
        JsonObject attribute = store.attribute(q.get("attributeUuid"));
        if (attribute == null) return text(404, "no attribute " + q.get("attributeUuid"));
        List<JsonObject> values = ServerStore.matchValues(attribute, q.get("searchText"));
        int limit = empty(q.get("limit")) ? 0 : Integer.parseInt(q.get("limit"));
        JsonObject a = attribute.deepCopy();
        JsonArray shown = new JsonArray();
        values.stream().limit(limit > 0 ? limit : Long.MAX_VALUE).forEach(shown::add);
        a.add("values", shown);
        JsonObject out = new JsonObject();
        out.addProperty("resultCount", values.size());
        out.addProperty("limit", limit);
        out.addProperty("offset", 0);
        out.addProperty("searchText", q.get("searchText"));
        out.addProperty("orgName", q.get("orgName"));
        out.add("attribute", a);
        return json(200, out);
    }

    /** The file of that name in the seed's images/ directory if there is one, else a PNG generated from the image's seed entry. */
    private Reply attributeImage(String imageFile) throws IOException {
        if (empty(imageFile)) return text(400, "imageFile required");
        Path file = store.seedDir.resolve("images").resolve(Paths.get(imageFile).getFileName().toString());
        if (Files.isRegularFile(file)) return new Reply(200, ServerStore.mimeType(imageFile), Files.readAllBytes(file));
        JsonObject image = store.image(imageFile);
        if (image == null) return text(404, "no image " + imageFile);
        List<int[]> points = new ArrayList<>();
        ServerStore.list(image, "coordinates").forEach(c -> points.add(new int[] {c.get("x").getAsInt(), c.get("y").getAsInt()}));
        Color color = Color.getHSBColor((imageFile.hashCode() & 0xff) / 255f, 0.2f, 0.95f);
        return new Reply(200, "image/png", Images.solid(image.get("resolutionX").getAsInt(), image.get("resolutionY").getAsInt(), color, points));
    }

    // ---------- patients and worklists ----------

    private Reply patients(List<JsonObject> found) {
        JsonArray patients = new JsonArray();
        found.forEach(patients::add);
        JsonObject out = new JsonObject();
        out.add("patients", patients);
        return json(200, out);
    }

    private Reply worklist(Map<String, String> q, List<JsonObject> entries) {
        JsonObject out = new JsonObject();
        out.addProperty("orgName", q.get("orgName"));
        for (String key : new String[] {"startDate", "endDate", "dob"}) {
            out.addProperty(key, day(q.get(key)) == null ? null : day(q.get(key)).toString());
        }
        for (String key : new String[] {"lastName", "firstName", "mrn", "limit", "offset", "searchTerm"}) out.addProperty(key, q.get(key));
        JsonArray list = new JsonArray();
        entries.forEach(e -> list.add(store.entryJson(e)));
        out.add("patientWorklistEntries", list);
        return json(200, out);
    }

    private static <T> List<T> page(List<T> items, String offset, String limit) {
        int from = empty(offset) ? 0 : Math.min(items.size(), Integer.parseInt(offset));
        int count = empty(limit) ? 0 : Integer.parseInt(limit);
        return items.subList(from, count > 0 ? Math.min(items.size(), from + count) : items.size());
    }

    // ---------- folders and uploads ----------

    private Reply createFolder(String patientUuid, String orgName, Map<String, String> q) {
        JsonObject attributes = null;
        String json = q.get("attributesJson");
        if (!empty(json)) {
            // the app URL-encodes the JSON itself before Retrofit encodes the query again
            if (!json.trim().startsWith("{")) json = decode(json);
            attributes = JsonParser.parseString(json).getAsJsonObject();
        }
        JsonObject f = store.addFolder(UUID.randomUUID().toString(), patientUuid, orgName, q.get("folderName"), q.get("folderDescription"),
                q.get("encounterNumber"), attributes, "true".equalsIgnoreCase(q.get("restricted")), "true".equalsIgnoreCase(q.get("sensitive")),
                Instant.now());
        JsonObject out = new JsonObject();
        for (String key : new String[] {"folderName", "folderDescription", "encounterNumber", "orgName", "folderUuid", "createdDateTime"}) {
            out.add(key, f.get(key));
        }
        return json(200, out);
    }

    /** Keeps the file part as a file in the data dir and lists it in the folder's contents. */
    private Reply upload(HttpExchange ex, String patientUuid, JsonObject folder) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        Multipart.Part filePart = null;
        Map<String, String> fields = new HashMap<>();
        for (Multipart.Part part : Multipart.parse(in.readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"))) {
            if (part.filename != null && filePart == null) filePart = part;
            else if (part.name != null) fields.put(part.name, part.text());
        }
        if (filePart == null) return text(400, "no file part");
        String filename = baseName(filePart.filename);
        String contentUuid = UUID.randomUUID().toString();
        Path file = dataDir.resolve(contentUuid + "_" + filename);
        Files.write(file, filePart.data);
        Instant created;
        try {
            created = Instant.from(ISO.parse(fields.get("createdDT")));
        } catch (RuntimeException noDate) {
            created = Instant.now();
        }
        String name = empty(fields.get("contentName")) ? filename : baseName(fields.get("contentName"));
        store.addContent(folder, contentUuid, name, fields.get("contentDescription"), filename, file, created);
        uploads.add(new Upload(patientUuid, str(folder, "folderUuid"), contentUuid, filename, file, fields));
        JsonObject out = new JsonObject();
        out.addProperty("contentUuid", contentUuid);
        out.addProperty("contentName", name);
        out.addProperty("folderUuid", str(folder, "folderUuid"));
        out.addProperty("size", filePart.data.length);
        return json(200, out);
    }

    // ---------- helpers ----------

    private static String baseName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
