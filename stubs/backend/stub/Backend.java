// Stand-in replacement of the app's backend for local runs and tests: the REST API the app calls
// (its own hosts, plus the YouTube, image-search and Vimeo searches, Firebase's token refresh and an
// S3-like file store) and the chat websocket at /production, on one local port. Data lives in
// memory; a fresh instance holds only what a new service would (categories, help, legal documents,
// anonymous avatars).
package stub;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Start with {@link #start(int)} (0 takes any free port), point the app at {@link #url()}, and
 * {@link #stop()} it. Seeding calls give it what users can't: promo codes and the media that the
 * YouTube, image and Vimeo searches find. Tokens are JWTs signed by this instance, with the
 * account's Firebase uid as their "uid" claim (what the app signs in to Firebase with).
 */
public final class Backend extends Dispatcher {
    static final Gson GSON = new Gson();
    static final int PUBLIC = 0, SIGNED_IN = 1, ACCOUNT = 2;
    static final long HOUR = 3_600_000L;
    static final int SETTINGS = 31, SESSION_COINS = 600;

    final MockWebServer server = new MockWebServer();
    final List<Route> routes = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    final Algorithm signer;

    final Map<Integer, U> users = new LinkedHashMap<>();
    final Map<String, Item> beats = new LinkedHashMap<>(), posts = new LinkedHashMap<>(), comments = new LinkedHashMap<>();
    final Map<String, T> threads = new LinkedHashMap<>();
    final List<JsonObject> categories = new ArrayList<>(), help = new ArrayList<>(), documents = new ArrayList<>(),
            avatars = new ArrayList<>(), quotes = new ArrayList<>(), reports = new ArrayList<>(), contacts = new ArrayList<>();
    final List<JsonObject> youtube = new ArrayList<>(), images = new ArrayList<>(), vimeo = new ArrayList<>();
    final Map<String, Integer> promoCodes = new HashMap<>();
    final Set<String> failNext = new HashSet<>();
    final Map<String, JsonObject> devices = new HashMap<>(), calls = new HashMap<>(), resets = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), outbox = new HashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    final Map<WebSocket, JsonObject[]> sockets = new LinkedHashMap<>();
    final JsonObject keys = new JsonObject();
    int nextId = 1;

    /** An account: its User JSON (profile, flags, settings, purchases) and its relations. */
    static final class U {
        int id;
        String password = "", fid;
        JsonObject o = new JsonObject();
        final Set<Integer> friends = new LinkedHashSet<>(), asked = new LinkedHashSet<>(), hidden = new HashSet<>();
        final Set<String> hiddenBeats = new HashSet<>(), promos = new HashSet<>(), masks = new HashSet<>();
        final List<N> notes = new ArrayList<>();
    }

    /** A notification held for its addressee. */
    static final class N {
        int id, type, from;
        String message, beat, post, comment, thread;
        boolean read;
        long at = System.currentTimeMillis();
    }

    /** A beat, post or comment: what the client sent, its owner, parent and who reacted how. */
    static final class Item {
        JsonObject o;
        String parent;
        int owner;
        long at = System.currentTimeMillis(), last = at;
        final Map<Integer, Integer> reactions = new LinkedHashMap<>();
        final Set<Integer> followers = new LinkedHashSet<>();
    }

    /** A chat thread (1 messages, 2 Lyf Link, 3 Lyf Support) with its members and messages. */
    static final class T {
        String id, publicKey, encodedKey;
        int type, status = 1, creator;
        long at = System.currentTimeMillis(), expires;
        boolean closed;
        JsonObject category;
        final List<Integer> members = new ArrayList<>();
        /** Those who deleted the conversation; they may still end it with their reason. */
        final Set<Integer> left = new HashSet<>();
        /** Members of an anonymous conversation who shared who they are. */
        final Set<Integer> shared = new HashSet<>();
        final Map<Integer, Long> read = new HashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
    }

    /** An error answer: its status and the JSON message the app shows. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object on(Req r);
    }

    static final class Route {
        final String method;
        final String[] pattern;
        final int auth;
        final Handler handler;

        Route(String method, String pattern, int auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String m, List<String> seg) {
            if (!method.equals(m)) return false;
            boolean rest = pattern[pattern.length - 1].equals("**");
            if (rest ? seg.size() < pattern.length : seg.size() != pattern.length) return false;
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals("**") && !pattern[i].equals(seg.get(i))) return false;
            }
            return true;
        }
    }

    /** One request: its path segments (empty ones dropped), query, JSON body and caller. */
    final class Req {
        final String method;
        final List<String> seg;
        final HttpUrl url;
        final byte[] raw;
        final JsonObject body;
        final String contentType;
        U me;

        Req(RecordedRequest rq) {
            method = rq.getMethod();
            url = HttpUrl.get("http://local" + rq.getPath());
            seg = url.pathSegments().stream().filter(s -> !s.isEmpty()).collect(Collectors.toList());
            raw = rq.getBody().readByteArray();
            contentType = rq.getHeader("Content-Type");
            JsonObject parsed = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) parsed = e.getAsJsonObject();
            } catch (RuntimeException notJson) {
                // uploads and empty bodies
            }
            body = parsed;
        }

        String seg(int i) {
            return seg.get(i);
        }

        String q(String name) {
            String v = url.queryParameter(name);
            return v == null || v.equals("null") ? "" : v;
        }

        int qi(String name, int fallback) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String str(String key) {
            return Backend.str(body, key);
        }

        U me() {
            if (me == null) throw new Fail(401, "Please sign in first");
            return me;
        }
    }

    // ---------------------------------------------------------------- start, stop, seeding

    Backend() {
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        signer = Algorithm.HMAC256(secret);
        keys.addProperty("aws_key", "local-" + UUID.randomUUID());
        keys.addProperty("aws_secret", UUID.randomUUID().toString());
        seed();
        routes();
    }

    /** Starts a backend on 127.0.0.1 at the given port (0 = any free port). */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server.setDispatcher(b);
        b.server.start(InetAddress.getByName("127.0.0.1"), port);
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The next request to this path (e.g. "/categories") fails with a server error, as a service that is down would. */
    public synchronized void failNext(String path) {
        failNext.add(path);
    }

    /** Makes a promo code known; each account can redeem it once for the given coins. */
    public synchronized void addPromoCode(String code, int coins) {
        promoCodes.put(code.trim().toUpperCase(Locale.ROOT), coins);
    }

    /** A video the YouTube search can find. */
    public synchronized void addYouTubeVideo(String videoId, String title, String thumbnailUrl) {
        youtube.add(obj("id", videoId, "title", title, "thumb", thumbnailUrl));
    }

    /** An image the Google image search can find. */
    public synchronized void addImage(String link, String title, String thumbnailLink) {
        images.add(obj("link", link, "title", title, "thumb", thumbnailLink));
    }

    /** A video the Vimeo search can find. */
    public synchronized void addVimeoVideo(String link, String name, String pictureLink) {
        vimeo.add(obj("link", link, "name", name, "picture", pictureLink));
    }

    /** A quote for the home page. */
    public synchronized void addQuote(String text, String source) {
        quotes.add(obj("text", text, "source", source));
    }

    /** A listener (an account) takes a waiting Lyf Support thread: its 30 minutes start. */
    public synchronized void answerSupport(String threadId, int listenerUserId) {
        T t = found(threads.get(threadId), "conversation");
        found(users.get(listenerUserId), "user");
        if (t.type != 3 || t.members.size() > 1) throw new IllegalStateException("not a waiting Lyf Support thread: " + threadId);
        t.members.add(listenerUserId);
        t.status = 1;
        t.expires = System.currentTimeMillis() + HOUR / 2;
    }

    /** The last code or reset key this service "sent" by e-mail or SMS to that address or number. */
    public synchronized String lastSent(String address) {
        return outbox.get(address);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening at " + b.url() + " (websocket at " + b.url().replace("http", "ws") + "/production)");
        Thread.currentThread().join();
    }

    void seed() {
        String[] names = {"Relationships", "Family", "Mental Health", "Grief & Loss", "Career", "Health", "Addiction", "Parenting", "LGBTQ+", "Sexuality"};
        for (int i = 0; i < names.length; i++) {
            categories.add(obj("category_id", i + 1, "name", names[i], "sort_by", i + 1, "age_restricted_flag", i == names.length - 1 ? 1 : 0, "lyf_link_flag", 1));
        }
        String[][][] topics = {
                {{"Getting started"}, {"What is an experience?", "An experience is a topic you share with others: you post updates, and people follow and support you."},
                        {"Can I stay anonymous?", "Yes. Pick an anonymous mask when you create an experience and others see the mask instead of your name."}},
                {{"Chat"}, {"What is Lyf Link?", "Lyf Link matches you with someone who picked the same topics for a 24 hour anonymous chat."},
                        {"What is Lyf Support?", "Lyf Support connects you with a trained listener for a 30 minute session."}},
                {{"Account"}, {"How do I change my password?", "Open your profile settings and choose Change Password."},
                        {"How do I delete my account?", "Open your profile settings and choose Delete Account."}}};
        int topicId = 1;
        for (int c = 0; c < topics.length; c++) {
            JsonArray list = new JsonArray();
            for (int t = 1; t < topics[c].length; t++) {
                list.add(obj("active_flag", 1, "category_id", c + 1, "topic_id", topicId++, "question", topics[c][t][0], "answer", topics[c][t][1], "sort_by", t));
            }
            help.add(obj("category_id", c + 1, "name", topics[c][0][0], "sort_by", c + 1, "created_at", 0L, "topics", list));
        }
        documents.add(obj("name", "Terms of Service", "url", "https://app.example/terms"));
        documents.add(obj("name", "Privacy Policy", "url", "https://app.example/privacy"));
        documents.add(obj("name", "Community Guidelines", "url", "https://app.example/guidelines"));
        String[] masks = {"Fox", "Owl", "Bear", "Wolf", "Tiger", "Dragon"};
        for (int i = 0; i < masks.length; i++) {
            avatars.add(obj("anonymous_avatar_id", i + 1, "name", masks[i], "image_url", "https://media.example/masks/" + masks[i].toLowerCase(Locale.ROOT) + ".png",
                    "purchase_required_flag", i < 4 ? 0 : 1, "sort_by", i + 1));
        }
    }

    // ---------------------------------------------------------------- transport

    @Override
    public synchronized MockResponse dispatch(RecordedRequest rq) {
        try {
            if (failNext.remove(rq.getPath())) throw new Fail(503, "Service unavailable");
            Req r = new Req(rq);
            if (r.seg.equals(List.of("production"))) return new MockResponse().withWebSocketUpgrade(chat);
            for (Route route : routes) {
                if (!route.matches(r.method, r.seg)) continue;
                String auth = rq.getHeader("Authorization");
                String token = auth == null ? "" : auth.replaceFirst("^Bearer", "").trim();
                if (route.auth > PUBLIC && token.isEmpty()) throw new Fail(401, "Please sign in first");
                r.me = token.isEmpty() ? null : account(token);
                if (route.auth == ACCOUNT) r.me();
                Object out = route.handler.on(r);
                if (out instanceof MockResponse) return (MockResponse) out;
                return answer(200, out);
            }
            throw new Fail(404, "No such endpoint: " + r.method + " " + rq.getPath());
        } catch (Fail f) {
            return answer(f.code, obj("message", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return answer(500, obj("message", "Server error: " + e));
        }
    }

    static MockResponse answer(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store").setBody(body instanceof JsonElement ? body.toString() : GSON.toJson(body));
    }

    static JsonObject ok(String message) {
        return obj("message", message);
    }

    /** The account a bearer token stands for: one this backend signed, or a Firebase ID token of an account's uid. */
    U account(String token) {
        String uid;
        try {
            uid = JWT.require(signer).build().verify(token).getClaim("uid").asString();
        } catch (RuntimeException notOurs) {
            uid = firebaseUid(token);
        }
        for (U u : users.values()) if (u.fid.equals(uid)) return u;
        return null;
    }

    /** The uid the app's Firebase sign-in gives a token: its uid or sub claim, or a name-based UUID. */
    static String firebaseUid(String token) {
        if (token.startsWith("anonymous:")) return token.substring("anonymous:".length());
        try {
            String uid = JWT.decode(token).getClaim("uid").asString();
            if (uid == null) uid = JWT.decode(token).getSubject();
            if (uid != null) return uid;
        } catch (RuntimeException notAJwt) {
            // falls through
        }
        return UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
    }

    JsonObject session(U u) {
        return obj("token", idToken(u), "user", userOut(u, u));
    }

    /**
     * The token is signed HS256 with a key made fresh for each instance and has no exp, aud or iss
     * claim. Firebase ID tokens are RS256, name the project in aud and iss, and expire an hour
     * after issue.
     */
    String idToken(U u) {
        return JWT.create().withClaim("uid", u.fid).withSubject(String.valueOf(u.id)).withJWTId(UUID.randomUUID().toString())
                .withIssuedAt(new java.util.Date()).sign(signer);
    }

    /**
     * The Firebase token service's refresh: a fresh ID token for the account of the given token.
     * A token with a "uid" claim is this service's own and must verify and still have its account;
     * any other is a sign-in provider's, handed back as it is while no account holds its uid.
     */
    Object refreshIdToken(Req r) {
        String token = r.str("token");
        if (blank(token)) throw new Fail(400, "INVALID_ID_TOKEN");
        boolean ours;
        try {
            ours = JWT.decode(token).getClaim("uid").asString() != null;
        } catch (RuntimeException notAJwt) {
            ours = false;
        }
        if (ours) {
            try {
                JWT.require(signer).build().verify(token);
            } catch (RuntimeException unknown) {
                throw new Fail(400, "INVALID_ID_TOKEN");
            }
        }
        // A token without a uid claim whose uid no account holds comes back unchanged as the new
        // id_token. Google would reject a refresh token it never issued.
        U u = account(token);
        if (u == null && ours) throw new Fail(400, "USER_NOT_FOUND");
        return obj("id_token", u == null ? token : idToken(u));
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) o.remove(key);
        else o.add(key, v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray array(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : GSON.toJsonTree(i));
        return a;
    }

    static Set<String> categoryIds(JsonObject o) {
        Set<String> ids = new HashSet<>();
        for (JsonElement c : arr(o, "categories")) if (c.isJsonObject()) ids.add(str(c.getAsJsonObject(), "category_id"));
        return ids;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean contains(String text, String search) {
        return blank(search) || (text != null && text.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT)));
    }

    /** Page p (1-based; 0 counts as 1) of size items, plus one more so the app can tell that more follow. */
    static <X> List<X> page(List<X> all, int p, int size, boolean lookAhead) {
        int from = Math.max(0, (Math.max(p, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size + (lookAhead ? 1 : 0))));
    }

    static JsonObject envelope(List<JsonObject> all, int p, int size) {
        int pages = Math.max(1, (all.size() + size - 1) / size);
        return obj("data", array(page(all, p, size, false)), "record_count", all.size(), "page_count", pages, "page_number", Math.max(p, 1), "page_size", size);
    }

    <X> X found(X x, String what) {
        if (x == null) throw new Fail(404, "That " + what + " no longer exists");
        return x;
    }

    U user(String id) {
        try {
            return found(users.get(Integer.parseInt(id)), "user");
        } catch (NumberFormatException e) {
            throw new Fail(404, "That user no longer exists");
        }
    }

    static void owner(Item i, U me, String what) {
        if (i.owner != me.id) throw new Fail(400, "Only its creator can change this " + what);
    }

    String code() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
    }

    void send(String address, String code) {
        outbox.put(address, code);
        System.out.println("[backend] sent to " + address + ": " + code);
    }

    // ---------------------------------------------------------------- views of stored data

    JsonObject creator(int id) {
        U u = users.get(id);
        if (u == null) return obj("user_id", id, "display_name", "Deleted user", "name", "Deleted user", "full_name", "Deleted user", "anonymous_flag", 0);
        return obj("user_id", u.id, "display_name", str(u.o, "display_name"), "name", str(u.o, "name"), "full_name", str(u.o, "name"),
                "avatar_url", str(u.o, "avatar_url"), "anonymous_flag", 0);
    }

    /** The beat's creator as others see it: its mask when the beat is anonymous. */
    JsonObject beatCreator(Item b) {
        JsonObject c = creator(b.owner);
        int mask = num(b.o, "anonymous_avatar_id", 0);
        for (JsonObject a : avatars) {
            if (mask > 0 && num(a, "anonymous_avatar_id", 0) == mask) {
                put(c, "display_name", str(a, "name"));
                put(c, "name", str(a, "name"));
                put(c, "avatar_url", str(a, "image_url"));
                put(c, "anonymous_flag", 1);
            }
        }
        return c;
    }

    int friendStatus(U u, U viewer) {
        if (viewer == null || viewer == u) return 0;
        if (u.friends.contains(viewer.id)) return 1;
        if (u.asked.contains(viewer.id)) return 2;
        return viewer.asked.contains(u.id) ? 4 : 0;
    }

    JsonObject userOut(U u, U viewer) {
        JsonObject o = u.o.deepCopy();
        boolean self = u == viewer;
        if (!self) {
            for (String k : new String[]{"email", "phone", "country_code", "settings", "purchases", "subscription", "credit_count", "session_count", "birth_date"}) o.remove(k);
        }
        put(o, "beats", array(visibleBeats(viewer, b -> b.owner == u.id)));
        put(o, "following", array(self || num(u.o, "show_follows_flag", 1) == 1 ? visibleBeats(viewer, b -> b.followers.contains(u.id)) : List.of()));
        Map<Integer, Integer> received = new java.util.TreeMap<>();
        java.util.stream.Stream.concat(posts.values().stream(), comments.values().stream()).filter(i -> i.owner == u.id)
                .forEach(i -> i.reactions.values().forEach(type -> received.merge(type, 1, Integer::sum)));
        JsonArray support = new JsonArray();
        if (self || num(u.o, "show_reactions_flag", 1) == 1) received.forEach((type, count) -> support.add(obj("type_id", type, "count", count)));
        put(o, "support", support);
        put(o, "friend_status", friendStatus(u, viewer));
        put(o, "allow_friend_add_flag", self || u.hidden.contains(viewer == null ? -1 : viewer.id) ? 0 : 1);
        if (self) {
            put(o, "unread_notification_count", u.notes.stream().filter(n -> !n.read).count());
            put(o, "pending_friend_request_count", u.asked.size());
        }
        return o;
    }

    boolean visible(Item b, U viewer) {
        if (viewer != null && (viewer.hiddenBeats.contains(str(b.o, "beat_id")) || viewer.hidden.contains(b.owner))) return false;
        if (num(b.o, "permission_type_id", 1) != 2) return true;
        return viewer != null && (viewer.id == b.owner || viewer.friends.contains(b.owner));
    }

    List<JsonObject> visibleBeats(U viewer, Predicate<Item> filter) {
        return beats.values().stream().filter(b -> visible(b, viewer) && filter.test(b))
                .sorted(Comparator.comparingLong((Item b) -> b.last).reversed()).map(b -> beatOut(b, viewer)).collect(Collectors.toList());
    }

    JsonObject beatOut(Item b, U viewer) {
        JsonObject o = b.o.deepCopy();
        String id = str(b.o, "beat_id");
        put(o, "creator", beatCreator(b));
        put(o, "post_count", posts.values().stream().filter(p -> id.equals(p.parent)).count());
        put(o, "follower_count", b.followers.size());
        put(o, "created_date", b.at);
        put(o, "last_activity_date", b.last);
        put(o, "has_unread_flag", 0);
        put(o, "isEmptyState", null);
        return o;
    }

    JsonArray reactionCounts(Item i) {
        Map<Integer, Integer> counts = new java.util.TreeMap<>();
        for (int type : i.reactions.values()) counts.merge(type, 1, Integer::sum);
        JsonArray a = new JsonArray();
        counts.forEach((type, count) -> a.add(obj("type_id", type, "count", count)));
        return a;
    }

    JsonObject postOut(Item p, U viewer) {
        JsonObject o = p.o.deepCopy();
        Item beat = beats.get(p.parent);
        String id = str(p.o, "post_id");
        put(o, "beat_id", p.parent);
        put(o, "beat", beat == null ? null : beatOut(beat, viewer));
        put(o, "creator", beat != null && beat.owner == p.owner ? beatCreator(beat) : creator(p.owner));
        put(o, "created_date", p.at);
        put(o, "support", reactionCounts(p));
        put(o, "support_type_id", viewer == null ? null : p.reactions.get(viewer.id));
        put(o, "comment_count", comments.values().stream().filter(c -> id.equals(str(c.o, "post_id"))).count());
        put(o, "comments", array(topComments(id, viewer).stream().limit(2).map(c -> commentOut(c, viewer)).collect(Collectors.toList()))); // the row's two preview slots
        return o;
    }

    JsonObject commentOut(Item c, U viewer) {
        JsonObject o = c.o.deepCopy();
        Item post = posts.get(str(c.o, "post_id"));
        Item beat = post == null ? null : beats.get(post.parent);
        String id = str(c.o, "comment_id");
        List<Item> replies = comments.values().stream().filter(r -> id.equals(r.parent)).collect(Collectors.toList());
        Collections.reverse(replies); // newest first, as the reply pages
        put(o, "beat_id", beat == null ? null : str(beat.o, "beat_id"));
        put(o, "beat_creator_id", beat == null ? null : beat.owner);
        put(o, "parent_comment_id", c.parent);
        put(o, "creator", beat != null && beat.owner == c.owner ? beatCreator(beat) : creator(c.owner));
        put(o, "created_date", c.at);
        put(o, "reactions", reactionCounts(c));
        put(o, "reaction_type_id", viewer == null ? null : c.reactions.get(viewer.id));
        put(o, "reply_count", replies.size());
        put(o, "replies", array(replies.stream().limit(c.parent == null ? 10 : 0).map(r -> commentOut(r, viewer)).collect(Collectors.toList())));
        return o;
    }

    JsonObject threadUser(T t, int id, U viewer) {
        JsonObject c = creator(id);
        boolean anonymous = t.type != 1 && !t.shared.contains(id);
        U u = users.get(id);
        return obj("user_id", id, "display_name", anonymous ? (t.type == 3 ? "Support" : "Lyfer") : str(c, "display_name"),
                "name", anonymous ? null : str(c, "name"), "avatar_url", anonymous ? null : str(c, "avatar_url"), "anonymous_flag", anonymous ? 1 : 0,
                "identity_shared_flag", anonymous ? 0 : 1, "friend_status_id", u == null ? 0 : friendStatus(u, viewer));
    }

    JsonObject messageOut(T t, JsonObject m, U viewer) {
        JsonObject o = m.deepCopy();
        int from = num(m, "user_id", 0);
        o.remove("user_id");
        put(o, "creator", t.type == 1 ? creator(from) : threadUser(t, from, viewer));
        return o;
    }

    JsonObject threadOut(T t, U viewer) {
        boolean expired = t.closed || (t.expires > 0 && t.expires < System.currentTimeMillis());
        JsonObject o = obj("thread_id", t.id, "public_key", t.publicKey, "encoded_key", t.encodedKey, "type_id", t.type, "status_id", t.status,
                "expired_flag", expired ? 1 : 0, "has_replies_flag", t.messages.stream().anyMatch(m -> num(m, "user_id", 0) != viewer.id) ? 1 : 0,
                "expiration_date", t.expires, "created_date", t.at, "identity_shared_flag", t.type == 1 ? 1 : 0,
                "last_read_date", t.read.getOrDefault(viewer.id, 0L), "category", t.category, "creator", creator(t.creator),
                "users", array(java.util.stream.Stream.concat(t.members.stream(), t.left.stream()).filter(id -> id != viewer.id)
                        .map(id -> threadUser(t, id, viewer)).collect(Collectors.toList())));
        // Rows read last_message even before anything is sent: an empty one (no id, date 0) then.
        put(o, "last_message", t.messages.isEmpty() ? obj("message_id", "", "text", "", "date", 0)
                : messageOut(t, t.messages.get(t.messages.size() - 1), viewer));
        // The hub's search matches "text": the members' names as the thread's row shows them.
        List<String> names = new ArrayList<>();
        for (JsonElement u : o.getAsJsonArray("users")) names.add("@" + str(u.getAsJsonObject(), "display_name"));
        put(o, "text", String.join(", ", names));
        if (t.type == 3 && t.members.size() < 2 && !t.closed) {
            List<T> queue = threads.values().stream().filter(q -> q.type == 3 && q.members.size() < 2 && !q.closed).collect(Collectors.toList());
            put(o, "queue_position", Math.min(31, queue.indexOf(t) + 1));
        }
        return o;
    }

    JsonObject noteOut(N n, U viewer) {
        JsonObject o = obj("notification_id", n.id, "type_id", n.type, "message", n.message, "viewed_flag", n.read ? 1 : 0, "read_flag", n.read ? 1 : 0,
                "created_date", n.at, "modified_date", n.at);
        U from = users.get(n.from);
        put(o, "user", from == null ? creator(n.from) : userOut(from, viewer));
        if (n.beat != null && beats.containsKey(n.beat)) put(o, "beat", beatOut(beats.get(n.beat), viewer));
        if (n.post != null && posts.containsKey(n.post)) put(o, "post", postOut(posts.get(n.post), viewer));
        if (n.comment != null && comments.containsKey(n.comment)) put(o, "comment", commentOut(comments.get(n.comment), viewer));
        if (n.thread != null && threads.containsKey(n.thread)) put(o, "thread", threadOut(threads.get(n.thread), viewer));
        return o;
    }

    /** Tells a user about something another user did (never about their own doings). */
    void notify(int to, U from, int type, String message, String beat, String post, String comment, String thread) {
        U u = users.get(to);
        if (u == null || u == from || u.hidden.contains(from.id)) return;
        N n = new N();
        n.id = nextId++;
        n.type = type;
        n.from = from.id;
        n.message = message;
        n.beat = beat;
        n.post = post;
        n.comment = comment;
        n.thread = thread;
        u.notes.add(0, n);
    }

    // ---------------------------------------------------------------- accounts

    U byEmail(String email) {
        for (U u : users.values()) if (email != null && email.trim().equalsIgnoreCase(str(u.o, "email"))) return u;
        return null;
    }

    /** Checks one value of a sign-up or profile form; 400 with the reason when it won't do. */
    void validate(String type, String value, String countryCode, U self) {
        String v = value == null ? "" : value.trim();
        switch (type == null ? "" : type) {
            case "display_name":
                if (!v.matches("[A-Za-z0-9_.-]{2,30}")) throw new Fail(400, "Display names are 2 to 30 letters, digits, dots, dashes or underscores");
                for (U u : users.values()) if (u != self && v.equalsIgnoreCase(str(u.o, "display_name"))) throw new Fail(400, "That display name is taken");
                break;
            case "email":
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email address");
                U other = byEmail(v);
                if (other != null && other != self) throw new Fail(400, "An account with that email already exists");
                break;
            case "password":
                if (v.length() < 6) throw new Fail(400, "Passwords need at least 6 characters");
                break;
            case "phone":
                if (!v.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{6,15}")) throw new Fail(400, "Please enter a valid phone number");
                for (U u : users.values()) {
                    if (u != self && v.equals(str(u.o, "phone")) && String.valueOf(countryCode).equals(str(u.o, "country_code"))) throw new Fail(400, "That number is in use");
                }
                break;
            default:
                throw new Fail(400, "Unknown field: " + type);
        }
    }

    Object createAccount(Req r) {
        if (!"true".equals(r.q("creation"))) throw new Fail(404, "No such endpoint");
        String fid = r.str("firebase_id");
        boolean social = blank(r.str("password")) && !blank(fid);
        validate("display_name", r.str("display_name"), null, null);
        validate("email", r.str("email"), null, null);
        if (!social) validate("password", r.str("password"), null, null);
        for (U u : users.values()) if (fid != null && fid.equals(u.fid)) throw new Fail(400, "An account for that sign-in already exists");
        U u = new U();
        u.id = nextId++;
        u.fid = blank(fid) ? UUID.randomUUID().toString() : fid;
        u.password = social ? "" : r.str("password");
        JsonArray settings = new JsonArray();
        for (int i = 1; i <= SETTINGS; i++) settings.add(obj("type_id", i, "enabled_flag", i == 1 ? 0 : 1));
        u.o = obj("user_id", u.id, "email", r.str("email").trim(), "display_name", r.str("display_name").trim(), "name", r.str("display_name").trim(),
                "birth_date", r.body.has("birth_date") ? r.body.get("birth_date") : null, "categories", new JsonArray(), "support", new JsonArray(),
                "settings", settings, "purchases", new JsonArray(), "subscription", obj("active_flag", 0, "name", "Free", "google_identifier", "", "options", new JsonArray()), "chat_enabled_flag", 1, "lyf_link_enabled_flag", 1, "lyf_support_enabled_flag", 1,
                "session_count", 0, "credit_count", 0, "hide_age_restricted_flag", 1, "show_follows_flag", 1, "show_reactions_flag", 1, "require_2fa_flag", 0,
                "created_date", System.currentTimeMillis());
        users.put(u.id, u);
        return session(u);
    }

    Object login(Req r) {
        U u = byEmail(r.str("email"));
        if (u == null || u.password.isEmpty() || !u.password.equals(r.str("password"))) throw new Fail(400, "The email or password is incorrect");
        return session(u);
    }

    static final String[] EDITABLE = {"name", "display_name", "avatar_url", "location", "advice", "memory", "lesson", "categories", "birth_date",
            "show_follows_flag", "show_reactions_flag", "hide_age_restricted_flag"};

    Object updateMe(Req r) {
        U me = r.me();
        if (r.str("display_name") != null) validate("display_name", r.str("display_name"), null, me);
        String email = r.str("email");
        if (email != null && !email.trim().equalsIgnoreCase(str(me.o, "email"))) {
            validate("email", email, null, me);
            put(me.o, "email", email.trim());
        }
        for (String k : EDITABLE) if (r.body.has(k) && !r.body.get(k).isJsonNull()) me.o.add(k, r.body.get(k));
        return ok("Profile saved");
    }

    Object setProperty(Req r) {
        U me = r.me();
        JsonElement value = r.body.get("enabled_flag");
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            validate("password", value.getAsString(), null, me);
            me.password = value.getAsString();
            return ok("Password changed");
        }
        String[] keys = {null, "chat_enabled_flag", "lyf_link_enabled_flag", "lyf_support_enabled_flag", "hide_age_restricted_flag", "show_follows_flag", "show_reactions_flag"};
        int type = num(r.body, "type_id", 0);
        if (type < 1 || type >= keys.length) throw new Fail(400, "Unknown property " + type);
        put(me.o, keys[type], num(r.body, "enabled_flag", 0));
        return ok("Saved");
    }

    Object setNotification(Req r) {
        int type = num(r.body, "type_id", 0);
        JsonArray settings = arr(r.me().o, "settings");
        if (type < 1 || type > settings.size()) throw new Fail(400, "Unknown notification setting " + type);
        put(settings.get(type - 1).getAsJsonObject(), "enabled_flag", num(r.body, "enabled_flag", 0));
        return ok("Saved");
    }

    Object forgot(Req r) {
        U u = null;
        String address = r.str("email");
        if (address != null) u = byEmail(address);
        else {
            address = r.str("phone");
            for (U x : users.values()) if (address != null && address.equals(str(x.o, "phone"))) u = x;
        }
        if (u == null) throw new Fail(404, "We couldn't find an account for " + address);
        String key = UUID.randomUUID().toString(), code = code();
        resets.put(key, obj("user_id", u.id, "code", code));
        send(address, r.str("email") != null ? key : code);
        codes.put(key, code);
        return ok("We sent you a way to reset your password");
    }

    /** The reset key the app holds, when the code sent with it matches: a session for its account. */
    Object forgotVerify(Req r) {
        JsonObject reset = found(resets.get(r.seg(1)), "reset request");
        if (!String.valueOf(r.str("code")).trim().equals(str(reset, "code"))) throw new Fail(400, "That code is not right");
        return session(found(users.get(num(reset, "user_id", 0)), "user"));
    }

    Object reset(Req r) {
        JsonObject reset = found(resets.get(r.str("key_id")), "reset link");
        validate("password", r.str("password"), null, null);
        found(users.get(num(reset, "user_id", 0)), "user").password = r.str("password");
        resets.remove(r.str("key_id"));
        return ok("Your password was changed");
    }

    Object requestPhone(Req r) {
        validate("phone", r.str("phone"), r.str("country_code"), r.me());
        String code = code();
        codes.put("phone:" + r.me().id + ":" + r.str("country_code") + r.str("phone"), code);
        send(r.str("phone"), code);
        return ok("We sent a code to your number");
    }

    Object confirmPhone(Req r) {
        String key = "phone:" + r.me().id + ":" + r.str("country_code") + r.str("phone");
        if (!String.valueOf(r.str("code")).trim().equals(codes.get(key))) throw new Fail(400, "That code is not right");
        codes.remove(key);
        put(r.me().o, "phone", r.str("phone"));
        put(r.me().o, "country_code", r.str("country_code"));
        return ok("Your number was changed");
    }

    Object changeEmail(Req r) {
        validate("email", r.str("email"), null, r.me());
        put(r.me().o, "email", r.str("email").trim());
        send(r.str("email").trim(), "Your email address was changed");
        return ok("Your email address was changed");
    }

    JsonObject device(Req r) {
        String id = r.seg(2);
        JsonObject d = devices.computeIfAbsent(id, k -> obj("token", k, "status_id", 0, "attempt_count", 0, "type_id", 2));
        if (num(d, "user_id", r.me().id) != r.me().id) put(d, "status_id", 0);
        put(d, "user_id", r.me().id);
        return d;
    }

    Object deviceCode(Req r) {
        JsonObject d = device(r);
        for (String k : new String[]{"model", "os_version", "app_version", "type_id"}) if (r.body.has(k)) d.add(k, r.body.get(k));
        String code = code(), to = num(r.body, "method_id", 1) == 2 ? str(r.me().o, "email") : str(r.me().o, "phone");
        if (blank(to)) throw new Fail(400, "There is no phone number or email to send a code to");
        codes.put("device:" + r.seg(2), code);
        put(d, "status_id", 0);
        put(d, "attempt_count", 0);
        send(to, code);
        return ok("We sent you a code");
    }

    Object deviceCheck(Req r) {
        JsonObject d = device(r);
        boolean right = String.valueOf(r.str("code")).trim().equals(codes.get("device:" + r.seg(2)));
        put(d, "status_id", right ? 1 : 2);
        put(d, "attempt_count", right ? 0 : num(d, "attempt_count", 0) + 1);
        return d;
    }

    Object registerDevice(Req r) {
        String id = blank(r.str("device_token")) ? UUID.randomUUID().toString() : r.str("device_token");
        JsonObject d = devices.computeIfAbsent(id, k -> obj("token", k, "status_id", 0, "attempt_count", 0, "type_id", 2));
        put(d, "notification_token", r.str("notification_token"));
        put(d, "firebase_token", r.str("firebase_token"));
        if (r.me != null) put(d, "user_id", r.me.id);
        return ok("Device registered");
    }

    Object redeem(Req r) {
        U me = r.me();
        String code = String.valueOf(r.str("promo_code")).trim().toUpperCase(Locale.ROOT);
        Integer coins = promoCodes.get(code);
        if (coins == null) throw new Fail(404, "That promo code is not valid");
        if (!me.promos.add(code)) throw new Fail(400, "You have already used that promo code");
        put(me.o, "credit_count", num(me.o, "credit_count", 0) + coins);
        return obj("message", "Promo code applied", "coins", coins);
    }

    JsonObject avatarOut(JsonObject a, U viewer) {
        JsonObject o = a.deepCopy();
        put(o, "purchased_flag", viewer != null && viewer.masks.contains(str(a, "anonymous_avatar_id")) ? 1 : 0);
        return o;
    }

    Object buyMask(Req r) {
        JsonObject mask = found(avatars.stream().filter(a -> r.seg(2).equals(str(a, "anonymous_avatar_id"))).findFirst().orElse(null), "mask");
        r.me().masks.add(str(mask, "anonymous_avatar_id"));
        return ok("Mask purchased");
    }

    /**
     * Store purchases ("<n>.credits" adds coins, lyf.video a session) and coin purchases of sessions.
     * As the app's history reads them, credit counts what a purchase adds (coins or sessions) and
     * cost the coins it spends; session_credit and session_cost count sessions.
     */
    Object purchase(Req r) {
        U me = r.me();
        String sku = r.str("identifier");
        int coins = 0, sessions = 0, cost = 0, quantity = Math.max(1, num(r.body, "quantity", 1));
        if (sku == null) {
            cost = SESSION_COINS * quantity;
            if (num(me.o, "credit_count", 0) < cost) throw new Fail(400, "You don't have enough coins");
            sessions = quantity;
        } else if (sku.matches("\\d+\\.credits")) {
            coins = Integer.parseInt(sku.substring(0, sku.indexOf('.')));
        } else if (sku.equals("lyf.video")) {
            sessions = 1;
        } else {
            throw new Fail(400, "Unknown product " + sku);
        }
        put(me.o, "credit_count", num(me.o, "credit_count", 0) + coins - cost);
        if (num(me.o, "session_count", 0) >= 0) put(me.o, "session_count", num(me.o, "session_count", 0) + sessions);
        return record(me, obj("cost", cost, "credit", coins + sessions, "session_cost", 0, "session_credit", sessions, "quantity", quantity,
                "identifier", sku == null ? "coins" : sku, "receipt", r.str("receipt") == null ? "coins" : r.str("receipt"),
                "product", obj("type_id", num(r.body, "type_id", sku == null ? 6 : 1))));
    }

    Object subscribe(Req r) {
        U me = r.me();
        String sku = r.str("identifier");
        if (blank(sku) || !sku.startsWith("lyf.")) throw new Fail(400, "Unknown subscription " + sku);
        put(me.o, "subscription", obj("active_flag", 1, "name", sku, "google_identifier", sku, "subscription_id", nextId++, "options", new JsonArray()));
        put(me.o, "session_count", -1);
        return record(me, obj("cost", 0, "credit", 0, "quantity", 1, "identifier", sku, "receipt", sku, "product", obj("type_id", 2)));
    }

    JsonObject record(U me, JsonObject purchase) {
        put(purchase, "purchase_id", nextId++);
        put(purchase, "created_date", System.currentTimeMillis());
        arr(me.o, "purchases").add(purchase);
        if (!me.o.has("purchases")) put(me.o, "purchases", array(List.of(purchase)));
        return purchase;
    }

    // ---------------------------------------------------------------- friends

    Object requestFriend(Req r) {
        U me = r.me(), other = user(r.seg(1));
        if (other == me) throw new Fail(400, "You can't add yourself");
        if (other.hidden.contains(me.id)) throw new Fail(400, "You can't add this user");
        if (me.asked.remove(other.id)) return befriend(me, other);
        if (!other.friends.contains(me.id) && other.asked.add(me.id)) notify(other.id, me, 1, "wants to be your friend", null, null, null, null);
        return ok("Friend request sent");
    }

    Object acceptFriend(Req r) {
        U me = r.me(), other = user(r.seg(1));
        if (!me.asked.remove(other.id)) throw new Fail(404, "There is no friend request from that user");
        return befriend(me, other);
    }

    JsonObject befriend(U me, U other) {
        me.friends.add(other.id);
        other.friends.add(me.id);
        other.asked.remove(me.id);
        notify(other.id, me, 15, "accepted your friend request", null, null, null, null);
        return ok("You are now friends");
    }

    Object removeFriend(Req r) {
        U me = r.me(), other = user(r.seg(1));
        me.friends.remove(other.id);
        other.friends.remove(me.id);
        me.asked.remove(other.id);
        other.asked.remove(me.id);
        return ok("Removed");
    }

    List<JsonObject> friends(U me, String search, boolean chat) {
        return me.friends.stream().map(users::get).filter(u -> u != null && contains(str(u.o, "display_name") + " " + str(u.o, "name"), search)
                && (!chat || num(u.o, "chat_enabled_flag", 1) == 1)).map(u -> userOut(u, me)).collect(Collectors.toList());
    }

    Object hideUser(Req r) {
        U me = r.me(), other = user(r.seg(1));
        me.hidden.add(other.id);
        me.friends.remove(other.id);
        other.friends.remove(me.id);
        me.asked.remove(other.id);
        other.asked.remove(me.id);
        return ok("You won't see this user any more");
    }

    // ---------------------------------------------------------------- beats

    Item beat(String id) {
        return found(beats.get(id), "experience");
    }

    Object createBeat(Req r) {
        String id = r.seg(1);
        if (beats.containsKey(id)) throw new Fail(400, "That experience already exists");
        if (blank(r.str("name"))) throw new Fail(400, "Your experience needs a name");
        Item b = new Item();
        b.owner = r.me().id;
        b.o = r.body.deepCopy();
        for (String k : new String[]{"creator", "post_count", "follower_count", "isEmptyState", "has_unread_flag"}) b.o.remove(k);
        put(b.o, "beat_id", id);
        put(b.o, "status_id", 1);
        put(b.o, "featured_flag", 0);
        if (!b.o.has("allow_comments_flag")) put(b.o, "allow_comments_flag", 1);
        beats.put(id, b);
        return ok("Experience created");
    }

    Object updateBeat(Req r) {
        Item b = beat(r.seg(1));
        owner(b, r.me(), "experience");
        for (String k : new String[]{"name", "description", "banner_url", "permission_type_id", "anonymous_avatar_id", "categories"}) {
            if (r.body.has(k) && !r.body.get(k).isJsonNull()) b.o.add(k, r.body.get(k));
        }
        if (r.body.has("description")) put(b.o, "display_description", r.str("description"));
        if (r.body.has("allow_comments")) put(b.o, "allow_comments_flag", num(r.body, "allow_comments", 1));
        b.last = System.currentTimeMillis();
        return ok("Experience saved");
    }

    Object deleteBeat(Req r) {
        owner(beat(r.seg(1)), r.me(), "experience");
        beats.remove(r.seg(1));
        posts.values().removeIf(p -> r.seg(1).equals(p.parent));
        comments.values().removeIf(c -> !posts.containsKey(str(c.o, "post_id")));
        return ok("Experience deleted");
    }

    Object beatStatus(Req r) {
        Item b = beat(r.seg(1));
        owner(b, r.me(), "experience");
        put(b.o, "status_id", r.seg(2).equals("complete") ? 2 : 1);
        b.last = System.currentTimeMillis();
        return ok(r.seg(2).equals("complete") ? "Experience completed" : "Experience reactivated");
    }

    Object follow(Req r) {
        Item b = beat(r.seg(1));
        U me = r.me();
        if (r.seg(2).equals("unfollow")) b.followers.remove(me.id);
        else if (visible(b, me) && b.owner != me.id && b.followers.add(me.id)) {
            notify(b.owner, me, 2, "started following " + str(b.o, "name"), r.seg(1), null, null, null);
        }
        return ok(r.seg(2).equals("unfollow") ? "Unfollowed" : "Following");
    }

    /** Beats of a category (or 0 all, -1 recommended, -2 recent), matching the search text; 51 a page plus one (the app keeps 51 of 52). */
    Object searchBeats(Req r) {
        int cid = Integer.parseInt(r.seg(1).equals("null") ? "0" : r.seg(1));
        String search = r.q("search");
        U me = r.me;
        Set<String> mine = me == null ? Set.of() : categoryIds(me.o);
        boolean adult = me == null || num(me.o, "hide_age_restricted_flag", 1) == 1;
        List<JsonObject> found = visibleBeats(me, b -> {
            Set<String> cats = categoryIds(b.o);
            boolean restricted = categories.stream().anyMatch(c -> num(c, "age_restricted_flag", 0) == 1 && cats.contains(str(c, "category_id")));
            if (adult && restricted || num(b.o, "status_id", 1) != 1 && cid < 0) return false;
            if (!contains(str(b.o, "name") + " " + str(b.o, "description"), search)) return false;
            if (cid > 0) return cats.contains(String.valueOf(cid));
            if (cid == -1) return me == null || b.owner != me.id && (mine.isEmpty() || cats.stream().anyMatch(mine::contains));
            return true;
        });
        if (cid == -2) found.sort(Comparator.comparingLong((JsonObject b) -> b.get("created_date").getAsLong()).reversed());
        if (cid == -1) found.sort(Comparator.comparingInt((JsonObject b) -> b.get("follower_count").getAsInt()).reversed());
        return array(page(found, r.qi("p", 1), 51, true));
    }

    /** Own beats 50 a page, follows 51, each plus one (the app keeps 50 of 51 and 51 of 52). */
    Object beatList(Req r) {
        U me = r.me, owner = r.seg(0).equals("user") ? user(r.seg(1)) : r.me();
        boolean following = r.seg.get(r.seg.size() - 1).equals("following");
        if (following && owner != me && num(owner.o, "show_follows_flag", 1) == 0) return new JsonArray();
        List<JsonObject> found = visibleBeats(me, b -> (following ? b.followers.contains(owner.id) : b.owner == owner.id)
                && contains(str(b.o, "name"), r.q("search")));
        return array(page(found, r.qi("p", 1), following ? 51 : 50, true));
    }

    Object home(Req r) {
        U me = r.me;
        List<JsonObject> all = visibleBeats(me, b -> num(b.o, "status_id", 1) == 1);
        List<JsonObject> popular = all.stream().sorted(Comparator.comparingInt((JsonObject b) -> -b.get("follower_count").getAsInt())).limit(5).collect(Collectors.toList());
        JsonArray sections = new JsonArray();
        if (me != null) {
            section(sections, 3, "Your Experiences", null, visibleBeats(me, b -> b.owner == me.id));
            section(sections, 2, "Following", null, visibleBeats(me, b -> b.followers.contains(me.id)));
            Set<String> mine = categoryIds(me.o);
            List<JsonObject> recommended = visibleBeats(me, b -> b.owner != me.id && num(b.o, "status_id", 1) == 1
                    && (mine.isEmpty() || categoryIds(b.o).stream().anyMatch(mine::contains)));
            recommended.sort(Comparator.comparingInt((JsonObject b) -> b.get("follower_count").getAsInt()).reversed());
            section(sections, 5, "Recommended for You", null, recommended.stream().limit(10).collect(Collectors.toList()));
        }
        section(sections, 1, "Recent Experiences", null, all.stream().limit(10).collect(Collectors.toList()));
        if (me != null && num(me.o, "lyf_link_enabled_flag", 1) == 1) section(sections, 4, "Lyf Link", null, null);
        for (JsonObject c : categories) {
            section(sections, 12, str(c, "name"), num(c, "category_id", 0), all.stream().filter(b -> categoryIds(b).contains(str(c, "category_id")))
                    .limit(10).collect(Collectors.toList()));
        }
        if (me != null && num(me.o, "lyf_support_enabled_flag", 1) == 1) section(sections, 6, "Lyf Support", null, null);
        if (!quotes.isEmpty()) sections.add(obj("type_id", 9, "title", "Quotes", "see_all_flag", false, "beats", new JsonArray(), "quotes", array(quotes)));
        section(sections, 10, "Invite Friends", null, null);
        boolean creator = me != null && beats.values().stream().anyMatch(b -> b.owner == me.id);
        section(sections, creator ? 14 : 11, creator ? "Create Another Experience" : "Create an Experience", null, null);
        section(sections, 8, "Explore All Experiences", null, null);
        JsonObject header = obj("type_id", popular.isEmpty() ? 0 : 1, "title", "Featured", "see_all_flag", 0, "beats", array(popular), "quotes", new JsonArray());
        return obj("header", header, "sections", sections);
    }

    static void section(JsonArray sections, int type, String title, Integer category, List<JsonObject> beats) {
        if (beats != null && beats.isEmpty()) return;
        sections.add(obj("type_id", type, "title", title, "category_id", category, "see_all_flag", beats != null,
                "beats", array(beats == null ? List.of() : beats), "quotes", new JsonArray()));
    }

    Object followers(Req r) {
        Item b = beat(r.seg(1));
        return array(page(b.followers.stream().map(users::get).filter(u -> u != null && contains(str(u.o, "display_name"), r.q("search")))
                .map(u -> creator(u.id)).collect(Collectors.toList()), r.qi("p", 1), 20, false));
    }

    // ---------------------------------------------------------------- posts, comments, reactions

    Object createPost(Req r) {
        Item b = beat(r.seg(1));
        U me = r.me();
        if (b.owner != me.id) throw new Fail(400, "Only the creator of an experience can post to it");
        if (num(b.o, "status_id", 1) == 2) throw new Fail(400, "This experience is completed");
        String id = blank(r.str("post_id")) ? UUID.randomUUID().toString() : r.str("post_id");
        Item p = new Item();
        p.owner = me.id;
        p.parent = r.seg(1);
        p.o = obj("post_id", id, "text", r.str("text"), "attachments", arr(r.body, "attachments"));
        posts.put(id, p);
        b.last = p.at;
        for (int f : b.followers) notify(f, me, 3, "posted in " + str(b.o, "name"), p.parent, id, null, null);
        return ok("Posted");
    }

    Object postsOf(Req r) {
        beat(r.seg(1));
        List<JsonObject> found = posts.values().stream().filter(p -> r.seg(1).equals(p.parent)).sorted(Comparator.comparingLong((Item p) -> -p.at))
                .map(p -> postOut(p, r.me)).collect(Collectors.toList());
        return array(page(found, r.qi("p", 1), 20, false));
    }

    Item post(String id) {
        Item p = found(posts.get(id), "post");
        return p;
    }

    Object updatePost(Req r) {
        Item p = post(r.seg(1));
        owner(p, r.me(), "post");
        put(p.o, "text", r.str("text"));
        if (r.body.has("attachments")) put(p.o, "attachments", arr(r.body, "attachments"));
        return ok("Post saved");
    }

    Object deletePost(Req r) {
        Item p = post(r.seg(1));
        Item b = beats.get(p.parent);
        if (p.owner != r.me().id && (b == null || b.owner != r.me().id)) throw new Fail(400, "You can't delete this post");
        posts.remove(r.seg(1));
        comments.values().removeIf(c -> r.seg(1).equals(str(c.o, "post_id")));
        return ok("Post deleted");
    }

    /** A reaction of a type; the same type again takes it back. */
    Object react(Req r) {
        boolean onPost = r.seg(0).equals("post");
        Item i = onPost ? post(r.seg(1)) : found(comments.get(r.seg(1)), "comment");
        U me = r.me();
        int type = num(r.body, "type", 1);
        if (Integer.valueOf(type).equals(i.reactions.get(me.id)) || type == 0) i.reactions.remove(me.id);
        else {
            i.reactions.put(me.id, type);
            String post = onPost ? r.seg(1) : str(i.o, "post_id");
            Item p = posts.get(post);
            notify(i.owner, me, onPost ? 3 : 12, onPost ? "reacted to your post" : "reacted to your comment", p == null ? null : p.parent, post,
                    onPost ? null : r.seg(1), null);
        }
        return ok("Reaction saved");
    }

    Object reactors(Req r) {
        Item i = r.seg(0).equals("post") ? post(r.seg(1)) : found(comments.get(r.seg(1)), "comment");
        List<JsonObject> out = new ArrayList<>();
        i.reactions.forEach((id, type) -> {
            JsonObject c = creator(id);
            out.add(obj("user_id", id, "type_id", type, "display_name", str(c, "display_name"), "avatar_url", str(c, "avatar_url")));
        });
        return array(page(out, r.qi("p", 1), 20, false));
    }

    Object createComment(Req r) {
        Item p = post(r.seg(1));
        Item b = beats.get(p.parent);
        U me = r.me();
        if (b != null && (num(b.o, "allow_comments_flag", 1) != 1 || num(b.o, "status_id", 1) == 2)) throw new Fail(400, "Comments are turned off here");
        if (blank(r.str("text")) && arr(r.body, "attachments").size() == 0) throw new Fail(400, "Your comment is empty");
        String id = blank(r.str("comment_id")) ? UUID.randomUUID().toString() : r.str("comment_id");
        Item c = new Item();
        c.owner = me.id;
        c.parent = blank(r.str("reply_id")) ? null : found(comments.get(r.str("reply_id")), "comment").o.get("comment_id").getAsString();
        c.o = obj("comment_id", id, "post_id", r.seg(1), "text", r.str("text"), "attachments", arr(r.body, "attachments"), "mentions", arr(r.body, "mentions"));
        comments.put(id, c);
        if (b != null) b.last = c.at;
        notify(p.owner, me, 4, "commented on your post", p.parent, r.seg(1), id, null);
        if (c.parent != null) notify(comments.get(c.parent).owner, me, 6, "replied to your comment", p.parent, r.seg(1), id, null);
        for (JsonElement m : arr(r.body, "mentions")) {
            notify(num(m.getAsJsonObject(), "user_id", 0), me, 13, "mentioned you in a comment", p.parent, r.seg(1), id, null);
        }
        return ok("Comment posted");
    }

    /** A post's top-level comments, newest first: the app turns each page round and puts older pages above. */
    List<Item> topComments(String post, U viewer) {
        List<Item> all = comments.values().stream().filter(c -> c.parent == null && post.equals(str(c.o, "post_id")) && (viewer == null || !viewer.hidden.contains(c.owner)))
                .collect(Collectors.toList());
        Collections.reverse(all);
        return all;
    }

    /** Top-level comments of a post, newest first, 20 a page; cid picks the page that holds that comment. */
    Object commentsOf(Req r) {
        post(r.seg(1));
        List<JsonObject> all = topComments(r.seg(1), r.me).stream().map(c -> commentOut(c, r.me)).collect(Collectors.toList());
        int p = r.qi("p", 1);
        String cid = r.q("cid");
        for (int i = 0; i < all.size() && !cid.equals("-1"); i++) if (cid.equals(str(all.get(i), "comment_id"))) p = i / 20 + 1;
        return envelope(all, p, 20);
    }

    /** A comment's replies, newest first, ten a page (the app counts pages of ten and puts older pages below). */
    Object replies(Req r) {
        found(comments.get(r.seg(1)), "comment");
        List<JsonObject> all = comments.values().stream().filter(c -> r.seg(1).equals(c.parent)).map(c -> commentOut(c, r.me)).collect(Collectors.toList());
        Collections.reverse(all);
        return array(page(all, r.qi("p", 1), 10, false));
    }

    Object deleteComment(Req r) {
        Item c = found(comments.get(r.seg(1)), "comment");
        Item p = posts.get(str(c.o, "post_id"));
        if (c.owner != r.me().id && (p == null || p.owner != r.me().id)) throw new Fail(400, "You can't delete this comment");
        comments.remove(r.seg(1));
        comments.values().removeIf(x -> r.seg(1).equals(x.parent));
        return ok("Comment deleted");
    }

    /** The user's posts, 51 a page plus one (the app keeps 51 of 52). */
    Object activity(Req r) {
        U me = r.me();
        List<JsonObject> found = posts.values().stream().filter(p -> p.owner == me.id).sorted(Comparator.comparingLong((Item p) -> -p.at))
                .map(p -> postOut(p, me)).collect(Collectors.toList());
        return array(page(found, r.qi("p", 1), 51, true));
    }

    Object report(Req r) {
        Map<String, Map<String, ?>> kinds = Map.of("beat", beats, "post", posts, "thread", threads, "comment", comments);
        if (r.seg(0).equals("user")) user(r.seg(1));
        else if (!kinds.containsKey(r.seg(0))) throw new Fail(404, "No such endpoint");
        else found(kinds.get(r.seg(0)).get(r.seg(1)), r.seg(0));
        reports.add(obj("type", r.seg(0), "id", r.seg(1), "text", r.str("text"), "user_id", r.me().id, "created_date", System.currentTimeMillis()));
        return ok("Thanks, we'll look into it");
    }

    // ---------------------------------------------------------------- notifications

    Object notifications(Req r) {
        U me = r.me();
        return envelope(me.notes.stream().map(n -> noteOut(n, me)).collect(Collectors.toList()), r.qi("page", 1), 20);
    }

    Object readNote(Req r) {
        N n = found(r.me().notes.stream().filter(x -> r.seg(1).equals(String.valueOf(x.id))).findFirst().orElse(null), "notification");
        n.read = true;
        return ok("Read");
    }

    // ---------------------------------------------------------------- threads and messages

    T thread(Req r, String id) {
        T t = found(threads.get(id), "conversation");
        if (!t.members.contains(r.me().id)) throw new Fail(400, "You are not in this conversation");
        return t;
    }

    T newThread(Req r, int type) {
        String id = r.seg(1);
        if (threads.containsKey(id)) throw new Fail(400, "That conversation already exists");
        if (blank(r.str("public_key")) || blank(r.str("encoded_key"))) throw new Fail(400, "A conversation needs its keys");
        T t = new T();
        t.id = id;
        t.type = type;
        t.creator = r.me().id;
        t.publicKey = r.str("public_key");
        t.encodedKey = r.str("encoded_key");
        t.members.add(r.me().id);
        threads.put(id, t);
        return t;
    }

    Object createThread(Req r) {
        U me = r.me();
        List<Integer> others = new ArrayList<>();
        for (JsonElement e : arr(r.body, "users")) {
            U u = user(str(e.getAsJsonObject(), "user_id"));
            if (u != me && !others.contains(u.id)) others.add(u.id);
            if (u.hidden.contains(me.id) || num(u.o, "chat_enabled_flag", 1) != 1) throw new Fail(400, str(u.o, "display_name") + " isn't taking messages");
        }
        if (others.isEmpty()) throw new Fail(400, "Pick someone to chat with");
        T t = newThread(r, 1);
        t.members.addAll(others);
        for (int o : others) notify(o, me, 8, "started a conversation with you", null, null, null, t.id);
        return threadOut(t, me);
    }

    /** Joins a waiting Lyf Link of another user that shares a topic, or waits for one with a new thread. */
    Object createLyfLink(Req r) {
        U me = r.me();
        Set<String> topics = new HashSet<>();
        for (JsonElement c : arr(r.body, "categories")) topics.add(str(c.getAsJsonObject(), "category_id"));
        for (T t : threads.values()) {
            if (t.type == 2 && !t.closed && t.members.size() == 1 && t.members.get(0) != me.id && !me.hidden.contains(t.members.get(0))
                    && (topics.isEmpty() || t.category == null || topics.contains(str(t.category, "category_id")))) {
                t.members.add(me.id);
                t.expires = System.currentTimeMillis() + 24 * HOUR;
                t.status = 1;
                notify(t.members.get(0), me, 9, "Your Lyf Link found a match", null, null, null, t.id);
                return threadOut(t, me);
            }
        }
        T t = newThread(r, 2);
        JsonArray cats = arr(r.body, "categories");
        t.category = cats.size() > 0 ? cats.get(0).getAsJsonObject() : null;
        t.status = 0;
        return threadOut(t, me);
    }

    Object supportStatus(Req r) {
        U me = r.me();
        if (num(me.o, "lyf_support_enabled_flag", 1) != 1) return obj("status", 0, "value", "Lyf Support is turned off in your settings");
        if (threads.values().stream().anyMatch(t -> t.type == 3 && t.creator == me.id && !t.closed && (t.expires == 0 || t.expires > System.currentTimeMillis()))) {
            return obj("status", 0, "value", "You already have an open Lyf Support session");
        }
        if (num(me.o, "session_count", 0) == 0) return obj("status", 0, "value", "You have no Lyf Support sessions left");
        return obj("status", 1, "value", "available");
    }

    /** Uses up one session (none for subscribers), kept in the history as used for that thread; 400 when there is none left. */
    void useSession(U me, String threadId) {
        int sessions = num(me.o, "session_count", 0);
        if (sessions == 0) throw new Fail(400, "You have no Lyf Support sessions left");
        if (sessions < 0) return;
        put(me.o, "session_count", sessions - 1);
        record(me, obj("cost", 1, "credit", 0, "session_cost", 1, "session_credit", 0, "quantity", 1, "identifier", "lyf.support", "receipt", threadId));
    }

    Object createSupport(Req r) {
        JsonObject status = (JsonObject) supportStatus(r);
        if (num(status, "status", 0) != 1) throw new Fail(400, str(status, "value"));
        useSession(r.me(), r.seg(1));
        T t = newThread(r, 3);
        t.status = 0;
        return threadOut(t, r.me());
    }

    Object extendSupport(Req r) {
        T t = thread(r, r.seg(1));
        if (t.closed) throw new Fail(400, "This session has ended");
        useSession(r.me(), t.id);
        t.expires = Math.max(System.currentTimeMillis(), t.expires) + HOUR / 2;
        return ok("Your session was extended by 30 minutes");
    }

    /** A request no listener took yet gives its session back, and its use leaves the history. */
    Object cancelSupport(Req r) {
        T t = thread(r, r.seg(1));
        if (t.members.size() < 2 && !t.closed && num(r.me().o, "session_count", 0) >= 0) {
            put(r.me().o, "session_count", num(r.me().o, "session_count", 0) + 1);
            for (java.util.Iterator<JsonElement> i = arr(r.me().o, "purchases").iterator(); i.hasNext(); ) {
                JsonObject p = i.next().getAsJsonObject();
                if ("lyf.support".equals(str(p, "identifier")) && t.id.equals(str(p, "receipt"))) i.remove();
            }
        }
        threads.remove(t.id);
        return ok("Cancelled");
    }

    Object closeThread(Req r) {
        T t = found(threads.get(r.seg(1)), "conversation");
        if (!t.left.contains(r.me().id)) thread(r, t.id);
        t.closed = true;
        t.status = 2;
        t.expires = System.currentTimeMillis();
        for (int m : t.members) notify(m, r.me(), 10, "ended the conversation", null, null, null, t.id);
        return ok("Conversation ended");
    }

    Object shareIdentity(Req r) {
        thread(r, r.seg(1)).shared.add(r.me().id);
        return ok("Identity shared");
    }

    Object leaveThread(Req r) {
        T t = thread(r, r.seg(1));
        t.members.remove(Integer.valueOf(r.me().id));
        t.left.add(r.me().id);
        if (t.members.isEmpty() || t.type != 1) threads.remove(t.id);
        return ok("Conversation deleted");
    }

    Object sendMessage(Req r) {
        T t = thread(r, r.seg(1));
        U me = r.me();
        if (t.closed || (t.expires > 0 && t.expires < System.currentTimeMillis())) throw new Fail(400, "This conversation has ended");
        if (blank(r.str("text")) && arr(r.body, "attachments").size() == 0) throw new Fail(400, "Your message is empty");
        String id = blank(r.str("message_id")) ? UUID.randomUUID().toString() : r.str("message_id");
        if (t.messages.stream().noneMatch(m -> id.equals(str(m, "message_id")))) {
            t.messages.add(obj("message_id", id, "text", r.str("text"), "attachments", r.body.has("attachments") ? arr(r.body, "attachments") : null,
                    "date", System.currentTimeMillis(), "user_id", me.id));
        }
        t.read.put(me.id, System.currentTimeMillis());
        return ok("Sent");
    }

    /** Newest first, 40 a page plus one to show that more follow. */
    Object messages(Req r) {
        T t = thread(r, r.seg(1));
        U me = r.me();
        long since = r.seg(2).equals("newmessages") ? t.read.getOrDefault(me.id, 0L) : -1;
        List<JsonObject> out = new ArrayList<>();
        for (int i = t.messages.size() - 1; i >= 0; i--) {
            if (t.messages.get(i).get("date").getAsLong() > since) out.add(messageOut(t, t.messages.get(i), me));
        }
        t.read.put(me.id, System.currentTimeMillis());
        return array(since >= 0 ? out : page(out, r.qi("p", 1), 40, true));
    }

    Object threadsOf(Req r) {
        U me = r.me();
        List<JsonObject> out = threads.values().stream().filter(t -> t.members.contains(me.id))
                .sorted(Comparator.comparingLong((T t) -> -(t.messages.isEmpty() ? t.at : t.messages.get(t.messages.size() - 1).get("date").getAsLong())))
                .map(t -> threadOut(t, me)).collect(Collectors.toList());
        return array(page(out, r.qi("p", 1), 20, false));
    }

    Object startCall(Req r) {
        U me = r.me();
        JsonObject call = obj("session_id", "session-" + r.seg(1), "token_id", UUID.randomUUID().toString(), "users", arr(r.body, "users"), "user_id", me.id);
        calls.put(r.seg(1), call);
        return obj("session_id", str(call, "session_id"), "token_id", str(call, "token_id"));
    }

    // ---------------------------------------------------------------- media searches and files

    static List<JsonObject> matching(List<JsonObject> media, String key, String q) {
        return media.stream().filter(m -> contains(str(m, key), q)).collect(Collectors.toList());
    }

    /**
     * The YouTube Data API needs key and part, defaults maxResults to 5 and caps it at 50. Here
     * neither key nor part is read, and maxResults defaults to 12 with no cap. Matching is a
     * case-insensitive substring test on the title, and there is no nextPageToken, pageInfo, kind
     * or etag.
     */
    Object youtubeSearch(Req r) {
        int max = r.qi("maxResults", 12);
        return obj("items", array(matching(youtube, "title", r.q("q")).stream().limit(max).map(v -> obj("id", obj("videoId", str(v, "id")), "snippet", snippet(v)))
                .collect(Collectors.toList())));
    }

    /**
     * YouTube's videos.list answers with the parts that part names, plus kind and etag. Here every
     * item holds only id and snippet, whatever part asks for.
     */
    Object youtubeVideos(Req r) {
        List<String> ids = Arrays.asList(r.q("id").split(","));
        return obj("items", array(youtube.stream().filter(v -> ids.contains(str(v, "id"))).map(v -> obj("id", str(v, "id"), "snippet", snippet(v)))
                .collect(Collectors.toList())));
    }

    /**
     * YouTube gives each thumbnail size its own url, width and height. Here all three sizes share
     * the one seeded url and carry no dimensions.
     */
    static JsonObject snippet(JsonObject v) {
        JsonObject thumb = obj("url", str(v, "thumb"));
        return obj("title", str(v, "title"), "thumbnails", obj("default", thumb, "medium", thumb, "high", thumb));
    }

    /**
     * Custom Search counts start from 1, allows num of at most 10, and needs key and cx. Here
     * start counts from 0 through skip(start), num has no cap, and key and cx are not read. For
     * example, 25 matches with start 0 and num 10 give matches 0 to 9 and a nextPage startIndex of
     * 10.
     */
    Object imageSearch(Req r) {
        List<JsonObject> found = matching(images, "title", r.q("q"));
        int start = Math.max(0, r.qi("start", 0)), num = r.qi("num", 10);
        List<JsonObject> items = found.stream().skip(start).limit(num).map(i -> obj("link", str(i, "link"), "title", str(i, "title"),
                "image", obj("thumbnailLink", str(i, "thumb")))).collect(Collectors.toList());
        JsonObject out = obj("items", array(items));
        if (start + num < found.size()) put(out, "queries", obj("nextPage", array(List.of(obj("startIndex", start + num)))));
        return out;
    }

    /**
     * Vimeo's API needs an access token, returns a paging object with next and previous links, and
     * ends each uri with the video's numeric id. Here no token is read and there is no paging
     * object. The uri ends with the hashCode of the seeded JsonObject, and pictures hold one 1280
     * by 720 size. With 30 matches and per_page 12, page 2 gives matches 12 to 23.
     */
    Object vimeoSearch(Req r) {
        List<JsonObject> found = matching(vimeo, "name", r.q("query"));
        int page = Math.max(1, r.qi("page", 1)), per = r.qi("per_page", 12);
        List<JsonObject> data = page(found, page, per, false).stream().map(v -> obj("uri", "/videos/" + v.hashCode(), "name", str(v, "name"), "link", str(v, "link"),
                "pictures", obj("sizes", array(List.of(obj("width", 1280, "height", 720, "link", str(v, "picture"))))))).collect(Collectors.toList());
        return obj("total", found.size(), "page", page, "per_page", per, "data", array(data));
    }

    /**
     * S3 checks each request's signature and answers a PUT with an empty body and an ETag header.
     * Here any request is stored and answered with a JSON message, under the path after "s3".
     */
    Object putFile(Req r) {
        files.put(String.join("/", r.seg.subList(1, r.seg.size())), new Object[]{r.raw, r.contentType == null ? "application/octet-stream" : r.contentType});
        return ok("Stored");
    }

    /**
     * A missing key answers 404 with a JSON message, where S3 answers 404 with an XML NoSuchKey
     * error. The body is sent whole with only Content-Type set: no ETag, Last-Modified or Range
     * handling.
     */
    Object getFile(Req r) {
        Object[] f = found(files.get(String.join("/", r.seg.subList(1, r.seg.size()))), "file");
        return new MockResponse().setHeader("Content-Type", f[1]).setBody(new Buffer().write((byte[]) f[0]));
    }

    // ---------------------------------------------------------------- the endpoint table

    void on(String method, String pattern, int auth, Handler h) {
        routes.add(new Route(method, pattern, auth, h));
    }

    void routes() {
        // accounts and sign-in
        on("POST", "/token", PUBLIC, this::login);
        on("POST", "/securetoken/v1/token", PUBLIC, this::refreshIdToken);
        on("POST", "/me", PUBLIC, this::createAccount);
        on("POST", "/validate", PUBLIC, r -> {
            validate(r.str("type"), r.str("value"), r.str("country_code"), null);
            return obj("message", "ok", "token", "valid");
        });
        on("POST", "/me/validation", ACCOUNT, r -> {
            validate(r.str("type"), r.str("value"), r.str("country_code"), r.me());
            return obj("message", "ok", "token", "valid");
        });
        on("POST", "/forgot", PUBLIC, this::forgot);
        on("POST", "/forgot/*", PUBLIC, this::forgotVerify);
        on("POST", "/reset", PUBLIC, this::reset);
        on("GET", "/me", ACCOUNT, r -> userOut(r.me(), r.me()));
        on("PUT", "/me", ACCOUNT, this::updateMe);
        on("DELETE", "/me", ACCOUNT, r -> {
            U me = r.me();
            users.remove(me.id);
            beats.values().removeIf(b -> b.owner == me.id);
            for (U u : users.values()) {
                u.friends.remove(me.id);
                u.asked.remove(me.id);
            }
            return ok("Your account was deleted");
        });
        on("PUT", "/me/notifications", ACCOUNT, this::setNotification);
        on("PUT", "/me/properties", ACCOUNT, this::setProperty);
        on("POST", "/me/promotions", ACCOUNT, this::redeem);
        on("POST", "/me/email", ACCOUNT, this::changeEmail);
        on("POST", "/me/phone", ACCOUNT, this::requestPhone);
        on("PUT", "/me/phone", ACCOUNT, this::confirmPhone);
        on("GET", "/me/device/*", ACCOUNT, this::device);
        on("POST", "/me/device/*", ACCOUNT, this::deviceCode);
        on("POST", "/me/device/*/code", ACCOUNT, this::deviceCheck);
        on("POST", "/me/devices", SIGNED_IN, this::registerDevice);
        on("GET", "/avatars", SIGNED_IN, r -> array(avatars.stream().map(a -> avatarOut(a, r.me)).collect(Collectors.toList())));
        on("POST", "/me/avatars/*", ACCOUNT, this::buyMask);
        on("POST", "/me/purchases", ACCOUNT, this::purchase);
        on("PUT", "/me/subscribe", ACCOUNT, this::subscribe);
        // users and friends
        on("GET", "/user/*", SIGNED_IN, r -> userOut(user(r.seg(1)), r.me));
        on("POST", "/user/*/hide", ACCOUNT, this::hideUser);
        on("POST", "/friend/*", ACCOUNT, this::requestFriend);
        on("PUT", "/friend/*", ACCOUNT, this::acceptFriend);
        on("DELETE", "/friend/*", ACCOUNT, this::removeFriend);
        on("GET", "/me/friends", ACCOUNT, r -> array(page(friends(r.me(), r.q("search"), r.q("filter_chat").equals("1")), r.qi("p", 1), 20, false)));
        on("GET", "/me/friendlist", ACCOUNT, r -> obj("requests", array(r.me().asked.stream().map(this::creator).collect(Collectors.toList())),
                "friends", obj("data", array(page(friends(r.me(), r.q("search"), false), r.qi("p", 1), 20, false)))));
        // content
        on("GET", "/categories", PUBLIC, r -> array(categories));
        on("GET", "/me/home", SIGNED_IN, this::home);
        on("GET", "/category/*/beats", SIGNED_IN, this::searchBeats);
        on("GET", "/me/following", ACCOUNT, this::beatList);
        on("GET", "/me/beats", ACCOUNT, this::beatList);
        on("GET", "/user/*/following", SIGNED_IN, this::beatList);
        on("GET", "/user/*/beats", SIGNED_IN, this::beatList);
        on("GET", "/beat/*", SIGNED_IN, r -> {
            Item b = beat(r.seg(1));
            if (!visible(b, r.me)) throw new Fail(400, "This experience is private");
            return beatOut(b, r.me);
        });
        on("POST", "/beat/*", ACCOUNT, this::createBeat);
        on("PUT", "/beat/*", ACCOUNT, this::updateBeat);
        on("DELETE", "/beat/*", ACCOUNT, this::deleteBeat);
        on("POST", "/beat/*/complete", ACCOUNT, this::beatStatus);
        on("POST", "/beat/*/reactivate", ACCOUNT, this::beatStatus);
        on("POST", "/beat/*/hide", ACCOUNT, r -> {
            beat(r.seg(1));
            r.me().hiddenBeats.add(r.seg(1));
            return ok("You won't see this experience any more");
        });
        on("POST", "/beat/*/follow", ACCOUNT, this::follow);
        on("POST", "/beat/*/unfollow", ACCOUNT, this::follow);
        on("GET", "/beat/*/followers", SIGNED_IN, this::followers);
        on("GET", "/beat/*/posts", SIGNED_IN, this::postsOf);
        on("POST", "/beat/*/posts", ACCOUNT, this::createPost);
        on("POST", "/*/*/report", ACCOUNT, this::report);
        on("GET", "/post/*", SIGNED_IN, r -> postOut(post(r.seg(1)), r.me));
        on("PUT", "/post/*", ACCOUNT, this::updatePost);
        on("DELETE", "/post/*", ACCOUNT, this::deletePost);
        on("POST", "/post/*/support", ACCOUNT, this::react);
        on("GET", "/post/*/supporters", SIGNED_IN, this::reactors);
        on("GET", "/post/*/comments", SIGNED_IN, this::commentsOf);
        on("POST", "/post/*/comments", ACCOUNT, this::createComment);
        on("GET", "/me/activity", ACCOUNT, this::activity);
        on("DELETE", "/comment/*", ACCOUNT, this::deleteComment);
        on("POST", "/comment/*/reaction", ACCOUNT, this::react);
        on("GET", "/comment/*/reactors", SIGNED_IN, this::reactors);
        on("GET", "/comment/*/replies", SIGNED_IN, this::replies);
        // notifications
        on("GET", "/v2/me/notifications", ACCOUNT, this::notifications);
        on("PUT", "/notification/*", ACCOUNT, this::readNote);
        // chat, Lyf Link, Lyf Support, video
        on("POST", "/thread/*", ACCOUNT, this::createThread);
        on("GET", "/me/threads", ACCOUNT, this::threadsOf);
        on("GET", "/thread/*", ACCOUNT, r -> threadOut(thread(r, r.seg(1)), r.me()));
        on("DELETE", "/thread/*", ACCOUNT, this::leaveThread);
        on("PUT", "/thread/*", ACCOUNT, this::shareIdentity);
        on("PUT", "/thread/*/close", ACCOUNT, this::closeThread);
        on("GET", "/thread/*/messages", ACCOUNT, this::messages);
        on("GET", "/thread/*/newmessages", ACCOUNT, this::messages);
        on("POST", "/thread/*/messages", ACCOUNT, this::sendMessage);
        on("POST", "/lyflink/*", ACCOUNT, this::createLyfLink);
        on("GET", "/lyfsupport/status", ACCOUNT, this::supportStatus);
        on("POST", "/lyfsupport/*", ACCOUNT, this::createSupport);
        on("PUT", "/lyfsupport/*", ACCOUNT, this::extendSupport);
        on("DELETE", "/lyfsupport/*", ACCOUNT, this::cancelSupport);
        on("POST", "/video/*", ACCOUNT, this::startCall);
        // service content
        on("GET", "/documents", PUBLIC, r -> array(documents));
        on("GET", "/help", PUBLIC, r -> array(help));
        on("GET", "/keys", SIGNED_IN, r -> keys);
        on("POST", "/contactus", ACCOUNT, r -> {
            if (blank(r.str("text"))) throw new Fail(400, "Please tell us what's on your mind");
            JsonObject c = r.body.deepCopy();
            put(c, "user_id", r.me().id);
            contacts.add(c);
            return ok("Thanks for getting in touch");
        });
        // searches of other services, and file storage
        on("GET", "/youtube/v3/search", PUBLIC, this::youtubeSearch);
        on("GET", "/youtube/v3/videos", PUBLIC, this::youtubeVideos);
        on("GET", "/customsearch/v1", PUBLIC, this::imageSearch);
        on("GET", "/videos", PUBLIC, this::vimeoSearch);
        on("PUT", "/s3/*/**", PUBLIC, this::putFile);
        on("GET", "/s3/*/**", PUBLIC, this::getFile);
    }

    // ---------------------------------------------------------------- chat websocket

    /**
     * Remembers each socket's thread and user from its subscribe frame, answers it with the users
     * already there, and relays subscribe, typing, sendmessage and unsubscribe to the thread's
     * other sockets with that thread and user added.
     */
    final WebSocketListener chat = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            synchronized (Backend.this) {
                JsonObject frame;
                try {
                    frame = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    return;
                }
                String action = str(frame, "action");
                JsonObject[] sub = sockets.get(socket);
                if ("subscribe".equals(action)) {
                    if (sub != null) relay(socket, "unsubscribe", new JsonObject());
                    JsonObject user = frame.has("user") && frame.get("user").isJsonObject() ? frame.getAsJsonObject("user") : new JsonObject();
                    sockets.put(socket, new JsonObject[]{obj("thread_id", str(frame, "thread_id")), user});
                    List<JsonObject> present = new ArrayList<>();
                    sockets.forEach((s, v) -> {
                        if (s != socket && String.valueOf(str(v[0], "thread_id")).equals(str(frame, "thread_id"))) present.add(v[1]);
                    });
                    socket.send(obj("action", "userlist", "thread_id", str(frame, "thread_id"), "users", array(present)).toString());
                    relay(socket, "subscribe", new JsonObject());
                } else if (sub != null && action != null) {
                    relay(socket, action, frame);
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            gone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            gone(socket);
        }
    };

    void gone(WebSocket socket) {
        synchronized (this) {
            if (sockets.containsKey(socket)) relay(socket, "unsubscribe", new JsonObject());
            sockets.remove(socket);
        }
    }

    void relay(WebSocket from, String action, JsonObject frame) {
        JsonObject[] sub = sockets.get(from);
        JsonObject out = frame.deepCopy();
        put(out, "action", action);
        put(out, "thread_id", str(sub[0], "thread_id"));
        put(out, "user", sub[1]);
        sockets.forEach((s, v) -> {
            if (s != from && String.valueOf(str(v[0], "thread_id")).equals(str(sub[0], "thread_id"))) s.send(out.toString());
        });
    }
}
