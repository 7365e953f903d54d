// Stand-in for the servers the app talks to, which can't be had: the festival's own servers that
// GOWebServiceUtils names (storage, images, content, cdn-content, services and push hosts under
// .example, and their preprod- twins), the festival's web site (www.summertime.example), the
// streaming SDK's web API and sign-in (api.garlemex.com, connect.garlemex.com), the Spotify, Apple
// Music, SoundCloud and Qobuz web APIs and the Facebook Graph API and sign-in dialog. One JDK
// HttpsServer (port 443) and one HttpServer (port 80) on 127.0.0.1 answer every host, told apart
// by the Host header. Answers come from the data folder (stubs/backend-data, or
// -Dgoevent.backend.data) and from what clients post, kept in memory:
//   storage/, images/, www/ (the web site)
//                      files by path, a folder by its index.html; a folder named *.zip is served as
//                      a zip of its content, and a *.sqlite.sql file in it as the SQLite database
//                      that the sqlite3 command builds from it. PUT stores a file in memory over
//                      the data (as S3 does), DELETE drops it.
//   content/           photos, videos, news, form, twitter, facebook, instagram, alerts (JSON),
//                      podcasts and the RSS feed (XML files).
//   services/          users (login, favourites, friends, likes, locations), recommender, ratings.
//   streaming/         garlemex, spotify, applemusic, soundcloud, qobuz catalogues.
//   hosts              the host names, for -Djdk.net.hosts.file; they are also the certificate's names.
// Media under /media/ on any host (previews, streams, artwork) is made on request: silence as WAV
// (a preview lasts 30 seconds, a track's full stream as long as its catalogue says), or a plain PNG. TLS: a key pair made by the JDK's keytool at the first start into
// target/backend (or -Dgoevent.backend.dir), and truststore.p12 beside it (password "changeit") for
// -Djavax.net.ssl.trustStore. Start it with start() / stop() from a test, or alone:
//   java -cp <gson jar> stubs/com/allevan/backend/BackendServer.java [httpsPort [httpPort]]
package com.allevan.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    public static final String PASSWORD = "changeit";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Every request answered, as "METHOD host/path?query", in order. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** What clients posted: form answers, newsletter e-mails, listening logs, push registrations. */
    public static final List<Map<String, String>> FORM_ANSWERS = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> NEWSLETTER = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> LISTENS = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Map<String, String>> PUSH_REGISTRATIONS = new ConcurrentHashMap<>();

    private static HttpServer https;
    private static HttpServer http;
    private static ExecutorService executor;
    private static Path data;

    // In-memory state, loaded from the data folder at start.
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private static final Map<String, List<JsonObject>> uploads = new ConcurrentHashMap<>();
    private static final Map<String, Map<Integer, Map<String, Integer>>> votes = new ConcurrentHashMap<>();
    private static final Map<String, String> garlemexTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> spotifyTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> spotifyRefresh = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443, args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("Backend stand-in on https://127.0.0.1:" + https.getAddress().getPort()
                + " and http://127.0.0.1:" + http.getAddress().getPort());
        System.out.println("  -Djdk.net.hosts.file=" + hostsFile().toAbsolutePath());
        System.out.println("  -Djavax.net.ssl.trustStore=" + trustStore().toAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    public static void start() throws IOException {
        start(443, 80);
    }

    /**
     * Listens on the address that the hosts file gives the festival's hosts (127.0.0.1 as
     * shipped), 0 for a free port; does nothing when already running.
     */
    public static synchronized void start(int httpsPort, int httpPort) throws IOException {
        if (https != null) {
            return;
        }
        data = Paths.get(System.getProperty("goevent.backend.data", "stubs/backend-data"));
        if (!Files.isDirectory(data)) {
            throw new IOException("No backend data folder at " + data.toAbsolutePath());
        }
        reset();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName("storage.example");
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        SSLContext tls = serverContext();
        // The JDK's TLS classes are set up here, on the starting thread: set up first on a server
        // thread while the app starts under Robolectric, they fail to initialise
        // (ExceptionInInitializerError in SignatureScheme), and every HTTPS exchange dies unanswered.
        tls.createSSLEngine();
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer plain = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        for (HttpServer server : new HttpServer[] {secure, plain}) {
            server.createContext("/", BackendServer::exchange);
            server.setExecutor(executor);
            server.start();
        }
        https = secure;
        http = plain;
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            executor.shutdownNow();
            https = null;
            http = null;
        }
    }

    public static synchronized boolean isRunning() {
        return https != null;
    }

    public static int httpsPort() {
        return https.getAddress().getPort();
    }

    public static int httpPort() {
        return http.getAddress().getPort();
    }

    /** Forgets what clients posted and reads the data folder again. */
    public static synchronized void reset() throws IOException {
        REQUESTS.clear();
        FORM_ANSWERS.clear();
        NEWSLETTER.clear();
        LISTENS.clear();
        PUSH_REGISTRATIONS.clear();
        objects.clear();
        uploads.clear();
        votes.clear();
        garlemexTokens.clear();
        spotifyTokens.clear();
        spotifyRefresh.clear();
        synchronized (users) {
            users.clear();
            for (JsonElement user : load("services/users.json").getAsJsonArray("users")) {
                users.put(user.getAsJsonObject().get("upid").getAsInt(), user.getAsJsonObject());
            }
        }
    }

    /** Stores a file as a PUT would, e.g. put("https://storage.example/summertime/2018/latest/version", "17\n".getBytes()). */
    public static void put(String url, byte[] body) {
        Matcher m = Pattern.compile("https?://([^/:]+)(?::\\d+)?(/.*)").matcher(url);
        if (!m.matches()) {
            throw new IllegalArgumentException(url);
        }
        objects.put(family(m.group(1)) + m.group(2), body);
    }

    /** The favourites the server holds for a user, as JSON. */
    public static String favoritesOf(int upid) {
        synchronized (users) {
            JsonObject user = users.get(upid);
            return user == null ? null : user.get("favorites").toString();
        }
    }

    public static Path hostsFile() {
        return data().resolve("hosts");
    }

    public static Path trustStore() {
        return dir().resolve("truststore.p12");
    }

    private static Path data() {
        return data != null ? data : Paths.get(System.getProperty("goevent.backend.data", "stubs/backend-data"));
    }

    private static Path dir() {
        return Paths.get(System.getProperty("goevent.backend.dir", "target/backend"));
    }

    // ---------------------------------------------------------------- TLS

    /** The server's key, made once by keytool for every name of the hosts file; then the trust store. */
    private static Set<String> certificateNames(Path keyStoreFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        Set<String> out = new LinkedHashSet<>();
        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) keys.getCertificate("backend");
        if (cert != null && cert.getSubjectAlternativeNames() != null) {
            for (List<?> san : cert.getSubjectAlternativeNames()) {
                out.add(String.valueOf(san.get(1)));
            }
        }
        return out;
    }

    public static SSLContext serverContext() throws IOException {
        try {
            Path keyStoreFile = dir().resolve("keystore.p12");
            List<String> names = hostNames();
            // Made again only when the certificate lacks a host name: a JVM reads its trust store once.
            if (!Files.exists(keyStoreFile) || !certificateNames(keyStoreFile).containsAll(names)) {
                Files.createDirectories(dir());
                Files.deleteIfExists(keyStoreFile);
                String san = names.stream().map(n -> "dns:" + n).collect(Collectors.joining(",")) + ",ip:127.0.0.1";
                String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend stand-in", "-ext", "SAN=" + san,
                        "-keystore", keyStoreFile.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                        "-keypass", PASSWORD).redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed: " + out);
                }
                Files.deleteIfExists(trustStore());
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStoreFile)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            if (!Files.exists(trustStore())) {
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry("backend", keys.getCertificate("backend"));
                Path tmp = dir().resolve("truststore.tmp");
                try (OutputStream out = Files.newOutputStream(tmp)) {
                    trust.store(out, PASSWORD.toCharArray());
                }
                Files.move(tmp, trustStore(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD.toCharArray());
            // The JDK's own TLS, whatever provider the test JVM puts first (Robolectric adds Conscrypt).
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static List<String> hostNames() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile())) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                names.add(parts[i]);
            }
        }
        return new ArrayList<>(names);
    }

    // ---------------------------------------------------------------- requests and answers

    private static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange exchange;

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            host = family(hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase(Locale.US));
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        String query() {
            return exchange.getRequestURI().getRawQuery();
        }
    }

    private static final class Resp {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static Resp json(int status, Object value) {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        return new Resp(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp json(Object value) {
        return json(200, value);
    }

    private static Resp text(int status, String type, String text) {
        return new Resp(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp notFound(Req r) {
        return text(404, "text/plain", "Not found: " + r.host + r.path);
    }

    private static void exchange(HttpExchange ex) {
        Resp resp;
        try {
            Req r = new Req(ex);
            REQUESTS.add(r.method + " " + r.host + r.path + (r.query() == null ? "" : "?" + r.query()));
            resp = r.path.startsWith("/media/") ? media(r) : route(r);
        } catch (Exception e) {
            resp = text(500, "text/plain", "Error: " + e);
        }
        try {
            resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            if (resp.type != null) {
                ex.getResponseHeaders().add("Content-Type", resp.type);
            }
            boolean head = "HEAD".equals(ex.getRequestMethod());
            int length = resp.body == null || resp.body.length == 0 ? -1 : resp.body.length;
            ex.sendResponseHeaders(resp.status, head ? -1 : length);
            if (!head && length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    /** The preprod- hosts answer as their production twins; cdn-content serves content. */
    private static String family(String host) {
        String h = host.startsWith("preprod-") ? host.substring("preprod-".length()) : host;
        return h.equals("cdn-content.example") ? "content.example" : h;
    }

    private static Resp route(Req r) throws Exception {
        switch (r.host) {
            case "storage.example": return files(r, "storage");
            case "images.example": return files(r, "images");
            case "www.summertime.example": return files(r, "www");
            case "content.example": return content(r);
            case "services.example": return services(r);
            case "push.example": return push(r);
            case "api.garlemex.com": return garlemex(r);
            case "connect.garlemex.com": return garlemexConnect(r);
            case "accounts.spotify.com": return spotifyAccounts(r);
            case "api.spotify.com": return spotify(r);
            case "api.music.apple.com": return appleMusic(r);
            case "api.soundcloud.com": return soundcloud(r);
            case "www.qobuz.com": return qobuz(r);
            case "graph.facebook.com": return facebook(r);
            case "m.facebook.com": return facebookDialog(r);
            default: return notFound(r);
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------- storage and images: files

    private static Resp files(Req r, String root) throws Exception {
        String key = r.host + r.path;
        if ("PUT".equals(r.method)) {
            objects.put(key, r.body);
            return text(200, "text/plain", "OK");
        }
        if ("DELETE".equals(r.method)) {
            objects.remove(key);
            return new Resp(204, null, null);
        }
        byte[] stored = objects.get(key);
        if (stored != null) {
            return new Resp(200, typeOf(r.path), stored);
        }
        Path file = resolve(data.resolve(root), r.path);
        if (file != null && Files.isDirectory(file) && Files.isRegularFile(file.resolve("index.html"))) {
            file = file.resolve("index.html");
        }
        if (file != null && Files.isRegularFile(file)) {
            return new Resp(200, typeOf(file.toString()), Files.readAllBytes(file));
        }
        if (file != null && r.path.endsWith(".zip") && Files.isDirectory(file)) {
            return new Resp(200, "application/zip", zip(file));
        }
        return notFound(r);
    }

    private static Path resolve(Path root, String path) {
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(root.normalize()) ? file : null;
    }

    private static String typeOf(String path) {
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".m4v")) return "video/x-m4v";
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    /** The folder's content as a zip; a *.sqlite.sql file becomes the *.sqlite database sqlite3 builds. */
    private static byte[] zip(Path folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
            for (Path p : walk.sorted().collect(Collectors.toList())) {
                if (p.equals(folder)) {
                    continue;
                }
                String name = folder.relativize(p).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(p)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else if (name.endsWith(".sqlite.sql")) {
                    zip.putNextEntry(new ZipEntry(name.substring(0, name.length() - 4)));
                    zip.write(sqlite(p));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(p));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the SQL file through the sqlite3 command (in the file's folder, so .read works) and gives the database. */
    private static byte[] sqlite(Path sql) throws Exception {
        Files.createDirectories(dir());
        Path db = Files.createTempFile(dir(), "schedule", ".sqlite");
        try {
            Files.delete(db);
            Process p = new ProcessBuilder("sqlite3", "-bail", db.toAbsolutePath().toString())
                    .directory(sql.toAbsolutePath().getParent().toFile())
                    .redirectInput(sql.toFile()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("sqlite3 failed on " + sql + ": " + out);
            }
            return Files.readAllBytes(db);
        } finally {
            Files.deleteIfExists(db);
        }
    }

    // ---------------------------------------------------------------- content.example (and cdn-content)

    private static final String BUCKET = "summertime-2018";

    private static Resp content(Req r) throws Exception {
        String p = r.path;
        Matcher m;
        if ((m = match("/photos/" + BUCKET + "/list/lang-(\\d+)/.*", p)) != null) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<albums>\n");
            for (JsonElement e : load("content/photos.json").getAsJsonArray("albums")) {
                JsonObject album = e.getAsJsonObject();
                List<JsonObject> photos = photosOf(album.get("id").getAsString());
                xml.append("  <album").append(attr("id", str(album, "id", null)))
                        .append(attr("title", str(album, "title", m.group(1))))
                        .append(attr("thumbnailURL", photos.isEmpty() ? "" : str(photos.get(0), "thumbnailURL", null)))
                        .append(attr("count", Integer.toString(photos.size()))).append("/>\n");
            }
            return text(200, "text/xml", xml.append("</albums>\n").toString());
        }
        if ((m = match("/photos/" + BUCKET + "/album-([^/]+)/pictures/list/lang-(\\d+)/.*", p)) != null) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<photos>\n");
            for (JsonObject photo : photosOf(m.group(1))) {
                xml.append("  <photo");
                for (String a : new String[] {"id", "title", "copyright", "photoURL", "thumbnailURL", "datetime"}) {
                    xml.append(attr(a, str(photo, a, m.group(2))));
                }
                xml.append("/>\n");
            }
            return text(200, "text/xml", xml.append("</photos>\n").toString());
        }
        // A photo without an album (the photo booth's, album-/) is taken as any other, kept apart.
        if ((m = match("/photos/" + BUCKET + "/album-([^/]*)/pictures/add/.*", p)) != null && "POST".equals(r.method)) {
            Map<String, byte[]> parts = multipart(r);
            byte[] image = parts.get("image");
            if (image == null || image.length == 0) {
                return text(400, "text/plain", "ERROR no image");
            }
            List<JsonObject> list = uploads.computeIfAbsent(m.group(1), k -> Collections.synchronizedList(new ArrayList<>()));
            int n = list.size() + 1;
            String base = "https://content.example/photos/" + BUCKET + "/album-" + m.group(1) + "/uploads/" + n + ".jpg";
            objects.put("content.example/photos/" + BUCKET + "/album-" + m.group(1) + "/uploads/" + n + ".jpg", image);
            JsonObject photo = new JsonObject();
            photo.addProperty("id", "upload-" + m.group(1) + "-" + n);
            photo.addProperty("title", utf8(parts.get("title")));
            photo.addProperty("copyright", utf8(parts.get("copyright")));
            photo.addProperty("photoURL", base);
            photo.addProperty("thumbnailURL", base);
            photo.addProperty("datetime", now("yyyy-MM-dd HH:mm:ss"));
            list.add(photo);
            return text(200, "text/plain", "OK");
        }
        if (match("/photos/" + BUCKET + "/album-[^/]*/uploads/\\d+\\.jpg", p) != null) {
            byte[] image = objects.get(r.host + p);
            return image == null ? notFound(r) : new Resp(200, "image/jpeg", image);
        }
        if ((m = match("/videos/" + BUCKET + "/list/lang-(\\d+)/.*", p)) != null) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos>\n");
            for (JsonElement e : load("content/videos.json").getAsJsonArray("videos")) {
                xml.append("  <video");
                for (String a : new String[] {"id", "title", "copyright", "videoURL", "videoThumbnail", "hostedBy", "datetime"}) {
                    xml.append(attr(a, str(e.getAsJsonObject(), a, m.group(1))));
                }
                xml.append("/>\n");
            }
            return text(200, "text/xml", xml.append("</videos>\n").toString());
        }
        if (match("/newsletters/" + BUCKET + "/add/.*", p) != null && "POST".equals(r.method)) {
            String email = r.param("email");
            if (email == null || !email.contains("@")) {
                return json(400, Map.of("status", "error", "message", "missing or invalid email"));
            }
            NEWSLETTER.add(email);
            return json(Map.of("status", "ok", "email", email));
        }
        if ((m = match("/news/" + BUCKET + "/rss/lang-(\\d+)/.*", p)) != null) {
            JsonObject news = load("content/news.json");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                    .append("<title>").append(esc(str(news, "title", m.group(1)))).append("</title>\n");
            for (JsonElement e : news.getAsJsonArray("items")) {
                xml.append("<item>");
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    xml.append('<').append(f.getKey()).append('>').append(esc(str(e.getAsJsonObject(), f.getKey(), m.group(1))))
                            .append("</").append(f.getKey()).append('>');
                }
                xml.append("</item>\n");
            }
            return text(200, "application/rss+xml", xml.append("</channel></rss>\n").toString());
        }
        if ((m = match("/forms/" + BUCKET + "/form-(\\d+)/lang-(\\d+)/.*", p)) != null) {
            JsonObject form = load("content/form.json");
            String lang = m.group(2);
            if ("POST".equals(r.method)) {
                // A required field left empty is refused (400), as the form server does.
                List<String> missing = new ArrayList<>();
                for (JsonElement e : form.getAsJsonArray("fields")) {
                    JsonObject f = e.getAsJsonObject();
                    String value = r.params.get(str(f, "name", lang));
                    if (f.has("required") && f.get("required").getAsBoolean() && (value == null || value.trim().isEmpty())) {
                        missing.add(str(f, "label", lang));
                    }
                }
                if (!missing.isEmpty()) {
                    return text(400, "text/html", page(str(form, "title", lang), "<p>" + esc(str(form, "missing", lang) + String.join(", ", missing)) + "</p>"));
                }
                Map<String, String> answer = new LinkedHashMap<>(r.params);
                answer.put("form", m.group(1));
                FORM_ANSWERS.add(answer);
                return text(200, "text/html", page(str(form, "title", lang), "<p>" + esc(str(form, "thanks", lang)) + "</p>"));
            }
            StringBuilder body = new StringBuilder("<form method=\"post\" action=\"").append(esc(r.path)).append("\">\n");
            for (JsonElement e : form.getAsJsonArray("fields")) {
                JsonObject f = e.getAsJsonObject();
                String name = esc(str(f, "name", lang));
                body.append("<p><label for=\"").append(name).append("\">").append(esc(str(f, "label", lang))).append("</label><br>");
                body.append("textarea".equals(str(f, "type", lang))
                        ? "<textarea id=\"" + name + "\" name=\"" + name + "\"></textarea>"
                        : "<input id=\"" + name + "\" name=\"" + name + "\" type=\"" + esc(str(f, "type", lang)) + "\">");
                body.append("</p>\n");
            }
            body.append("<p><button type=\"submit\">").append(esc(str(form, "submit", lang))).append("</button></p></form>");
            return text(200, "text/html", page(str(form, "title", lang), body.toString()));
        }
        if ((m = match("/twitter/" + BUCKET + "/list/(userId|search)-([^/]+)/limit-(\\d+)/.*", p)) != null) {
            String value = URLDecoder.decode(m.group(2), "UTF-8").toLowerCase(Locale.ROOT);
            JsonArray tweets = new JsonArray();
            for (JsonElement e : load("content/twitter.json").getAsJsonArray("tweets")) {
                JsonObject t = e.getAsJsonObject();
                boolean keep = m.group(1).equals("userId") ? t.get("author_id").getAsString().equalsIgnoreCase(value)
                        : t.get("text").getAsString().toLowerCase(Locale.ROOT).contains(value);
                if (keep && tweets.size() < Integer.parseInt(m.group(3))) {
                    tweets.add(t);
                }
            }
            String accept = r.header("Accept");
            if (accept != null && accept.contains("text/html")) {
                StringBuilder body = new StringBuilder("<ul>\n");
                for (JsonElement e : tweets) {
                    JsonObject t = e.getAsJsonObject();
                    body.append("<li><b>").append(esc(t.get("author").getAsString())).append("</b> ")
                            .append(esc(t.get("text").getAsString())).append(" <small>").append(esc(t.get("date").getAsString()))
                            .append("</small></li>\n");
                }
                return text(200, "text/html", page("Twitter", body.append("</ul>").toString()));
            }
            return json(tweets);
        }
        if ((m = match("/alerts/" + BUCKET + "/(list|alert-([^/]+))/lang-(\\d+)/.*", p)) != null) {
            JsonArray alerts = new JsonArray();
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(data.resolve("content/alerts.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (m.group(2) != null && !m.group(2).equals(a.get("pk").getAsString())) {
                    continue;
                }
                JsonObject out = a.deepCopy();
                out.remove("texts");
                JsonArray texts = new JsonArray();
                JsonObject all = a.getAsJsonObject("texts");
                JsonElement text = all.has(m.group(3)) ? all.get(m.group(3)) : all.entrySet().iterator().next().getValue();
                texts.add(text);
                out.add("pushtexti18n_set", texts);
                alerts.add(out);
            }
            return m.group(2) != null && alerts.size() == 0 ? json(404, alerts) : json(alerts);
        }
        if ((m = match("/summertime/(twitter|facebook|instagram)\\.html", p)) != null) {
            // The festival's own account on each network (the configuration's twitter_url,
            // facebook_url, instagram_url), a page that the social screens' web views show.
            JsonObject feed = load("content/" + m.group(1) + ".json");
            StringBuilder body = new StringBuilder("<ul>\n");
            for (JsonElement e : feed.getAsJsonArray(m.group(1).equals("twitter") ? "tweets" : "posts")) {
                JsonObject post = e.getAsJsonObject();
                if (!str(post, "author_id", null).equals(str(feed, "account", null))) {
                    continue;
                }
                body.append("<li>");
                if (post.has("image")) {
                    body.append("<img src=\"").append(esc(str(post, "image", null))).append("\" alt=\"\"><br>");
                }
                body.append("<b>").append(esc(str(post, "author", null))).append("</b> ").append(esc(str(post, "text", null)))
                        .append(" <small>").append(esc(str(post, "date", null))).append("</small></li>\n");
            }
            return text(200, "text/html", page(str(feed, "title", null), body.append("</ul>").toString()));
        }
        if (p.equals("/summertime/rss.xml")) {
            // The festival's own RSS 2 feed (the configuration's rss_url).
            return new Resp(200, "application/rss+xml; charset=utf-8", Files.readAllBytes(data.resolve("content/rss.xml")));
        }
        if (p.startsWith("/podcasts/")) {
            Path file = resolve(data.resolve("content/podcasts"), p.substring("/podcasts/".length()));
            return file != null && Files.isRegularFile(file) ? new Resp(200, "text/xml; charset=utf-8", Files.readAllBytes(file)) : notFound(r);
        }
        return notFound(r);
    }

    private static List<JsonObject> photosOf(String albumId) throws IOException {
        List<JsonObject> photos = new ArrayList<>();
        for (JsonElement e : load("content/photos.json").getAsJsonArray("albums")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(albumId)) {
                e.getAsJsonObject().getAsJsonArray("photos").forEach(x -> photos.add(x.getAsJsonObject()));
            }
        }
        photos.addAll(uploads.getOrDefault(albumId, Collections.emptyList()));
        return photos;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body><h1>"
                + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    // ---------------------------------------------------------------- services.example

    private static Resp services(Req r) throws Exception {
        String p = r.path;
        Matcher m;
        if (match("/account/" + BUCKET + "/user/?", p) != null && "POST".equals(r.method)) {
            return login(r);
        }
        if ((m = match("/account/" + BUCKET + "/user-(\\d+)/favorites/(list|update|friends)/?", p)) != null && "POST".equals(r.method)) {
            int upid = Integer.parseInt(m.group(1));
            synchronized (users) {
                JsonObject user = authorized(r, upid);
                if (user == null) {
                    return json(403, Map.of("error", "auth_token does not name user " + upid));
                }
                if (m.group(2).equals("friends")) {
                    return friendsFavorites(user);
                }
                if (m.group(2).equals("update")) {
                    updateFavorites(user, r);
                }
                return json(user.getAsJsonArray("favorites"))
                        .header("Gc-Reference-Date", Long.toString(System.currentTimeMillis() / 1000));
            }
        }
        if ((m = match("/musicrecommender/" + BUCKET + "/user-(\\d+)/likes/?", p)) != null && "POST".equals(r.method)) {
            synchronized (users) {
                JsonObject user = authorized(r, Integer.parseInt(m.group(1)));
                JsonObject posted = r.param("data") == null ? null : JsonParser.parseString(r.param("data")).getAsJsonObject();
                String token = posted == null ? null : str(posted.getAsJsonObject("facebook_user"), "access_token", null);
                if (user == null || token == null || !token.equals(str(user, "facebook_token", null))) {
                    return json(403, Map.of("error", "unknown user or Facebook token"));
                }
                JsonArray likes = new JsonArray();
                for (JsonElement like : user.getAsJsonArray("likes")) {
                    JsonObject o = new JsonObject();
                    o.add("name", like);
                    likes.add(o);
                }
                JsonObject out = new JsonObject();
                out.add("facebook_likes", likes);
                return json(out);
            }
        }
        if ((m = match("/musicrecommender/" + BUCKET + "/(user-(\\d+)/)?recommendations/?", p)) != null && "POST".equals(r.method)) {
            if (m.group(2) != null && authorized(r, Integer.parseInt(m.group(2))) == null) {
                return json(403, Map.of("error", "auth_token does not name user " + m.group(2)));
            }
            return recommendations(r.param("data") == null ? new JsonObject() : JsonParser.parseString(r.param("data")).getAsJsonObject());
        }
        if ((m = match("/friendfinder/" + BUCKET + "/user/([^/]+)/(friends|location)/?", p)) != null) {
            return friendFinder(r, m.group(1), m.group(2));
        }
        if ((m = match("/spotify/(swap|refresh)/?.*", p)) != null && "POST".equals(r.method)) {
            return spotifyToken(m.group(1).equals("swap") ? "authorization_code" : "refresh_token", r);
        }
        if ((m = match("/ratings/" + BUCKET + "/(add/)?", p)) != null) {
            return ratings(r, m.group(1) != null);
        }
        return notFound(r);
    }

    /** The auth_token form field: Base64 of {"user_id": Facebook id, "access_token", "app_id"}. */
    private static String facebookIdOf(Req r) {
        String token = r.param("auth_token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            JsonObject o = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
            return str(o, "user_id", null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject authorized(Req r, int upid) {
        synchronized (users) {
            JsonObject user = users.get(upid);
            String fbId = facebookIdOf(r);
            return user != null && fbId != null && fbId.equals(str(user, "facebook_id", null)) ? user : null;
        }
    }

    private static Resp login(Req r) {
        String fbId = facebookIdOf(r);
        if (fbId == null || fbId.isEmpty()) {
            return json(401, Map.of("error", "missing or unreadable auth_token"));
        }
        synchronized (users) {
            JsonObject user = users.values().stream().filter(u -> fbId.equals(str(u, "facebook_id", null))).findFirst().orElse(null);
            if (user == null) {
                user = new JsonObject();
                int upid = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                user.addProperty("upid", upid);
                user.addProperty("facebook_id", fbId);
                user.addProperty("name", "Facebook user " + fbId);
                user.addProperty("picture", "https://graph.facebook.com/" + fbId + "/picture");
                user.add("share_favorites", null);
                user.add("friends", new JsonArray());
                user.add("favorites", new JsonArray());
                user.add("likes", new JsonArray());
                users.put(upid, user);
            }
            if (r.param("gc_user_id") != null) {
                user.addProperty("gc_user_id", r.param("gc_user_id"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("upid", user.get("upid").getAsInt());
            JsonElement share = user.get("share_favorites");
            out.addProperty("share_favorites", share == null || share.isJsonNull() ? "null" : share.getAsString());
            return json(out);
        }
    }

    /** Applies the posted actions in order: is_favorite 1 adds (timestamp now - delta), 0 removes. */
    private static void updateFavorites(JsonObject user, Req r) {
        if (r.param("share_favorites") != null) {
            user.addProperty("share_favorites", r.param("share_favorites"));
        }
        JsonArray favorites = user.getAsJsonArray("favorites");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : JsonParser.parseString(r.param("data") == null ? "[]" : r.param("data")).getAsJsonArray()) {
            JsonObject action = e.getAsJsonObject();
            int id = action.get("object_id").getAsInt();
            int type = action.get("object_type").getAsInt();
            for (int i = favorites.size() - 1; i >= 0; i--) {
                JsonObject f = favorites.get(i).getAsJsonObject();
                if (f.get("object_id").getAsInt() == id && f.get("object_type").getAsInt() == type) {
                    favorites.remove(i);
                }
            }
            if (action.get("is_favorite").getAsInt() == 1) {
                JsonObject f = new JsonObject();
                f.addProperty("object_id", id);
                f.addProperty("object_type", type);
                f.addProperty("timestamp", now - (action.has("delta") ? action.get("delta").getAsLong() : 0));
                favorites.add(f);
            }
        }
    }

    private static Resp friendsFavorites(JsonObject user) {
        JsonArray friends = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("friends")) {
            JsonObject friend = users.get(id.getAsInt());
            if (friend == null || "0".equals(str(friend, "share_favorites", null))) {
                continue;
            }
            JsonObject f = new JsonObject();
            f.addProperty("upid", friend.get("upid").getAsString());
            f.addProperty("name", str(friend, "name", null));
            f.addProperty("picture", str(friend, "picture", null));
            JsonArray favorites = new JsonArray();
            for (JsonElement e : friend.getAsJsonArray("favorites")) {
                JsonObject fav = new JsonObject();
                fav.add("object_id", e.getAsJsonObject().get("object_id"));
                fav.add("object_type", e.getAsJsonObject().get("object_type"));
                favorites.add(fav);
            }
            f.add("favorites", favorites);
            friends.add(f);
        }
        JsonObject out = new JsonObject();
        JsonElement share = user.get("share_favorites");
        out.addProperty("share_favorites", share == null || share.isJsonNull() ? "1" : share.getAsString());
        out.add("friends", friends);
        return json(out);
    }

    /**
     * Scores each artist of recommender.json by its sources: a posted Facebook like equal to its
     * title (a perfect match) or among its similar names, and a posted favourite artist among its
     * similar ids. The score is the share of the best artist's source count.
     */
    private static Resp recommendations(JsonObject posted) throws IOException {
        List<String> likes = new ArrayList<>();
        if (posted.has("facebook_likes")) {
            posted.getAsJsonArray("facebook_likes").forEach(l -> likes.add(l.getAsJsonObject().get("name").getAsString()));
        }
        List<Integer> favorites = new ArrayList<>();
        if (posted.has("favorites")) {
            posted.getAsJsonArray("favorites").forEach(f -> favorites.add(f.getAsJsonObject().get("id").getAsInt()));
        }
        JsonArray artists = load("services/recommender.json").getAsJsonArray("artists");
        Map<Integer, String> titles = new LinkedHashMap<>();
        artists.forEach(a -> titles.put(a.getAsJsonObject().get("id").getAsInt(), a.getAsJsonObject().get("title").getAsString()));
        List<JsonObject> found = new ArrayList<>();
        int best = 1;
        for (JsonElement e : artists) {
            JsonObject a = e.getAsJsonObject();
            JsonArray from = new JsonArray();
            boolean perfect = false;
            for (String like : likes) {
                boolean same = like.equalsIgnoreCase(a.get("title").getAsString());
                boolean similar = false;
                for (JsonElement s : a.getAsJsonArray("similar")) {
                    similar |= s.getAsString().equalsIgnoreCase(like);
                }
                if (same || similar) {
                    perfect |= same;
                    JsonObject source = new JsonObject();
                    source.addProperty("title", like);
                    source.addProperty("origin", "facebook");
                    from.add(source);
                }
            }
            for (JsonElement s : a.getAsJsonArray("similar_ids")) {
                if (favorites.contains(s.getAsInt())) {
                    JsonObject source = new JsonObject();
                    source.addProperty("title", titles.getOrDefault(s.getAsInt(), ""));
                    source.addProperty("origin", "favorites");
                    source.addProperty("id", s.getAsInt());
                    source.addProperty("type", 2);
                    from.add(source);
                }
            }
            if (from.size() > 0) {
                JsonObject rec = new JsonObject();
                rec.add("id", a.get("id"));
                rec.addProperty("type", 2);
                rec.add("title", a.get("title"));
                rec.addProperty("perfect_match", perfect);
                rec.add("from", from);
                found.add(rec);
                best = Math.max(best, from.size());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject rec : found) {
            rec.addProperty("score", Math.round(100.0 * rec.getAsJsonArray("from").size() / best) / 100.0);
        }
        found.sort((x, y) -> Double.compare(y.get("score").getAsDouble(), x.get("score").getAsDouble()));
        found.forEach(out::add);
        JsonObject result = new JsonObject();
        result.add("recommendations", out);
        return json(result);
    }

    /** friends: the user's friends that have a location, keyed by upid; location: POST/PUT sets it, DELETE drops it. */
    private static Resp friendFinder(Req r, String userKey, String what) throws IOException {
        synchronized (users) {
            JsonObject user = userKey.matches("\\d+") ? users.get(Integer.parseInt(userKey)) : null;
            if (user == null) {
                return json(404, Map.of("error", "unknown user " + userKey));
            }
            if (what.equals("friends")) {
                JsonObject out = new JsonObject();
                for (JsonElement id : user.getAsJsonArray("friends")) {
                    JsonObject friend = users.get(id.getAsInt());
                    JsonElement location = friend == null ? null : friend.get("location");
                    if (location != null && location.isJsonObject()) {
                        JsonObject f = location.getAsJsonObject().deepCopy();
                        f.addProperty("name", str(friend, "name", null));
                        f.addProperty("picture", str(friend, "picture", null));
                        out.add(friend.get("upid").getAsString(), f);
                    }
                }
                return json(out);
            }
            if ("DELETE".equals(r.method) || "1".equals(r.param("delete"))) {
                user.add("location", null);
                return json(Map.of("status", "deleted"));
            }
            if ("POST".equals(r.method) || "PUT".equals(r.method)) {
                Map<String, String> values = new LinkedHashMap<>(r.params);
                String body = new String(r.body, StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) {
                    JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(en -> values.put(en.getKey(), en.getValue().getAsString()));
                }
                String lat = values.containsKey("latitude") ? values.get("latitude") : values.get("lat");
                String lng = values.containsKey("longitude") ? values.get("longitude") : values.containsKey("lng") ? values.get("lng") : values.get("lon");
                if (lat == null || lng == null) {
                    return json(400, Map.of("error", "latitude and longitude are needed"));
                }
                JsonObject location = new JsonObject();
                location.addProperty("latitude", Double.parseDouble(lat));
                location.addProperty("longitude", Double.parseDouble(lng));
                location.addProperty("last_location_update", now("yyyy-MM-dd'T'HH:mm:ss"));
                user.add("location", location);
                return json(location);
            }
            JsonElement location = user.get("location");
            return location == null || location.isJsonNull() ? json(404, new JsonObject()) : json(location);
        }
    }

    /** GET: every rating; POST add/: data={"artists":[{"object_id","rating"}],...}, one vote per user (Authorization "user:signature"). */
    private static Resp ratings(Req r, boolean add) throws IOException {
        String auth = r.header("Authorization");
        String voter = auth == null ? "" : auth.replaceAll(":.*", "");
        if (add) {
            if (!"POST".equals(r.method) || r.param("data") == null) {
                return json(400, Map.of("error", "data is needed"));
            }
            for (Map.Entry<String, JsonElement> type : JsonParser.parseString(r.param("data")).getAsJsonObject().entrySet()) {
                for (JsonElement e : type.getValue().getAsJsonArray()) {
                    JsonObject vote = e.getAsJsonObject();
                    votes.computeIfAbsent(type.getKey(), k -> new ConcurrentHashMap<>())
                            .computeIfAbsent(vote.get("object_id").getAsInt(), k -> new ConcurrentHashMap<>())
                            .put(voter, vote.get("rating").getAsInt());
                }
            }
        }
        JsonObject base = load("services/ratings.json");
        Set<String> types = new LinkedHashSet<>(base.keySet());
        types.addAll(votes.keySet());
        JsonObject out = new JsonObject();
        for (String type : types) {
            Map<Integer, double[]> sums = new LinkedHashMap<>();
            if (base.has(type)) {
                for (JsonElement e : base.getAsJsonArray(type)) {
                    JsonObject o = e.getAsJsonObject();
                    int count = o.get("count").getAsInt();
                    sums.put(o.get("object_id").getAsInt(), new double[] {o.get("average").getAsDouble() * count, count});
                }
            }
            votes.getOrDefault(type, Collections.emptyMap()).forEach((id, byVoter) -> {
                double[] s = sums.computeIfAbsent(id, k -> new double[2]);
                byVoter.values().forEach(v -> {
                    s[0] += v;
                    s[1] += 1;
                });
            });
            JsonArray list = new JsonArray();
            sums.forEach((id, s) -> {
                JsonObject o = new JsonObject();
                o.addProperty("object_id", id);
                o.addProperty("average", s[1] == 0 ? 0 : Math.round(s[0] / s[1] * 100) / 100.0);
                o.addProperty("count", (int) s[1]);
                list.add(o);
            });
            out.add(type, list);
        }
        return json(out);
    }

    // ---------------------------------------------------------------- push.example

    private static Resp push(Req r) {
        Matcher m = match("/alerts/android/(register|unregister)\\.php", r.path);
        if (m == null) {
            return notFound(r);
        }
        String id = null;
        for (String name : new String[] {"regId", "registration_id", "reg_id", "token", "device_token"}) {
            if (id == null) {
                id = r.param(name);
            }
        }
        if (id == null || id.isEmpty()) {
            return json(400, Map.of("success", false, "error", "no registration id"));
        }
        if (m.group(1).equals("register")) {
            PUSH_REGISTRATIONS.put(id, new LinkedHashMap<>(r.params));
        } else {
            PUSH_REGISTRATIONS.remove(id);
        }
        return json(Map.of("success", true, "registered", PUSH_REGISTRATIONS.containsKey(id), "registrations", PUSH_REGISTRATIONS.size()));
    }

    // ---------------------------------------------------------------- streaming SDK: api / connect.garlemex.com

    private static Resp garlemex(Req r) throws IOException {
        JsonObject db = load("streaming/garlemex.json");
        String token = r.param("access_token");
        boolean signedIn = token != null && garlemexTokens.containsKey(token);
        String p = r.path.replaceAll("/+$", "");
        Matcher m;
        if (p.equals("/log/listen")) {
            Map<String, String> log = new LinkedHashMap<>(r.params);
            LISTENS.add(log);
            return text(200, "application/json", "true");
        }
        if (p.equals("/user/me")) {
            if (!signedIn) {
                return json(Map.of("error", Map.of("type", "OAuthException", "message", "An active access token must be used", "code", 200)));
            }
            return json(byId(db, "users", garlemexTokens.get(token)));
        }
        if ((m = match("/track/(\\d+)", p)) != null) {
            JsonObject track = byId(db, "tracks", m.group(1));
            return track == null ? garlemexMissing() : json(garlemexTrack(db, track, signedIn));
        }
        if ((m = match("/album/(\\d+)", p)) != null) {
            JsonObject album = byId(db, "albums", m.group(1));
            if (album == null) {
                return garlemexMissing();
            }
            JsonObject out = album.deepCopy();
            out.add("artist", garlemexArtist(byId(db, "artists", album.get("artist").getAsString())));
            JsonObject tracks = new JsonObject();
            tracks.add("data", garlemexTracks(db, album.getAsJsonArray("tracks"), signedIn));
            out.add("tracks", tracks);
            return json(out);
        }
        if ((m = match("/(playlist|radio)/(\\d+)/tracks", p)) != null) {
            JsonObject list = byId(db, m.group(1) + "s", m.group(2));
            return list == null ? garlemexMissing() : json(dataOf(garlemexTracks(db, list.getAsJsonArray("tracks"), signedIn)));
        }
        if ((m = match("/artist/(\\d+)(?:/(top|radio))?", p)) != null) {
            JsonObject artist = byId(db, "artists", m.group(1));
            if (artist == null) {
                return garlemexMissing();
            }
            return m.group(2) == null ? json(garlemexArtist(artist))
                    : json(dataOf(garlemexTracks(db, artist.getAsJsonArray(m.group(2)), signedIn)));
        }
        return garlemexMissing();
    }

    private static Resp garlemexMissing() {
        return json(Map.of("error", Map.of("type", "DataException", "message", "no data", "code", 800)));
    }

    private static JsonObject dataOf(JsonArray list) {
        JsonObject out = new JsonObject();
        out.add("data", list);
        out.addProperty("total", list.size());
        return out;
    }

    private static JsonArray garlemexTracks(JsonObject db, JsonArray ids, boolean signedIn) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject track = byId(db, "tracks", id.getAsString());
            if (track != null) {
                out.add(garlemexTrack(db, track, signedIn));
            }
        }
        return out;
    }

    private static JsonObject garlemexTrack(JsonObject db, JsonObject track, boolean signedIn) {
        String id = track.get("id").getAsString();
        JsonObject out = new JsonObject();
        out.add("id", track.get("id"));
        out.add("title", track.get("title"));
        out.addProperty("link", "https://www.garlemex.com/track/" + id);
        out.add("duration", track.get("duration"));
        out.addProperty("preview", "https://api.garlemex.com/media/preview-" + id + ".wav");
        // A full stream only for a signed-in listener, as the SDK's API gives it.
        out.addProperty("stream", signedIn ? "https://api.garlemex.com/media/stream-" + id + ".wav" : "false");
        out.add("artist", garlemexArtist(byId(db, "artists", track.get("artist").getAsString())));
        JsonObject album = byId(db, "albums", track.get("album").getAsString());
        JsonObject a = new JsonObject();
        a.add("id", album.get("id"));
        a.add("title", album.get("title"));
        a.add("cover", album.get("cover"));
        out.add("album", a);
        return out;
    }

    private static JsonObject garlemexArtist(JsonObject artist) {
        JsonObject out = new JsonObject();
        out.add("id", artist.get("id"));
        out.add("name", artist.get("name"));
        out.add("picture", artist.get("picture"));
        out.addProperty("radio", true);
        return out;
    }

    /** Sign-in: answers the dialog's page with the redirect that carries a new token of the first user. */
    private static Resp garlemexConnect(Req r) throws IOException {
        if (!r.path.startsWith("/oauth/auth.php")) {
            return notFound(r);
        }
        String redirect = r.param("redirect_uri");
        if (redirect == null || r.param("app_id") == null) {
            return text(400, "text/plain", "app_id and redirect_uri are needed");
        }
        JsonObject user = load("streaming/garlemex.json").getAsJsonArray("users").get(0).getAsJsonObject();
        String token = "gx" + Long.toHexString(RANDOM.nextLong());
        garlemexTokens.put(token, user.get("id").getAsString());
        return new Resp(302, null, null).header("Location", redirect + "#access_token=" + token + "&expires=3600");
    }

    // ---------------------------------------------------------------- Spotify: accounts and web API

    private static Resp spotifyAccounts(Req r) throws IOException {
        // The authorize page: the user is taken as agreeing; back to the redirect with a code.
        if (r.path.equals("/authorize") && r.param("redirect_uri") != null) {
            // The state parameter is not passed back in this stub, unlike Spotify's authorize
            // endpoint, which adds the state it was given to the redirect beside the code.
            return new Resp(302, null, null).header("Location", r.param("redirect_uri")
                    + "?code=code" + Long.toHexString(RANDOM.nextLong()));
        }
        if (!r.path.equals("/api/token") || !"POST".equals(r.method)) {
            return notFound(r);
        }
        String auth = r.header("Authorization");
        // Only the scheme is checked here, so any Basic credentials pass in this stub, unlike
        // Spotify's token endpoint, which refuses a client id and secret it does not know with
        // invalid_client.
        if (auth == null || !auth.startsWith("Basic ")) {
            return json(400, Map.of("error", "invalid_client"));
        }
        return spotifyToken(r.param("grant_type"), r);
    }

    /** Issues an access token: client_credentials (no user), authorization_code (the first user, or "user:<id>"), refresh_token. */
    private static Resp spotifyToken(String grant, Req r) throws IOException {
        String userId;
        if ("client_credentials".equals(grant)) {
            userId = "";
        } else if ("authorization_code".equals(grant) && r.param("code") != null) {
            // Any code is accepted in this stub, even one never issued or already used, and
            // redirect_uri is not compared. Spotify accepts a code only once, and only with the
            // redirect_uri it was issued for.
            String code = r.param("code");
            userId = code.startsWith("user:") ? code.substring(5)
                    : load("streaming/spotify.json").getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString();
        } else if ("refresh_token".equals(grant) && spotifyRefresh.containsKey(String.valueOf(r.param("refresh_token")))) {
            userId = spotifyRefresh.get(r.param("refresh_token"));
        } else {
            return json(400, Map.of("error", "invalid_grant"));
        }
        String token = "sp" + Long.toHexString(RANDOM.nextLong());
        spotifyTokens.put(token, userId);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "Bearer");
        // The token is said to last an hour, but spotifyTokens keeps it until reset(), so in this
        // stub it never expires. Spotify's access tokens stop working once expires_in has passed.
        out.addProperty("expires_in", 3600);
        if ("authorization_code".equals(grant)) {
            String refresh = "sr" + Long.toHexString(RANDOM.nextLong());
            spotifyRefresh.put(refresh, userId);
            out.addProperty("refresh_token", refresh);
            out.addProperty("scope", "user-read-private streaming user-top-read");
        }
        return json(out);
    }

    private static Resp spotify(Req r) throws IOException {
        String auth = r.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null || !spotifyTokens.containsKey(token)) {
            return json(401, Map.of("error", Map.of("status", 401, "message", "Invalid access token")));
        }
        String userId = spotifyTokens.get(token);
        JsonObject db = load("streaming/spotify.json");
        int limit = r.param("limit") == null ? 20 : Integer.parseInt(r.param("limit"));
        String p = r.path.replaceAll("/+$", "");
        Matcher m;
        if (p.startsWith("/v1/me")) {
            JsonObject user = userId.isEmpty() ? null : byId(db, "users", userId);
            if (user == null) {
                return json(401, Map.of("error", Map.of("status", 401, "message", "This request needs a user token")));
            }
            if (p.equals("/v1/me")) {
                JsonObject out = user.deepCopy();
                out.remove("top_artists");
                out.addProperty("type", "user");
                return json(out);
            }
            if ((m = match("/v1/me/top/(artists|tracks)", p)) != null) {
                JsonArray items = new JsonArray();
                if (m.group(1).equals("artists")) {
                    user.getAsJsonArray("top_artists").forEach(id -> items.add(spotifyArtist(byId(db, "artists", id.getAsString()))));
                } else {
                    // Top tracks here are the top lists of the user's top artists, taken in order.
                    // They are not ranked by the user's own listening, as Spotify's top tracks
                    // are.
                    user.getAsJsonArray("top_artists").forEach(id -> byId(db, "artists", id.getAsString()).getAsJsonArray("top")
                            .forEach(t -> items.add(spotifyTrack(db, byId(db, "tracks", t.getAsString()), true))));
                }
                while (items.size() > limit) {
                    items.remove(items.size() - 1);
                }
                JsonObject out = new JsonObject();
                out.add("items", items);
                // total here is the count left after the limit cut, and offset is ignored. In
                // Spotify's paging objects, total counts every item available, not only those in
                // the page.
                out.addProperty("total", items.size());
                return json(out);
            }
        }
        if ((m = match("/v1/tracks/([^/]+)", p)) != null && byId(db, "tracks", m.group(1)) != null) {
            return json(spotifyTrack(db, byId(db, "tracks", m.group(1)), true));
        }
        if ((m = match("/v1/albums/([^/]+)", p)) != null && byId(db, "albums", m.group(1)) != null) {
            JsonObject album = byId(db, "albums", m.group(1));
            JsonObject out = spotifyAlbum(db, album);
            JsonArray items = new JsonArray();
            album.getAsJsonArray("tracks").forEach(t -> items.add(spotifyTrack(db, byId(db, "tracks", t.getAsString()), false)));
            JsonObject tracks = new JsonObject();
            tracks.add("items", items);
            tracks.addProperty("total", items.size());
            out.add("tracks", tracks);
            return json(out);
        }
        if ((m = match("/v1/artists/([^/]+)(/top-tracks)?", p)) != null && byId(db, "artists", m.group(1)) != null) {
            JsonObject artist = byId(db, "artists", m.group(1));
            if (m.group(2) == null) {
                return json(spotifyArtist(artist));
            }
            JsonArray tracks = new JsonArray();
            artist.getAsJsonArray("top").forEach(t -> tracks.add(spotifyTrack(db, byId(db, "tracks", t.getAsString()), true)));
            JsonObject out = new JsonObject();
            out.add("tracks", tracks);
            return json(out);
        }
        if ((m = match("/v1/(?:users/[^/]+/)?playlists/([^/]+)(/tracks)?", p)) != null && byId(db, "playlists", m.group(1)) != null) {
            JsonObject playlist = byId(db, "playlists", m.group(1));
            JsonArray items = new JsonArray();
            playlist.getAsJsonArray("tracks").forEach(t -> {
                JsonObject item = new JsonObject();
                item.add("track", spotifyTrack(db, byId(db, "tracks", t.getAsString()), true));
                items.add(item);
            });
            JsonObject tracks = new JsonObject();
            tracks.add("items", items);
            tracks.addProperty("total", items.size());
            if (m.group(2) != null) {
                return json(tracks);
            }
            JsonObject out = new JsonObject();
            out.add("id", playlist.get("id"));
            out.add("name", playlist.get("name"));
            out.addProperty("type", "playlist");
            out.add("tracks", tracks);
            return json(out);
        }
        return json(404, Map.of("error", Map.of("status", 404, "message", "Non existing id")));
    }

    private static JsonObject spotifyArtist(JsonObject artist) {
        JsonObject out = new JsonObject();
        out.add("id", artist.get("id"));
        out.add("name", artist.get("name"));
        out.addProperty("type", "artist");
        out.addProperty("uri", "spotify:artist:" + artist.get("id").getAsString());
        return out;
    }

    private static JsonObject spotifyAlbum(JsonObject db, JsonObject album) {
        String id = album.get("id").getAsString();
        JsonObject out = new JsonObject();
        out.add("id", album.get("id"));
        out.add("name", album.get("name"));
        out.addProperty("type", "album");
        JsonArray images = new JsonArray();
        // Only two image sizes are listed in this stub, where Spotify's album objects usually list
        // three, including a middle size of 300.
        for (int size : new int[] {640, 64}) {
            JsonObject image = new JsonObject();
            image.addProperty("url", "https://api.spotify.com/media/album-" + id + "-" + size + ".png");
            image.addProperty("width", size);
            image.addProperty("height", size);
            images.add(image);
        }
        out.add("images", images);
        JsonArray artists = new JsonArray();
        artists.add(spotifyArtist(byId(db, "artists", album.get("artist").getAsString())));
        out.add("artists", artists);
        return out;
    }

    private static JsonObject spotifyTrack(JsonObject db, JsonObject track, boolean withAlbum) {
        String id = track.get("id").getAsString();
        JsonObject out = new JsonObject();
        out.add("id", track.get("id"));
        out.add("name", track.get("name"));
        out.addProperty("type", "track");
        out.add("duration_ms", track.get("duration_ms"));
        out.addProperty("uri", "spotify:track:" + id);
        // The preview here is a generated WAV served under /media/ on api.spotify.com, whereas
        // Spotify's preview_url points to an MP3 clip on its own content servers.
        out.addProperty("preview_url", "https://api.spotify.com/media/preview-" + id + ".wav");
        JsonObject urls = new JsonObject();
        urls.addProperty("spotify", "https://open.spotify.com/track/" + id);
        out.add("external_urls", urls);
        JsonArray artists = new JsonArray();
        artists.add(spotifyArtist(byId(db, "artists", track.get("artist").getAsString())));
        out.add("artists", artists);
        if (withAlbum) {
            out.add("album", spotifyAlbum(db, byId(db, "albums", track.get("album").getAsString())));
        }
        return out;
    }

    // ---------------------------------------------------------------- Apple Music

    private static Resp appleMusic(Req r) throws IOException {
        String auth = r.header("Authorization");
        // Any Bearer value passes in this stub. Apple Music checks the developer token and answers
        // 401 for one it cannot verify.
        if (auth == null || !auth.startsWith("Bearer ")) {
            return json(401, Map.of("errors", List.of(Map.of("status", "401", "title", "Unauthorized"))));
        }
        JsonObject db = load("streaming/applemusic.json");
        Matcher m;
        if ((m = match("/v1/catalog/([a-z]{2})/search", r.path)) != null) {
            // The types parameter is ignored here and only songs are searched. Apple Music
            // requires types and searches each resource type it names.
            String term = String.valueOf(r.param("term")).replace('+', ' ').toLowerCase(Locale.ROOT);
            int limit = r.param("limit") == null ? 5 : Integer.parseInt(r.param("limit"));
            JsonArray songs = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("songs")) {
                JsonObject s = e.getAsJsonObject();
                String all = (s.get("artistName").getAsString() + " " + s.get("name").getAsString()).toLowerCase(Locale.ROOT);
                if (all.contains(term) && songs.size() < limit) {
                    songs.add(appleSong(s));
                }
            }
            JsonObject results = new JsonObject();
            if (songs.size() > 0) {
                results.add("songs", dataOf(songs));
            }
            JsonObject out = new JsonObject();
            out.add("results", results);
            return json(out);
        }
        if ((m = match("/v1/catalog/([a-z]{2})/(songs|albums|playlists)/([^/]+)", r.path)) != null) {
            JsonObject item = byId(db, m.group(2), m.group(3));
            if (item == null) {
                return json(404, Map.of("errors", List.of(Map.of("status", "404", "title", "Resource Not Found"))));
            }
            JsonObject resource;
            if (m.group(2).equals("songs")) {
                resource = appleSong(item);
            } else {
                resource = new JsonObject();
                resource.add("id", item.get("id"));
                resource.addProperty("type", m.group(2));
                JsonObject attributes = new JsonObject();
                attributes.add("name", item.get("name"));
                attributes.addProperty("trackCount", item.getAsJsonArray("songs").size());
                resource.add("attributes", attributes);
                JsonArray songs = new JsonArray();
                item.getAsJsonArray("songs").forEach(id -> songs.add(appleSong(byId(db, "songs", id.getAsString()))));
                JsonObject relationships = new JsonObject();
                relationships.add("tracks", dataOf(songs));
                resource.add("relationships", relationships);
            }
            JsonArray list = new JsonArray();
            list.add(resource);
            JsonObject out = new JsonObject();
            out.add("data", list);
            return json(out);
        }
        return json(404, Map.of("errors", List.of(Map.of("status", "404", "title", "Resource Not Found"))));
    }

    private static JsonObject appleSong(JsonObject song) {
        String id = song.get("id").getAsString();
        JsonObject attributes = new JsonObject();
        attributes.add("name", song.get("name"));
        attributes.add("artistName", song.get("artistName"));
        attributes.add("albumName", song.get("albumName"));
        // Every song gets 30000 ms here, unlike Apple Music, whose durationInMillis is the song's
        // own length.
        attributes.addProperty("durationInMillis", 30000);
        JsonObject preview = new JsonObject();
        preview.addProperty("url", "https://api.music.apple.com/media/preview-" + id + ".wav");
        JsonArray previews = new JsonArray();
        previews.add(preview);
        attributes.add("previews", previews);
        JsonObject artwork = new JsonObject();
        artwork.addProperty("url", "https://api.music.apple.com/media/artwork-" + id + "-{w}x{h}.{f}");
        artwork.addProperty("width", 600);
        artwork.addProperty("height", 600);
        attributes.add("artwork", artwork);
        JsonObject out = new JsonObject();
        out.add("id", song.get("id"));
        out.addProperty("type", "songs");
        out.add("attributes", attributes);
        return out;
    }

    // ---------------------------------------------------------------- SoundCloud

    private static Resp soundcloud(Req r) throws IOException {
        // Only the presence of client_id is checked in this stub, so any value passes, whereas
        // SoundCloud refuses a client id it does not know.
        if (r.param("client_id") == null) {
            return json(401, Map.of("errors", List.of(Map.of("error_message", "401 - Unauthorized"))));
        }
        JsonObject db = load("streaming/soundcloud.json");
        Matcher m;
        if ((m = match("/tracks/(\\d+)/stream", r.path)) != null) {
            JsonObject track = byId(db, "tracks", m.group(1));
            // The audio is sent in the answer itself here, whereas SoundCloud's stream endpoint
            // answers with a redirect to the audio file.
            return track == null ? notFound(r) : new Resp(200, "audio/wav", wav(track.get("duration").getAsLong()));
        }
        if (!r.path.equals("/resolve.json") || r.param("url") == null) {
            return notFound(r);
        }
        // The matched resource is given in the body at once. SoundCloud's resolve endpoint instead
        // answers with a redirect to the API resource for the URL.
        String link = r.param("url").replaceFirst("^https?://(www\\.|m\\.)?soundcloud\\.com/", "").replaceAll("/+$", "");
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (link.equals(user.get("permalink").getAsString() + "/tracks")) {
                JsonArray tracks = new JsonArray();
                user.getAsJsonArray("tracks").forEach(id -> tracks.add(soundcloudTrack(db, byId(db, "tracks", id.getAsString()))));
                return json(tracks);
            }
            if (link.equals(user.get("permalink").getAsString())) {
                return json(soundcloudUser(user));
            }
        }
        for (JsonElement e : db.getAsJsonArray("sets")) {
            JsonObject set = e.getAsJsonObject();
            if (link.equals(set.get("permalink").getAsString())) {
                JsonObject out = new JsonObject();
                out.add("id", set.get("id"));
                out.add("title", set.get("title"));
                out.addProperty("kind", "playlist");
                out.addProperty("permalink_url", "https://soundcloud.com/" + link);
                out.add("user", soundcloudUser(byId(db, "users", set.get("user").getAsString())));
                JsonArray tracks = new JsonArray();
                set.getAsJsonArray("tracks").forEach(id -> tracks.add(soundcloudTrack(db, byId(db, "tracks", id.getAsString()))));
                out.add("tracks", tracks);
                return json(out);
            }
        }
        for (JsonElement e : db.getAsJsonArray("tracks")) {
            if (link.equals(e.getAsJsonObject().get("permalink").getAsString())) {
                return json(soundcloudTrack(db, e.getAsJsonObject()));
            }
        }
        return json(404, Map.of("errors", List.of(Map.of("error_message", "404 - Not Found"))));
    }

    private static JsonObject soundcloudUser(JsonObject user) {
        JsonObject out = new JsonObject();
        out.add("id", user.get("id"));
        out.addProperty("kind", "user");
        out.add("username", user.get("username"));
        out.addProperty("permalink_url", "https://soundcloud.com/" + user.get("permalink").getAsString());
        out.addProperty("avatar_url", "https://api.soundcloud.com/media/avatar-" + user.get("id").getAsString() + "-large.png");
        return out;
    }

    private static JsonObject soundcloudTrack(JsonObject db, JsonObject track) {
        String id = track.get("id").getAsString();
        JsonObject out = new JsonObject();
        out.add("id", track.get("id"));
        out.addProperty("kind", "track");
        out.add("title", track.get("title"));
        out.add("duration", track.get("duration"));
        out.addProperty("permalink_url", "https://soundcloud.com/" + track.get("permalink").getAsString());
        out.addProperty("stream_url", "https://api.soundcloud.com/tracks/" + id + "/stream");
        out.addProperty("artwork_url", "https://api.soundcloud.com/media/artwork-" + id + "-large.png");
        out.add("user", soundcloudUser(byId(db, "users", track.get("user").getAsString())));
        return out;
    }

    // ---------------------------------------------------------------- Qobuz

    private static Resp qobuz(Req r) throws IOException {
        Matcher m = match("/api\\.json/0\\.2/(album|playlist|track)/(get|getFileUrl)", r.path);
        if (m == null) {
            return notFound(r);
        }
        if (r.param("app_id") == null) {
            return json(400, Map.of("status", "error", "code", 400, "message", "Invalid or missing app_id parameter"));
        }
        JsonObject db = load("streaming/qobuz.json");
        String id = r.param(m.group(1) + "_id");
        JsonObject item = id == null ? null : byId(db, m.group(1) + "s", id);
        if (item == null) {
            return json(404, Map.of("status", "error", "code", 404, "message", "No result matching given argument"));
        }
        if (m.group(2).equals("getFileUrl")) {
            // Only the presence of request_ts and request_sig is checked in this stub, and no user
            // token is needed. Qobuz verifies the signature against the request and the timestamp.
            if (!m.group(1).equals("track") || r.param("request_ts") == null || r.param("request_sig") == null) {
                return json(400, Map.of("status", "error", "code", 400, "message", "Invalid Request Signature parameter (request_sig)"));
            }
            return json(Map.of("track_id", item.get("id").getAsLong(), "format_id", 5, "mime_type", "audio/wav",
                    "url", "http://www.qobuz.com/media/track-" + id + ".wav"));
        }
        if (m.group(1).equals("track")) {
            return json(qobuzTrack(db, item));
        }
        JsonObject out = new JsonObject();
        out.add("id", item.get("id"));
        out.add(m.group(1).equals("album") ? "title" : "name", item.has("title") ? item.get("title") : item.get("name"));
        if (m.group(1).equals("album")) {
            out.add("image", qobuzImage(id));
        }
        JsonArray items = new JsonArray();
        item.getAsJsonArray("tracks").forEach(t -> items.add(qobuzTrack(db, byId(db, "tracks", t.getAsString()))));
        JsonObject tracks = new JsonObject();
        tracks.add("items", items);
        tracks.addProperty("total", items.size());
        out.add("tracks", tracks);
        return json(out);
    }

    private static JsonObject qobuzImage(String albumId) {
        JsonObject image = new JsonObject();
        for (String size : new String[] {"thumbnail", "small", "large"}) {
            image.addProperty(size, "http://www.qobuz.com/media/album-" + albumId + "-" + size + ".png");
        }
        return image;
    }

    private static JsonObject qobuzTrack(JsonObject db, JsonObject track) {
        JsonObject out = new JsonObject();
        out.add("id", track.get("id"));
        out.add("title", track.get("title"));
        out.add("duration", track.get("duration"));
        JsonObject performer = new JsonObject();
        performer.add("name", track.get("performer"));
        out.add("performer", performer);
        JsonObject album = byId(db, "albums", track.get("album").getAsString());
        JsonObject a = new JsonObject();
        a.add("id", album.get("id"));
        a.add("title", album.get("title"));
        a.add("image", qobuzImage(album.get("id").getAsString()));
        out.add("album", a);
        return out;
    }

    // ---------------------------------------------------------------- Facebook Graph API

    private static Resp facebook(Req r) {
        String p = r.path.replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("/{2,}", "/");
        Matcher m = match("/(\\d+)/picture", p);
        if (m != null) {
            // The picture is sent directly, always 100 x 100, and size parameters are ignored. The
            // Graph API by default answers /picture with a redirect to an image of the asked size.
            return new Resp(200, "image/png", png(100, 100, m.group(1).hashCode()));
        }
        String token = r.param("access_token");
        if (token == null && r.header("Authorization") != null) {
            token = r.header("Authorization").replaceFirst("^(?i)(OAuth|Bearer) ", "");
        }
        JsonObject user = null;
        synchronized (users) {
            for (JsonObject u : users.values()) {
                if (token != null && token.equals(str(u, "facebook_token", null))) {
                    user = u;
                }
            }
            if (user == null) {
                return json(400, Map.of("error", Map.of("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
            }
            JsonObject out = new JsonObject();
            switch (p) {
                case "/me":
                    // The fields parameter is ignored, and email, locale and timezone are made up:
                    // the e-mail is built from the name, and the locale and timezone are fixed.
                    // The Graph API returns only id and name by default, and the account's own
                    // values when fields asks for them.
                    out.addProperty("id", str(user, "facebook_id", null));
                    out.addProperty("name", str(user, "name", null));
                    out.addProperty("email", str(user, "name", "").toLowerCase(Locale.ROOT).replace(' ', '.') + "@mail.example");
                    out.addProperty("locale", "en_US");
                    out.addProperty("timezone", 2);
                    return json(out);
                case "/me/friends": {
                    JsonArray friends = new JsonArray();
                    for (JsonElement id : user.getAsJsonArray("friends")) {
                        JsonObject f = users.get(id.getAsInt());
                        if (f != null) {
                            JsonObject o = new JsonObject();
                            o.addProperty("id", str(f, "facebook_id", null));
                            o.addProperty("name", str(f, "name", null));
                            friends.add(o);
                        }
                    }
                    out.add("data", friends);
                    out.add("paging", new JsonObject());
                    return json(out);
                }
                case "/me/music": {
                    JsonArray music = new JsonArray();
                    for (JsonElement like : user.getAsJsonArray("likes")) {
                        JsonObject o = new JsonObject();
                        o.add("name", like);
                        // The id is built from the hash of the liked name in this stub, not taken
                        // from the page that was liked, as the Graph API's music likes are.
                        o.addProperty("id", Integer.toString(Math.abs(like.getAsString().hashCode())));
                        music.add(o);
                    }
                    out.add("data", music);
                    out.add("paging", new JsonObject());
                    return json(out);
                }
                default:
                    return json(400, Map.of("error", Map.of("message", "Unsupported request " + p, "type", "GraphMethodException", "code", 100)));
            }
        }
    }

    /**
     * The sign-in dialog that the Facebook SDK's web login opens (m.facebook.com/vX.Y/dialog/oauth):
     * no page is shown, the first user of users.json is taken as signing in and granting the asked
     * scope, and the answer is the redirect to redirect_uri with the user's token and a
     * signed_request naming the user (signed with the app id: the stand-in has no app secret).
     */
    private static Resp facebookDialog(Req r) throws Exception {
        // response_type is ignored, so the token always comes in the fragment. Facebook's dialog
        // gives a code in the query instead when response_type=code is asked for.
        if (match("/v\\d+\\.\\d+/dialog/oauth", r.path) == null || r.param("redirect_uri") == null) {
            return notFound(r);
        }
        JsonObject user;
        synchronized (users) {
            user = users.values().iterator().next();
        }
        // Standard Base64 is used here, so + and / can appear in both parts. Facebook's
        // signed_request uses the URL-safe Base64 alphabet without padding.
        String payload = Base64.getEncoder().withoutPadding().encodeToString(GSON.toJson(Map.of(
                "algorithm", "HMAC-SHA256", "issued_at", System.currentTimeMillis() / 1000,
                "user_id", str(user, "facebook_id", null))).getBytes(StandardCharsets.UTF_8));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(String.valueOf(r.param("client_id")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        String fragment = "access_token=" + enc(str(user, "facebook_token", null)) + "&expires_in=5184000"
                + "&signed_request=" + enc(signature + "." + payload)
                + "&granted_scopes=" + enc(r.param("scope") == null ? "" : r.param("scope"))
                + "&state=" + enc(r.param("state") == null ? "" : r.param("state"));
        return new Resp(302, null, null).header("Location", r.param("redirect_uri") + "#" + fragment);
    }

    private static String enc(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- media made on request

    private static Resp media(Req r) throws IOException {
        String name = r.path.substring("/media/".length());
        if (name.matches(".*\\.(wav|mp3|m4a|aac)")) {
            return new Resp(200, "audio/wav", wav(mediaMillis(r.host, name)));
        }
        if (name.matches(".*\\.(png|jpg|jpeg)")) {
            // A size in the name ("...-300x300.png") is kept, up to 640; otherwise 100 x 100.
            Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
            boolean sized = size.find();
            int w = sized ? Math.min(Integer.parseInt(size.group(1)), 640) : 100;
            int h = sized ? Math.min(Integer.parseInt(size.group(2)), 640) : 100;
            return new Resp(200, "image/png", png(Math.max(w, 1), Math.max(h, 1), name.hashCode()));
        }
        return notFound(r);
    }

    /**
     * How long a track's audio lasts, in ms: a streaming service's preview ("preview-<id>") 30
     * seconds; a full stream ("stream-<id>" of the streaming SDK, "track-<id>" of Qobuz) its track's
     * duration in the catalogue; anything else one second.
     */
    private static long mediaMillis(String host, String name) throws IOException {
        Matcher m = Pattern.compile("(preview|stream|track)-(\\d+)\\.\\w+").matcher(name);
        if (!m.matches()) {
            return 1000;
        }
        if (m.group(1).equals("preview")) {
            return 30000;
        }
        String catalogue = host.equals("api.garlemex.com") ? "streaming/garlemex.json" : host.equals("www.qobuz.com") ? "streaming/qobuz.json" : null;
        JsonObject track = catalogue == null ? null : byId(load(catalogue), "tracks", m.group(2));
        return track == null ? 1000 : track.get("duration").getAsLong() * 1000;
    }

    /** Silence of the given length, 16 kHz 8-bit mono: 128 kbit/s, the rate at which the streaming SDK's stand-in reckons a stream's length. */
    private static byte[] wav(long millis) {
        int n = (int) (millis * 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 16000, 4);
        le(out, 16000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        byte[] silence = new byte[n];
        java.util.Arrays.fill(silence, (byte) 0x80);
        out.writeBytes(silence);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /** A plain PNG of one colour picked from the seed. */
    private static byte[] png(int width, int height, int seed) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(seed >> 16);
                raw.write(seed >> 8);
                raw.write(seed);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        be(header, width);
        be(header, height);
        header.writeBytes(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        be(out, content.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(content);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        be(out, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int value) {
        for (int i = 3; i >= 0; i--) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject load(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject byId(JsonObject db, String list, String id) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A field as text; a field that is an object of texts by language index gives that language's (or the first). */
    private static String str(JsonObject o, String name, String lang) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) {
            return lang == null || lang.matches("\\d+") ? "" : lang;
        }
        if (e.isJsonObject()) {
            JsonObject byLang = e.getAsJsonObject();
            e = lang != null && byLang.has(lang) ? byLang.get(lang) : byLang.entrySet().iterator().next().getValue();
        }
        return e.getAsString();
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + esc(value) + "\"";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String utf8(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return parts;
        }
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
