// Stand-in for the venue's backend server, which can't be had here: its API (the app's api_endpoint and
// api_endpoint_stage calls), the skriptyphp/*.php login and presence scripts, the account scripts under the
// login's "cesta" (over TLS), the image, media and offline files whose URLs it hands out, and the PubNub
// service the player subscribes to (its requests come here through http.proxyHost/http.proxyPort).
// Every answer is computed from the in-memory state below, seeded from stubs/backend/seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {

    // ---------------------------------------------------------------- state (public: tests read and seed it)

    public static class Song { public String id, title, artist, album, genre, radio, duration, explicit; }
    public static class Artist { public String id, name, country; }
    public static class Album { public String id, name, artist; }
    /** A queue row: song id, the adder's device id ("0" = the venue) and "544" when paid for. */
    public static class Entry {
        public String id, vlozil, placeno;
        public Entry(String id, String vlozil, String placeno) { this.id = id; this.vlozil = vlozil; this.placeno = placeno; }
    }
    /** A song waiting for the admin's approval, with the device that asked for it. */
    public static class Waiting {
        public String id, kdo;
        public Waiting(String id, String kdo) { this.id = id; this.kdo = kdo; }
    }
    public static class Playlist { public String id, name, section, typ = "1", owner = ""; public List<String> songs = new ArrayList<>(); }
    /** One of a day's three sections: its radios, the genres guests may add, and the flags "1"/"0". */
    public static class Sekce { public List<String> radios = new ArrayList<>(), genres = new ArrayList<>(); public String exp = "1", vkladani = "1", cp = "0"; }
    /** A day of the genre timer (0 = Monday): the day runs from 7:00; end1/end2 ("HH:MM", "77:00" = 7:00 next day) split it. */
    public static class Day { public String end1 = "18:00", end2 = "23:00"; public Sekce[] sekce = {new Sekce(), new Sekce(), new Sekce()}; }
    public static class Device { public int coins; public List<String> favs = new ArrayList<>(); public String lat, lng, token; }
    public static class Venue {
        public String mail, name, password, klic, tel, web, address, lat, lng, zeme, typ, wifipass;
        public String djmod = "0", radioSong, operace = "0";
        public int days, adson, songreqon, notrepeat;
        /** Counts the player's requests (PubNub polls, showFP): it changes while a player is connected. */
        public long presence;
        public boolean card;
        public JSONObject promo;
        public List<String> wifi = new ArrayList<>(), played = new ArrayList<>(), bugs = new ArrayList<>(),
                songRequests = new ArrayList<>(), badSongs = new ArrayList<>(), passwordResets = new ArrayList<>();
        public List<Entry> queue = new ArrayList<>();
        public List<Waiting> waiting = new ArrayList<>();
        public Set<String> tokens = new HashSet<>(), white = new LinkedHashSet<>(), banSongs = new LinkedHashSet<>(),
                banArtists = new LinkedHashSet<>(), banCountries = new LinkedHashSet<>();
        public Day[] timer = new Day[7];
    }

    public final Map<String, Song> songs = new LinkedHashMap<>();
    public final Map<String, Artist> artists = new LinkedHashMap<>();
    public final Map<String, Album> albums = new LinkedHashMap<>();
    public final Map<String, String> radios = new LinkedHashMap<>(), genres = new LinkedHashMap<>(), sections = new LinkedHashMap<>();
    /** Venues by lower-case mail (the mail is also the venue's PubNub channel). */
    public final Map<String, Venue> venues = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Playlist> playlists = new LinkedHashMap<>();
    /** Plays and adds per song id: the top songs. */
    public final Map<String, Integer> top = new HashMap<>();
    public final List<Playlist> inspirations = new ArrayList<>(), offline = new ArrayList<>();
    public JSONObject programy = new JSONObject();
    /** Every API call and script answered, with its parameters, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public String minVerze = "0";
    /** The time that picks the timer's section for guests' adds and showFP (tests may fix it). */
    public Clock clock = Clock.systemDefaultZone();

    private final File seedFile;
    private HttpServer http;
    private HttpsServer https;
    private int port, tlsPort = -1;

    public StubBackend() { this(new File(System.getProperty("backend.seed", "stubs/backend/seed.json"))); }

    public StubBackend(File seedFile) {
        this.seedFile = seedFile;
        reset();
    }

    // ---------------------------------------------------------------- start, stop, addresses

    /** Starts on 127.0.0.1 (port 0 = a free port), plus a TLS port when a key store is given; returns the port. */
    public int start(int wantedPort) throws IOException {
        IOException[] failed = new IOException[1];
        // started from a daemon thread, so the servers' dispatcher threads are daemons too
        Thread t = new Thread(() -> {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 50);
                http.createContext("/", this::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> { Thread d = new Thread(r, "backend"); d.setDaemon(true); return d; }));
                http.start();
                port = http.getAddress().getPort();
                String ks = System.getProperty("backend.keystore", System.getProperty("javax.net.ssl.trustStore"));
                if (ks != null && new File(ks).exists()) {
                    char[] pass = System.getProperty("backend.keystorePassword", System.getProperty("javax.net.ssl.trustStorePassword", "barbox")).toCharArray();
                    KeyStore store = KeyStore.getInstance("PKCS12");
                    try (InputStream in = new FileInputStream(ks)) { store.load(in, pass); }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(store, pass);
                    SSLContext ssl = SSLContext.getInstance("TLS");
                    ssl.init(kmf.getKeyManagers(), null, null);
                    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    https.createContext("/", this::handle);
                    https.setExecutor(http.getExecutor());
                    https.start();
                    tlsPort = https.getAddress().getPort();
                } else {
                    System.err.println("backend: no key store (javax.net.ssl.trustStore), so no TLS port for the account scripts");
                }
            } catch (Exception e) {
                failed[0] = e instanceof IOException ? (IOException) e : new IOException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { throw new IOException(e); }
        if (failed[0] != null) throw failed[0];
        return port;
    }

    /** Runs the stand-in alone: java backend.StubBackend [port] (with org.json on the class path). */
    public static void main(String[] args) throws Exception {
        StubBackend b = new StubBackend();
        b.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend: api " + b.apiUrl() + ", scripts " + b.skriptyUrl() + ", TLS port " + b.tlsPort());
        Thread.currentThread().join();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    public int port() { return port; }
    public int tlsPort() { return tlsPort; }
    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }
    /** The value for the preferences api_endpoint and api_endpoint_stage. */
    public String apiUrl() { return baseUrl() + "api/public/v1/"; }
    /** The value for the preference skripty_endpoint. */
    public String skriptyUrl() { return baseUrl() + "skriptyphp/"; }
    /** The login answer's "cesta": host:port/path/ of the account scripts, which the app calls with https://. */
    public String cesta() { return "127.0.0.1:" + tlsPort + "/ucet/"; }

    public synchronized Venue venue(String mail) { return mail == null ? null : venues.get(mail.trim().toLowerCase()); }
    public synchronized Device device(String id) { return devices.computeIfAbsent(id, k -> new Device()); }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        songs.clear(); artists.clear(); albums.clear(); radios.clear(); genres.clear(); sections.clear();
        venues.clear(); devices.clear(); playlists.clear(); top.clear(); inspirations.clear(); offline.clear(); calls.clear();
        try {
            JSONObject s = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            minVerze = s.optString("minVerze", "0");
            programy = s.getJSONObject("programy");
            for (JSONObject o : objects(s, "radios")) radios.put(o.getString("id"), o.getString("name"));
            for (JSONObject o : objects(s, "genres")) genres.put(o.getString("id"), o.getString("name"));
            for (JSONObject o : objects(s, "sections")) sections.put(o.getString("id"), o.getString("name"));
            for (JSONObject o : objects(s, "artists")) {
                Artist a = new Artist(); a.id = o.getString("id"); a.name = o.getString("name"); a.country = o.getString("country");
                artists.put(a.id, a);
            }
            for (JSONObject o : objects(s, "albums")) {
                Album a = new Album(); a.id = o.getString("id"); a.name = o.getString("name"); a.artist = o.getString("artist");
                albums.put(a.id, a);
            }
            for (JSONObject o : objects(s, "songs")) {
                Song x = new Song(); x.id = o.getString("id"); x.title = o.getString("title"); x.album = o.getString("album");
                x.artist = albums.get(x.album).artist; x.genre = o.getString("genre"); x.radio = o.getString("radio");
                x.duration = o.getString("duration"); x.explicit = o.getString("explicit");
                songs.put(x.id, x);
            }
            JSONObject t = s.getJSONObject("top");
            for (Iterator<String> it = t.keys(); it.hasNext(); ) { String k = it.next(); top.put(k, t.getInt(k)); }
            for (JSONObject o : objects(s, "inspirations")) inspirations.add(playlist(o));
            for (JSONObject o : objects(s, "offline")) offline.add(playlist(o));
            for (JSONObject o : objects(s, "playlists")) { Playlist p = playlist(o); playlists.put(p.id, p); }
            for (JSONObject o : objects(s, "devices")) { Device d = device(o.getString("id")); d.coins = o.getInt("coins"); d.favs = strings(o.getJSONArray("favs")); }
            for (JSONObject o : objects(s, "venues")) {
                Venue v = new Venue();
                v.mail = o.getString("mail"); v.name = o.getString("name"); v.password = o.getString("password"); v.klic = o.getString("klic");
                v.tel = o.getString("tel"); v.web = o.getString("web"); v.address = o.getString("address");
                v.lat = o.getString("lat"); v.lng = o.getString("lng"); v.zeme = o.getString("zeme"); v.typ = o.getString("typ");
                v.wifi = strings(o.getJSONArray("wifi")); v.wifipass = o.getString("wifipass");
                v.days = o.getInt("days"); v.adson = o.getInt("adson"); v.songreqon = o.getInt("songreqon"); v.notrepeat = o.getInt("notrepeat");
                v.promo = o.optJSONObject("promo");
                for (JSONObject e : objects(o, "queue")) v.queue.add(new Entry(e.getString("id"), e.getString("vlozil"), e.getString("placeno")));
                for (int d = 0; d < 7; d++) {
                    Day day = v.timer[d] = new Day();
                    JSONArray ends = o.optJSONArray("ends");
                    if (ends != null) { day.end1 = ends.getString(0); day.end2 = ends.getString(1); }
                    for (int i = 0; i < 3; i++) {
                        JSONObject so = o.has("sekce") ? o.getJSONArray("sekce").getJSONObject(i) : null;
                        Sekce sk = day.sekce[i];
                        sk.radios = so != null ? strings(so.getJSONArray("radios")) : new ArrayList<>(radios.keySet());
                        sk.genres = so != null ? strings(so.getJSONArray("genres")) : new ArrayList<>(genres.keySet());
                        if (so != null) { sk.exp = so.getString("exp"); sk.vkladani = so.getString("vkladani"); sk.cp = so.getString("cp"); }
                    }
                }
                venues.put(v.mail.toLowerCase(), v);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend: cannot read the seed " + seedFile.getAbsolutePath(), e);
        }
    }

    private static List<JSONObject> objects(JSONObject o, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    private static Playlist playlist(JSONObject o) throws JSONException {
        Playlist p = new Playlist();
        p.id = o.optString("id", ""); p.name = o.getString("name"); p.section = o.optString("section", "0");
        p.typ = o.optString("typ", "1"); p.owner = o.optString("owner", "").toLowerCase(); p.songs = strings(o.getJSONArray("songs"));
        return p;
    }

    // ---------------------------------------------------------------- HTTP

    /** A request's parameters (query string, form body or multipart fields) and its uploaded file sizes. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Integer> files = new HashMap<>();
        String get(String k) { String v = p.get(k); return v == null ? "" : v; }
        int num(String k, int def) { try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return def; } }
    }

    /** An answer other than 200. */
    static class Status extends Exception {
        final int code;
        Status(int code, String message) { super(message); this.code = code; }
    }

    private void handle(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/subscribe/") || path.startsWith("/v2/") || path.startsWith("/time/")) {
                out = pubnub(path).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/media/")) {
                type = "audio/wav";
                out = wav();
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                out = png(path.hashCode());
            } else {
                Req q = new Req();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                String form = ex.getRequestHeaders().getFirst("Content-Type");
                if (form != null && form.startsWith("multipart/form-data")) parseMultipart(body, form.substring(form.indexOf("boundary=") + 9), q);
                else parseForm(new String(body, StandardCharsets.UTF_8), q);
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                JSONObject answer;
                calls.add(name + " " + q.p);
                synchronized (this) { answer = api(name, q); }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            code = s.code;
            out = ("{\"r\":" + JSONObject.quote(s.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"r\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (IOException gone) {
            // the client hung up (a PubNub long poll after unsubscribing)
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Req q) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            q.p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req q) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) q.files.put(name, value.length());
            else q.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** A one-colour 8x8 PNG, its colour taken from the path. */
    private static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) { raw.write(seed >> 16); raw.write(seed >> 8); raw.write(seed); }
        }
        Deflater z = new Deflater();
        z.setInput(raw.toByteArray());
        z.finish();
        byte[] buf = new byte[1024];
        byte[] idat = Arrays.copyOf(buf, z.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(int32(data.length));
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }

    /** Half a second of silence: 8 kHz, 8 bit, mono WAV. */
    private static byte[] wav() {
        int n = 4000;
        byte[] b = new byte[44 + n];
        byte[] head = ("RIFF....WAVEfmt ....").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, b, 0, head.length);
        le(b, 4, 36 + n); le(b, 16, 16); b[20] = 1; b[22] = 1; le(b, 24, 8000); le(b, 28, 8000); b[32] = 1; b[34] = 8;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        le(b, 40, n);
        Arrays.fill(b, 44, b.length, (byte) 128);
        return b;
    }

    private static void le(byte[] b, int at, int v) { b[at] = (byte) v; b[at + 1] = (byte) (v >> 8); b[at + 2] = (byte) (v >> 16); b[at + 3] = (byte) (v >> 24); }

    // ---------------------------------------------------------------- PubNub

    private static final long LONG_POLL_MS = 1000;
    private final Object pubLock = new Object();
    private long timeToken = System.currentTimeMillis() * 10000;
    /** Published messages per channel: {time token, JSON text}. */
    private final Map<String, List<Object[]>> channels = new HashMap<>();

    /** Publishes a message (a JSON string) to a venue's channel, as the real service would. */
    public void publish(String channel, String message) {
        synchronized (pubLock) {
            List<Object[]> l = channels.computeIfAbsent(channel, k -> new ArrayList<>());
            l.add(new Object[]{++timeToken, JSONObject.quote(message)});
            if (l.size() > 100) l.remove(0);
            pubLock.notifyAll();
        }
    }

    /** /subscribe/{key}/{channels}/{callback}/{timetoken}, /v2/presence/.../leave and /time/0. */
    private String pubnub(String path) throws InterruptedException {
        String[] s = path.split("/");
        if (!path.startsWith("/subscribe/") || s.length < 6) {
            synchronized (pubLock) { return path.startsWith("/time/") ? "[" + timeToken + "]" : "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\",\"action\":\"leave\"}"; }
        }
        // Only the channel list and the time token are read from the path; the subscribe key is
        // ignored here, whereas the PubNub service rejects a subscribe key it does not know.
        List<String> chans = Arrays.asList(s[3].split(","));
        long since = Long.parseLong(s[5]);
        seen(chans);
        synchronized (pubLock) {
            // A subscribe with nothing new is answered after about one second here, whereas the
            // PubNub service holds such a long poll open for minutes.
            long until = System.currentTimeMillis() + LONG_POLL_MS;
            while (true) {
                if (since == 0) return "[[],\"" + timeToken + "\"]";
                StringBuilder msgs = new StringBuilder(), from = new StringBuilder();
                long last = since;
                for (String c : chans) {
                    for (Object[] m : channels.getOrDefault(c, Collections.emptyList())) {
                        if ((Long) m[0] <= since) continue;
                        msgs.append(msgs.length() > 0 ? "," : "").append(m[1]);
                        from.append(from.length() > 0 ? "," : "").append(c);
                        last = Math.max(last, (Long) m[0]);
                    }
                }
                if (msgs.length() > 0) return "[[" + msgs + "],\"" + last + "\"," + JSONObject.quote(from.toString()) + "]";
                long wait = until - System.currentTimeMillis();
                if (wait <= 0) return "[[],\"" + Math.max(since, timeToken) + "\"]";
                pubLock.wait(wait);
            }
        }
    }

    private synchronized void seen(List<String> chans) {
        for (String c : chans) { Venue v = venue(c); if (v != null) v.presence++; }
    }

    // ---------------------------------------------------------------- answers

    private String img(String kind, String id) { return baseUrl() + "img/" + kind + "/" + id + ".png"; }

    /** A song with every field name the app's screens read. */
    private JSONObject song(String id) throws JSONException {
        Song s = songs.get(id);
        JSONObject o = new JSONObject().put("id", id);
        if (s == null) return o.put("title", "?").put("artist", "?").put("artist_id", "0").put("artistid", "0").put("album_id", "0")
                .put("albumid", "0").put("img", img("album", "0")).put("duration", "0").put("genre", "");
        Album al = albums.get(s.album);
        Artist ar = artists.get(s.artist);
        return o.put("title", s.title).put("artist", ar.name).put("artist_id", ar.id).put("artistid", ar.id)
                .put("album_id", al.id).put("albumid", al.id).put("album", al.name).put("img", img("album", al.id))
                .put("duration", s.duration).put("genre", genres.get(s.genre));
    }

    private JSONArray tracks(Iterable<String> ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ids) if (songs.containsKey(id)) a.put(song(id));
        return a;
    }

    private JSONArray queueJson(Venue v) throws JSONException {
        JSONArray a = new JSONArray();
        if (v != null) for (Entry e : v.queue) a.put(song(e.id).put("vlozil", e.vlozil).put("placeno", e.placeno));
        return a;
    }

    private static JSONObject r(Object value) throws JSONException { return new JSONObject().put("r", value); }

    private static List<String> csv(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    private Venue known(Req q) throws Status {
        Venue v = venue(q.get("mail"));
        if (v == null) throw new Status(404, "unknown venue");
        return v;
    }

    /** The venue whose admin session token (or password) the request carries. */
    private Venue admin(Req q) throws Status {
        Venue v = known(q);
        String h = q.get("heslo");
        if (!v.tokens.contains(h) && !h.equals(v.password)) throw new Status(403, "wrong login");
        return v;
    }

    private void changed(Venue v) { publish(v.mail.toLowerCase(), "zmena"); }

    private int index(Venue v, String songId) {
        for (int i = 0; i < v.queue.size(); i++) if (v.queue.get(i).id.equals(songId)) return i;
        return -1;
    }

    /** Position after the last paid song (1 when none is paid): where paid songs go. */
    private static int afterPaid(List<Entry> q) {
        int p = 1;
        for (int i = 0; i < q.size(); i++) if (q.get(i).placeno.equals("544")) p = i + 1;
        return p;
    }

    /** The fair position for a guest's song: after his own last song and the paid ones, one song per guest in turn, before the venue's own songs. */
    private static int fairPosition(List<Entry> q, String idbb) {
        int mine = 0;
        for (int i = 0; i < q.size(); i++) if (q.get(i).vlozil.equals(idbb)) mine = i + 1;
        mine = Math.max(mine, afterPaid(q));
        List<String> seen = new ArrayList<>();
        for (int i = mine; i < q.size(); i++) {
            String kdo = q.get(i).vlozil;
            if (kdo.equals("0") || seen.contains(kdo)) { mine = i; break; }
            seen.add(kdo);
            if (i == q.size() - 1) mine = i + 1;
        }
        if (mine == 0 && q.size() > 0) mine = 1;
        return q.isEmpty() ? 0 : Math.min(mine, q.size());
    }

    /** Coins for a paid jump from position "from" to position "to" (as the add dialog shows it). */
    private static int price(int from, int to) {
        int c = (int) (Math.pow(from - to, 0.8) * 10);
        return c == 0 ? 8 : c;
    }

    /** {day (0 = Monday), section (0..2)} in force at a day and time: the timer's day runs from 7:00 to 7:00. */
    private static int[] slot(Venue v, int den, int hour, int minute) {
        if (hour < 7) den = (den + 6) % 7;
        double t = (hour < 7 ? 17 + hour : hour - 7) + minute / 60.0;
        Day d = v.timer[den];
        return new int[]{den, t < hours(d.end1) ? 0 : t < hours(d.end2) ? 1 : 2};
    }

    private static double hours(String end) {
        double h = Integer.parseInt(end.substring(0, 2)) + (end.substring(3, 5).equals("30") ? 0.5 : 0);
        return h == 77 ? 24 : h >= 7 && h <= 24 ? h - 7 : 17 + h;
    }

    /** The slot at the device time that savePlayedS/getBBRT send (casZarizeni "yyyy-MM-dd HH:mm:s", denNazev 1 = Monday), else now. */
    private int[] slot(Venue v, Req q) {
        try {
            String[] hm = q.get("casZarizeni").split(" ")[1].split(":");
            return slot(v, (Integer.parseInt(q.get("denNazev")) + 6) % 7, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
        } catch (RuntimeException e) {
            LocalDateTime t = LocalDateTime.now(clock);
            return slot(v, t.getDayOfWeek().getValue() - 1, t.getHour(), t.getMinute());
        }
    }

    private static Sekce sekce(Venue v, int[] slot) { return v.timer[slot[0]].sekce[slot[1]]; }

    private Sekce now(Venue v) { return sekce(v, slot(v, new Req())); }

    /** "7:00" → "07:00". */
    private static String time(String s) {
        String[] hm = s.trim().split(":");
        return String.format("%02d:%02d", Integer.parseInt(hm[0]), hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
    }

    private List<Day> days(Venue v, Req q) {
        int den = q.num("den", -1);
        return den >= 0 && den < 7 ? Collections.singletonList(v.timer[den]) : Arrays.asList(v.timer);
    }

    private static void setFlag(List<Day> days, int sekce, String field, String ano) {
        for (Day d : days) {
            Sekce s = d.sekce[Math.max(0, Math.min(2, sekce - 1))];
            String val = ano.equals("ano") ? "1" : "0";
            if (field.equals("exp")) s.exp = val; else if (field.equals("vkladani")) s.vkladani = val; else s.cp = val;
        }
    }

    private boolean banned(Venue v, Song s) {
        return v.banSongs.contains(s.id) || v.banArtists.contains(s.artist) || v.banCountries.contains(artists.get(s.artist).country);
    }

    private List<String> search(String q) {
        String needle = q.replace('+', ' ').trim().toLowerCase();
        List<String> l = new ArrayList<>();
        for (Song s : songs.values()) {
            String hay = (s.title + " " + artists.get(s.artist).name + " " + albums.get(s.album).name).toLowerCase();
            if (!needle.isEmpty() && hay.contains(needle)) l.add(s.id);
        }
        return l;
    }

    private void insert(Venue v, int at, Entry e) {
        v.queue.add(Math.max(0, Math.min(at, v.queue.size())), e);
    }

    private Playlist ownPlaylist(Venue v, String id) throws Status {
        Playlist p = playlists.get(id);
        if (p == null || !p.owner.equals(v.mail.toLowerCase())) throw new Status(404, "unknown playlist");
        return p;
    }

    private JSONObject playlistJson(Playlist p) throws JSONException {
        List<String> covers = new ArrayList<>();
        for (String id : p.songs) if (songs.containsKey(id) && covers.size() < 4) covers.add(img("album", songs.get(id).album));
        return new JSONObject().put("id", p.id).put("name", p.name).put("typ", p.typ).put("cover1", String.join(",", covers));
    }

    private JSONObject timerJson(Venue v) throws JSONException {
        JSONArray a = new JSONArray();
        for (Day d : v.timer) {
            JSONObject o = new JSONObject().put("end1", d.end1).put("end2", d.end2);
            for (int i = 0; i < 3; i++) {
                Sekce s = d.sekce[i];
                o.put("section" + (i + 1), new JSONArray(s.radios)).put("section" + (i + 1) + "g", new JSONArray(s.genres))
                        .put("exp" + (i + 1), s.exp).put("vkladani" + (i + 1), s.vkladani).put("cp" + (i + 1), s.cp);
            }
            a.put(o);
        }
        return new JSONObject().put("timer", a);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? digits(x[i]) : 0, i < y.length ? digits(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int digits(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** The guest's or admin's add of one song ("pA"). */
    private JSONObject add(Req q) throws JSONException, Status {
        Venue v = venue(q.get("mail"));
        String idbb = q.get("idbb").isEmpty() ? "0" : q.get("idbb");
        boolean isDevice = !idbb.equals("0");
        Device dev = isDevice ? device(idbb) : new Device();
        JSONObject a = new JSONObject().put("coins", dev.coins);
        Song s = songs.get(q.get("id"));
        String h = q.get("heslo");
        if (v == null) return a.put("r", "This venue is unknown.").put("type", 3);
        boolean jeAdmin = q.get("jeOdAdmina").equals("1");
        if (jeAdmin ? !v.tokens.contains(h) && !h.equals(v.password) : !h.equals(v.klic) && !v.tokens.contains(h))
            return a.put("r", jeAdmin ? "Wrong login." : "You are not in this venue.").put("type", 3);
        if (s == null) return a.put("r", "Unknown song.").put("type", 3);
        int at = index(v, s.id);
        if (jeAdmin) {
            if (q.get("towlist").equals("1")) v.white.add(s.id);
            if (at >= 0) return a.put("r", "The song is already in the playlist.").put("type", 3);
            int pos = v.queue.size();
            if (isDevice) pos = fairPosition(v.queue, idbb);
            else if (q.get("adminPreskakujeSvoje").equals("ANO")) {
                for (int i = 1; i < v.queue.size(); i++) if (v.queue.get(i).vlozil.equals("0")) { pos = i; break; }
            }
            insert(v, pos, new Entry(s.id, idbb, "0"));
            changed(v);
            return a.put("r", "Song added as number " + (index(v, s.id) + 1) + ".").put("type", 1);
        }
        Sekce sekce = now(v);
        boolean paid = q.get("placeny").equals("544");
        if (v.days < 1) return a.put("r", "The venue's player is off.").put("type", 3);
        if (banned(v, s) || sekce.exp.equals("0") && s.explicit.equals("1")) return a.put("r", "This song is not allowed here.").put("type", 3);
        List<String> recent = v.played.subList(Math.max(0, v.played.size() - v.notrepeat), v.played.size());
        if (at < 0 && recent.contains(s.id)) return a.put("r", "This song played a moment ago.").put("type", 3);
        if (at < 0 && !v.djmod.equals("1") && sekce.vkladani.equals("0")) return a.put("r", "Adding songs is off now.").put("type", 3);
        if (at < 0 && (v.djmod.equals("1") || !sekce.genres.contains(s.genre) && !v.white.contains(s.id))) {
            boolean waits = false;
            for (Waiting w : v.waiting) waits |= w.id.equals(s.id);
            if (!waits) v.waiting.add(new Waiting(s.id, idbb));
            publish(v.mail.toLowerCase(), "checkNoti");
            return a.put("r", v.djmod.equals("1") ? "The song was sent to the DJ." : "The song waits for the venue's approval.").put("type", 2);
        }
        if (at >= 0 && !paid) return a.put("r", "The song is already in the playlist.").put("type", 3);
        if (paid) {
            int to = v.queue.isEmpty() ? 0 : afterPaid(v.queue), from = at >= 0 ? at : fairPosition(v.queue, idbb);
            if (at >= 0 && at < to) return a.put("r", "The song is already at the top.").put("type", 3);
            int cost = price(from, to);
            if (dev.coins < cost) return a.put("r", "You need " + cost + " coins, you have " + dev.coins + ".").put("type", 4);
            dev.coins -= cost;
            if (at >= 0) v.queue.remove(at);
            else top.merge(s.id, 1, Integer::sum);
            insert(v, to, new Entry(s.id, idbb, "544"));
            changed(v);
            return a.put("coins", dev.coins).put("r", "Paid " + cost + " coins: the song plays as number " + to + ".").put("type", 1);
        }
        top.merge(s.id, 1, Integer::sum);
        int pos = fairPosition(v.queue, idbb);
        insert(v, pos, new Entry(s.id, idbb, "0"));
        changed(v);
        return a.put("r", pos == 0 ? "Your song plays now." : "Your song plays as number " + pos + ".").put("type", 1);
    }

    /** One API call or script, by the last part of its path. */
    private JSONObject api(String name, Req q) throws JSONException, Status {
        JSONObject ok = r("ok");
        Venue v;
        Device d;
        Playlist p;
        switch (name) {
            // ---- guests: venues, bar detection, coins and favourites
            case "showVenues": {
                JSONArray a = new JSONArray();
                int i = 0;
                for (Venue x : venues.values()) {
                    a.put(new JSONObject().put("name", x.name).put("tel", x.tel).put("mail", x.mail).put("web", x.web)
                            .put("address", x.address).put("image", img("venue", "" + i++)).put("lat", x.lat).put("lng", x.lng));
                }
                return new JSONObject().put("places", a);
            }
            case "isItBar": {
                v = null;
                for (Venue x : venues.values()) if (x.wifi.contains(q.get("mac"))) v = x;
                JSONObject a = new JSONObject().put("mail", v == null ? "nenibar" : v.mail).put("heslo", v == null ? "nenibar" : v.klic)
                        .put("update", !q.get("verze").isEmpty() && compareVersions(q.get("verze"), minVerze) < 0)
                        .put("noti", v != null && v.promo != null).put("ukaz_hned", v != null && v.promo != null && v.promo.optBoolean("hned"));
                JSONObject pr = v != null && v.promo != null ? v.promo : new JSONObject();
                for (String k : new String[]{"tit", "mes", "hx1", "hx2", "hx3", "odkaz", "odkaz_text"}) a.put(k, pr.optString(k, ""));
                return a.put("image", pr.length() > 0 ? img("promo", "1") : "").put("bg", pr.length() > 0 ? img("promobg", "1") : "");
            }
            case "isInBar": {
                for (Venue x : venues.values()) {
                    for (String w : csv(q.get("wifis"))) {
                        if (x.wifi.contains(w)) return r(true).put("wifipass", x.wifipass).put("wifiname", w).put("name", x.name);
                    }
                }
                return r(false).put("wifipass", "").put("wifiname", "").put("name", "");
            }
            case "saveToken": {
                String id = q.get("idbb");
                d = id.isEmpty() ? new Device() : devices.get(id);
                if (d == null) { d = device(id); d.coins = q.num("coinsDev", 0); }
                d.token = q.get("mujToken");
                return new JSONObject().put("coins", d.coins).put("favs", String.join(",", d.favs));
            }
            case "saveMyLocation":
                d = device(q.get("idbb"));
                d.lat = q.get("lat");
                d.lng = q.get("lng");
                return ok;
            case "saveFavs":
                device(q.get("idbb")).favs = csv(q.get("songyString"));
                return ok;
            case "showFavs":
                return new JSONObject().put("tracks", tracks(device(q.get("idbb")).favs));
            case "songRequest":
                v = venue(q.get("mail"));
                if (v == null || v.songreqon != 1 || q.get("song").trim().isEmpty()) return r("ne");
                v.songRequests.add(q.get("idbb") + ": " + q.get("song") + " - " + q.get("artist"));
                return ok;

            // ---- the catalogue
            case "getSearch":
                return new JSONObject().put("tracks", tracks(search(q.get("q"))));
            case "getWholeArtist":
            case "getWholeAlbum": {
                List<String> l = new ArrayList<>();
                for (Song s : songs.values()) if ((name.equals("getWholeArtist") ? s.artist : s.album).equals(q.get("id"))) l.add(s.id);
                return new JSONObject().put("tracks", tracks(l));
            }
            case "getSuggestions": {
                List<String> found = search(q.get("q"));
                JSONArray ar = new JSONArray(), al = new JSONArray();
                String needle = q.get("q").trim().toLowerCase();
                for (Artist x : artists.values()) if (!needle.isEmpty() && x.name.toLowerCase().contains(needle) && ar.length() < 3)
                    ar.put(new JSONObject().put("name", x.name).put("id", x.id).put("img", img("artist", x.id)));
                for (Album x : albums.values()) if (!needle.isEmpty() && x.name.toLowerCase().contains(needle) && al.length() < 3)
                    al.put(new JSONObject().put("name", x.name).put("id", x.id).put("img", img("album", x.id)).put("artist", artists.get(x.artist).name));
                return new JSONObject().put("tracks", tracks(found.subList(0, Math.min(5, found.size())))).put("artists", ar).put("albums", al);
            }
            case "showTS": {
                List<String> l = new ArrayList<>(songs.keySet());
                l.sort((x, y) -> top.getOrDefault(y, 0) - top.getOrDefault(x, 0));
                return new JSONObject().put("tracks", tracks(l.subList(0, Math.min(20, l.size()))));
            }
            case "showInspirationIds": {
                JSONArray a = new JSONArray();
                for (Playlist x : inspirations) a.put(new JSONObject().put("name", x.name).put("id", x.id));
                return r(a);
            }
            case "showInspiration": {
                int i = q.num("cislo", 1) - 1;
                return new JSONObject().put("tracks", tracks(i >= 0 && i < inspirations.size() ? inspirations.get(i).songs : Collections.<String>emptyList()));
            }
            case "getArtistCode": {
                Song s = songs.get(q.get("id"));
                return r(s == null ? "" : s.artist);
            }
            case "getRadioIds": {
                JSONArray a = new JSONArray();
                for (Map.Entry<String, String> e : radios.entrySet()) a.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
                return new JSONObject().put("genres", a);
            }
            case "getBBGenres":
            case "getGenresIds": {
                JSONArray a = new JSONArray();
                for (Map.Entry<String, String> e : genres.entrySet()) a.put(new JSONObject().put("id", e.getKey()).put("kod", e.getKey()).put("name", e.getValue()));
                return new JSONObject().put("genres", a);
            }
            case "getBBOffS": {
                JSONArray a = new JSONArray();
                for (Playlist x : offline) {
                    JSONArray t = new JSONArray();
                    for (String id : x.songs) {
                        JSONObject s = song(id);
                        t.put(new JSONObject().put("url", baseUrl() + "media/" + id + ".wav").put("title", s.getString("title"))
                                .put("artist", s.getString("artist")).put("name", "bb_off_" + id + ".wav"));
                    }
                    a.put(new JSONObject().put("name", x.name).put("tracks", t));
                }
                return new JSONObject().put("genres", a);
            }

            // ---- the queue
            case "showFP": {
                v = venue(q.get("mail"));
                String operace = "0";
                if (v != null && q.get("admin").equals("Y")) { operace = v.operace; v.operace = "0"; v.presence++; }
                return new JSONObject().put("playlistfull", queueJson(v)).put("djmod", v == null ? "0" : v.djmod)
                        .put("pouzeplaylisty", v == null ? "0" : now(v).cp).put("onoff", v != null && v.days > 0 ? "jedeto" : "nejdeto")
                        .put("adson", v == null ? 0 : v.adson).put("songreqon", v == null ? 0 : v.songreqon).put("operace", operace);
            }
            case "showRS": {
                v = venue(q.get("mail"));
                String id = v != null && v.radioSong != null ? v.radioSong : songs.keySet().iterator().next();
                if (v != null && v.radioSong == null) {
                    for (Song s : songs.values()) if (now(v).radios.contains(s.radio)) { id = s.id; break; }
                }
                return song(id);
            }
            case "pA":
                return add(q);
            case "pAA":
                v = admin(q);
                for (Song s : songs.values()) if (s.album.equals(q.get("ida")) && index(v, s.id) < 0) v.queue.add(new Entry(s.id, "0", "0"));
                changed(v);
                return ok;
            case "addWholePAsync": {
                v = admin(q);
                List<String> ids = csv(q.get("id")), kdo = csv(q.get("mojeids"));
                for (int i = 0; i < ids.size(); i++) {
                    String who = i < kdo.size() ? kdo.get(i) : "0";
                    if (songs.containsKey(ids.get(i)) && index(v, ids.get(i)) < 0) insert(v, fairPosition(v.queue, who), new Entry(ids.get(i), who, "0"));
                }
                changed(v);
                return ok;
            }
            case "eraseS": {
                v = admin(q);
                int i = index(v, q.get("id"));
                if (i >= 0) v.queue.remove(i);
                changed(v);
                return ok;
            }
            case "swapS": {
                v = admin(q);
                int i = index(v, q.get("idSongPrvni")), j = index(v, q.get("idSongDruhy"));
                if (i >= 0 && j >= 0) Collections.swap(v.queue, i, j);
                changed(v);
                return ok;
            }
            case "eraseWholePlaylist":
                v = admin(q);
                v.queue.clear();
                publish(v.mail.toLowerCase(), "smazCelyPlaylist");
                return ok;
            case "sendRemoteExe":
                v = admin(q);
                v.operace = q.get("operace").equals("play") ? "1" : q.get("operace").equals("pause") ? "2" : q.get("operace").equals("next") ? "3"
                        : q.get("operace").matches("\\d+") ? q.get("operace") : "0";
                changed(v);
                return ok;

            // ---- the player
            case "getBBRT": {
                v = admin(q);
                Sekce sk = sekce(v, slot(v, q));
                List<String> l = new ArrayList<>(), all = new ArrayList<>();
                for (Song s : songs.values()) {
                    if (banned(v, s)) continue;
                    all.add(s.id);
                    if (sk.radios.contains(s.radio) && !(sk.exp.equals("0") && s.explicit.equals("1"))) l.add(s.id);
                }
                return new JSONObject().put("tracks", new JSONArray(l.size() >= 3 ? l : all));
            }
            case "infoSA": {
                v = admin(q);
                Song s = songs.get(q.get("id"));
                if (s == null) return r("ne");
                JSONObject o = song(s.id);
                return o.put("url", baseUrl() + "media/" + s.id + ".wav").put("artist_kod", s.artist).put("album_kod", s.album)
                        .put("genre", genres.getOrDefault(s.genre, s.genre)).put("image", o.getString("img"));
            }
            case "savePlayedS": {
                v = known(q);
                if (songs.containsKey(q.get("idSong"))) { v.played.add(q.get("idSong")); top.merge(q.get("idSong"), 1, Integer::sum); }
                return new JSONObject().put("section", slot(v, q)[1] + 1);
            }
            case "changeRS":
                admin(q).radioSong = q.get("id");
                return ok;
            case "maybeBadSong":
                known(q).badSongs.add(q.get("id"));
                return ok;
            case "isPaying":
                return r("" + admin(q).days);
            case "onOffDjMode":
                v = admin(q);
                v.djmod = q.get("onoff").equals("1") ? "1" : "0";
                changed(v);
                return ok;
            case "uploadBug":
                v = known(q);
                v.bugs.add(q.get("mes") + " (" + q.files.getOrDefault("upload", 0) + " bytes of log)");
                return ok;
            case "changePass": {
                v = known(q);
                if (!q.get("heslo").equals(v.password) || q.get("noveHeslo").isEmpty()) return r("Chyba");
                v.password = q.get("noveHeslo");
                String token = UUID.randomUUID().toString();
                v.tokens.add(token);
                return r(token);
            }

            // ---- waiting list, white list, bans, no-repeat, countries
            case "showSForApprove": {
                v = admin(q);
                JSONArray a = new JSONArray();
                for (Waiting w : v.waiting) a.put(song(w.id).put("idkdopridal", w.kdo));
                return new JSONObject().put("tracks", a);
            }
            case "eraseWaitingS":
                v = admin(q);
                v.waiting.removeIf(w -> w.id.equals(q.get("id")));
                return ok;
            case "eraseWholeWaiting":
                admin(q).waiting.clear();
                return ok;
            case "showWhiteSWithA":
                return new JSONObject().put("whitesongs", tracks(admin(q).white));
            case "eraseWhiteS":
                admin(q).white.remove(q.get("id"));
                return ok;
            case "showBanSWithA": {
                v = admin(q);
                JSONArray a = new JSONArray();
                for (String id : v.banArtists) if (artists.containsKey(id)) a.put(new JSONObject().put("name", artists.get(id).name).put("id", id));
                return new JSONObject().put("bansongs", tracks(v.banSongs)).put("banartists", a);
            }
            case "newSBan":
                admin(q).banSongs.add(q.get("id"));
                return ok;
            case "newABan":
                admin(q).banArtists.add(q.get("ida"));
                return ok;
            case "eraseBanS":
                admin(q).banSongs.remove(q.get("id"));
                return ok;
            case "eraseBanA":
                admin(q).banArtists.remove(q.get("id"));
                return ok;
            case "showNotRepeat":
                return new JSONObject().put("notrepeat", admin(q).notrepeat);
            case "changeNotRepeat":
                admin(q).notrepeat = q.num("notrepeat", 0);
                return ok;
            case "showBanCountry":
                return r(String.join(",", admin(q).banCountries));
            case "newBanCountry":
                admin(q).banCountries.add(q.get("id"));
                return ok;
            case "eraseBanCountry":
                admin(q).banCountries.remove(q.get("id"));
                return ok;

            // ---- genre timer and section settings
            case "showTimer":
                return timerJson(known(q));
            case "changeTimer": {
                v = admin(q);
                Day day = v.timer[Math.max(0, Math.min(6, q.num("den", 0)))];
                day.end1 = time(q.get("konecJedna"));
                day.end2 = time(q.get("konecDva"));
                return ok;
            }
            case "changeTimerAsMonday": {
                v = admin(q);
                for (int i = 1; i < 7; i++) {
                    Day day = v.timer[i] = new Day(), mon = v.timer[0];
                    day.end1 = mon.end1;
                    day.end2 = mon.end2;
                    for (int j = 0; j < 3; j++) {
                        Sekce s = day.sekce[j], m = mon.sekce[j];
                        s.radios = new ArrayList<>(m.radios); s.genres = new ArrayList<>(m.genres); s.exp = m.exp; s.vkladani = m.vkladani; s.cp = m.cp;
                    }
                }
                return ok;
            }
            case "newGenreBan":
            case "eraseGenreBan":
            case "newGenreBanUser":
            case "eraseGenreBanUser":
                v = admin(q);
                for (Day day : days(v, q)) {
                    Sekce s = day.sekce[Math.max(0, Math.min(2, q.num("sekce", 1) - 1))];
                    List<String> l = name.endsWith("User") ? s.genres : s.radios;
                    l.remove(q.get("id"));
                    if (name.startsWith("erase")) l.add(q.get("id"));
                }
                return ok;
            case "changeExpSection":
                setFlag(days(admin(q), q), q.num("sekce", 1), "exp", q.get("zmenitNa"));
                return ok;
            case "changeAddingSection":
                setFlag(days(admin(q), q), q.num("sekce", 1), "vkladani", q.get("zmenitNa"));
                return ok;
            case "changeCPSection":
                setFlag(days(admin(q), q), q.num("sekce", 1), "cp", q.get("zmenitNa"));
                return ok;

            // ---- first-time setup
            case "getMacOfVenue":
                v = venue(q.get("mail"));
                return r(v == null || v.wifi.isEmpty() ? "" : v.wifi.get(0));
            case "checkNewMac": {
                boolean free = !q.get("mac").trim().isEmpty();
                for (Venue x : venues.values()) if (x != venue(q.get("mail")) && x.wifi.contains(q.get("mac"))) free = false;
                return new JSONObject().put("ok", free);
            }
            case "setFirstSettings": {
                v = admin(q);
                for (Venue x : venues.values()) {
                    if (x != v && x.wifi.contains(q.get("wifiname"))) return new JSONObject().put("ok", false).put("r", "This Wi-Fi name belongs to another venue.");
                }
                String[] radioKeys = {"genresJedna", "genresDva", "genresTri"}, genreKeys = {"genresUzivateleJedna", "genresUzivateleDva", "genresUzivateleTri"};
                List<String> exp = csv(q.get("explicit")), vkl = csv(q.get("vkladani")), cp = csv(q.get("pouzeCP"));
                for (Day day : v.timer) {
                    day.end1 = time(q.get("konecJedna"));
                    day.end2 = time(q.get("konecDva"));
                    for (int i = 0; i < 3; i++) {
                        Sekce s = day.sekce[i];
                        s.radios = csv(q.get(radioKeys[i]));
                        s.genres = csv(q.get(genreKeys[i]));
                        s.exp = i < exp.size() ? exp.get(i) : "1";
                        s.vkladani = i < vkl.size() ? vkl.get(i) : "1";
                        s.cp = i < cp.size() ? cp.get(i) : "0";
                    }
                }
                if (!q.get("wifiname").trim().isEmpty()) v.wifi = new ArrayList<>(Collections.singletonList(q.get("wifiname").trim()));
                return new JSONObject().put("ok", true).put("r", "ok");
            }

            // ---- custom playlists
            case "showCPSections": {
                JSONArray a = new JSONArray();
                v = venue(q.get("mail"));
                if (v != null) a.put(new JSONObject().put("id", "0").put("name", v.name));
                for (Map.Entry<String, String> e : sections.entrySet()) a.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
                return new JSONObject().put("sections", a);
            }
            case "showCP":
            case "showMyCP": {
                v = venue(q.get("mail"));
                String owner = v == null ? "-" : v.mail.toLowerCase();
                boolean own = name.equals("showMyCP") || q.get("section").equals("0");
                JSONArray a = new JSONArray();
                for (Playlist x : playlists.values()) {
                    if (own ? x.owner.equals(owner) : x.owner.isEmpty() && x.section.equals(q.get("section"))) a.put(playlistJson(x));
                }
                return new JSONObject().put("customplaylists", a);
            }
            case "showOneCP": {
                p = playlists.get(q.get("id"));
                if (p == null) throw new Status(404, "unknown playlist");
                return new JSONObject().put("name", p.name).put("playlistfull", tracks(p.songs));
            }
            case "addSCP":
                p = ownPlaylist(admin(q), q.get("idp"));
                if (songs.containsKey(q.get("id")) && !p.songs.contains(q.get("id"))) p.songs.add(q.get("id"));
                return ok;
            case "eraseSCP":
                ownPlaylist(admin(q), q.get("idp")).songs.remove(q.get("id"));
                return ok;
            case "saveCP":
                p = ownPlaylist(admin(q), q.get("id"));
                p.name = q.get("nazev");
                p.songs = csv(q.get("playlist"));
                return ok;
            case "addCPAndroid": {
                v = admin(q);
                List<String> all = csv(q.get("songyString")), ids = new ArrayList<>();
                for (int i = 0; i < all.size(); i += 3) ids.add(all.get(i));
                if (q.get("smazatAdminSongy").equals("ano")) {
                    for (int i = 1; i < v.queue.size(); i++) if (!v.queue.get(i).vlozil.equals("0")) return r("Jsou tam skladby od zakaznika");
                    if (v.queue.size() > 1) v.queue.subList(1, v.queue.size()).clear();
                }
                for (String id : ids) if (songs.containsKey(id) && index(v, id) < 0) v.queue.add(new Entry(id, "0", "0"));
                changed(v);
                return r("Ok");
            }
            case "hasBraintreeP":
                v = known(q);
                return new JSONObject().put("predplatne", v.card ? "OK" : "NENIKARTA").put("price", programy.getString("price"))
                        .put("buttons", programy.getJSONArray("buttons"));
            case "buyNewCP": {
                v = admin(q);
                if (!v.card) return r("NE");
                p = new Playlist();
                int id = 1;
                for (String k : playlists.keySet()) id = Math.max(id, Integer.parseInt(k) + 1);
                p.id = "" + id;
                p.name = "Playlist " + id;
                p.section = "0";
                p.owner = v.mail.toLowerCase();
                playlists.put(p.id, p);
                return r("ok");
            }

            // ---- the PHP scripts: login, password reset, presence
            case "kontrolaAdminSafe": {
                v = venue(q.get("mail"));
                if (v == null || !v.password.equals(q.get("heslo"))) return new JSONObject().put("kxkx", "ne").put("cesta", "").put("typ", "");
                String token = UUID.randomUUID().toString();
                v.tokens.add(token);
                return new JSONObject().put("kxkx", token).put("cesta", cesta()).put("typ", v.typ);
            }
            case "posliMailResetHeslo":
                v = venue(q.get("mailNaReset"));
                if (v != null) v.passwordResets.add(LocalDateTime.now(clock).toString());
                return r(v != null);
            case "prezenceKdoJePripojeny":
                v = venue(q.get("mail"));
                return new JSONObject().put("response", v == null ? "" : "" + v.presence);

            // ---- the account scripts (https://cesta...)
            case "stahniInfoUcet":
                v = admin(q);
                return new JSONObject().put("name", v.name).put("mail", v.mail).put("mac", v.wifi.isEmpty() ? "" : v.wifi.get(0)).put("zeme", v.zeme);
            case "ulozZmenuUcet": {
                v = venue(q.get("stary_email"));
                if (v == null || !v.tokens.contains(q.get("heslo")) && !q.get("heslo").equals(v.password)) return r("wrong login");
                String mail = q.get("mail").trim();
                if (!mail.contains("@") || venue(mail) != null && venue(mail) != v) return r("This e-mail cannot be used.");
                v.name = q.get("name");
                if (!q.get("mac").trim().isEmpty()) {
                    if (v.wifi.isEmpty()) v.wifi.add(q.get("mac").trim()); else v.wifi.set(0, q.get("mac").trim());
                }
                if (!mail.equalsIgnoreCase(v.mail)) {
                    String old = v.mail.toLowerCase();
                    venues.remove(old);
                    v.mail = mail;
                    venues.put(mail.toLowerCase(), v);
                    for (Playlist x : playlists.values()) if (x.owner.equals(old)) x.owner = mail.toLowerCase();
                    publish(old, mail.toLowerCase());
                }
                return ok;
            }
            case "vratBraintreeToken":
                return new JSONObject().put("token", "sandbox-client-token");
            case "zmenKartuCustomer":
                q.p.put("mail", q.get("mailBB"));
                v = admin(q);
                if (q.get("nonce").isEmpty()) return r("-");
                v.card = true;
                return r("Ok");
            case "odeberPredplatne":
                admin(q).card = false;
                return r("Ok");
            case "vymazCelyUcet": {
                String gone = admin(q).mail.toLowerCase();
                venues.remove(gone);
                playlists.values().removeIf(x -> x.owner.equals(gone));
                return r("Ok");
            }
            default:
                throw new Status(404, "no such call: " + name);
        }
    }
}
