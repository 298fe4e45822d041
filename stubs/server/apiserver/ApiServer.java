// Stand-in for the app's REST API server (DeodApiInterface) and its tenants.json: a small working replacement on 127.0.0.1.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the API paths the app calls, each answer wrapped as ApiResponse {status, result, metaData},
 * with content from a JSON data file (tenants, config, application, catalogue, resource strings, ratings).
 * Handlers are registered in {@link #registerRoutes()} as method + path pattern ("api/assets/{id}").
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 8517;
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    /** What a handler sees of a request: path parameters, query and form fields (repeated names kept). */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;
        /** The Authorization header, "Bearer <access token>" for a logged-in user. */
        public String authorization;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;

        Request(String method, String path, String rawQuery, String body, boolean isForm) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.query = decodeFields(rawQuery);
            this.form = isForm ? decodeFields(body) : Collections.<String, List<String>>emptyMap();
        }

        public String param(String name) { return params.get(name); }
        public String query(String name) { return first(query.get(name)); }
        public String form(String name) { return first(form.get(name)); }
        public List<String> forms(String name) {
            return form.containsKey(name) ? form.get(name) : new ArrayList<String>();
        }

        private static String first(List<String> values) { return values == null ? null : values.get(0); }
    }

    public interface Handler {
        /** Returns the ApiResponse result (wrapped by the server) or a {@link Raw} reply. */
        Object handle(Request request) throws Exception;
    }

    /** A reply sent as it is, outside the ApiResponse wrapper (tenants.json, images). */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A page of a longer list: the result is the page, metaData.total the length of the whole list. */
    public static class Page {
        final JsonArray items;
        final int total;
        /** More of the answer's metaData beside the total (the recordings' quota). */
        final JsonObject metaData = new JsonObject();

        public Page(JsonArray items, int total) {
            this.items = items;
            this.total = total;
        }
    }

    /** Thrown by a handler to answer an error status in the ApiResponse shape. */
    public static class ApiError extends RuntimeException {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        /** Fills the {name} segments into request.params when the method and path match. */
        boolean matches(Request request, String[] path) {
            if (!method.equals(request.method) || segments.length != path.length)
                return false;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}"))
                    found.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                else if (!segments[i].equals(path[i]))
                    return false;
            }
            request.params.putAll(found);
            return true;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final List<Route> routes = new ArrayList<>();
    private final int requestedPort;
    private final File dataFile;
    private HttpServer server;
    private JsonObject data;

    public ApiServer(int port, String dataFile) {
        this.requestedPort = port;
        this.dataFile = new File(dataFile);
        registerRoutes();
    }

    /** The endpoints served. */
    private void registerRoutes() {
        route("GET", "tenants.json", r -> new Raw("application/json; charset=utf-8",
                gson.toJson(data.get("tenants")).getBytes(StandardCharsets.UTF_8)));
        route("GET", "images/{name}", r -> image(r.param("name")));
        route("GET", "api/config", r -> data.get("config"));
        route("GET", "api/application", r -> data.get("application"));
        route("GET", "api/registrationmethod", r -> data.get("registrationMethod"));
        route("GET", "api/ratings", r -> data.get("ratings"));
        route("GET", "api/resourcestrings", r -> resourceStrings());
        route("GET", "api/collections/slug/{slug}/tree/details", r -> collectionTree(r.param("slug")));
        route("GET", "content/{slug}", r -> page(r.param("slug")));
        route("POST", "api/account/signup", this::signUp);
        route("POST", "api/account/sendactivationcode", r -> {
            Account account = account(r.query("Username"));
            if (account.active)
                throw new ApiError(400, "The account is already active.");
            account.activationCode = mail(account, "activation");
            return "The activation code is sent.";
        });
        route("POST", "api/account/activate", r -> {
            Account account = account(r.form("Username"));
            checkCode(account.activationCode, r.form("Code"));
            account.active = true;
            account.activationCode = null;
            return "The account is active.";
        });
        route("POST", "api/account/sendresetpasswordcode", r -> {
            Account account = account(r.query("Username"));
            account.resetCode = mail(account, "password reset");
            return "The reset code is sent.";
        });
        route("POST", "api/account/resetpassword", this::resetPassword);
        route("POST", "token", r -> {
            Account account = accounts.get(r.form("Username"));
            if (account == null || !account.password.equals(r.form("Password")))
                throw new ApiError(400, "The username or password is incorrect.");
            if (!account.active)
                throw new ApiError(400, "The account is not activated.");
            registerDevice(account, r);
            return issueToken(account);
        });
        route("POST", "refreshtoken", r -> {
            String username = refreshTokens.remove(String.valueOf(r.form("RefreshToken")));
            if (username == null)
                throw new ApiError(401, "The refresh token is not valid.");
            return issueToken(accounts.get(username));
        });
        // My account: profile, password, devices, sub-profiles with parental control, avatars, and the
        // account's records of subscriptions, operator data packages and transactions (nothing is charged here).
        route("GET", "api/account/profile", r -> profile(user(r)));
        route("PUT", "api/account/profile", this::updateProfile);
        route("PUT", "api/account/password", r -> {
            Account account = user(r);
            checkPassword(account, r.form("OldPassword"));
            setPassword(account, r.form("NewPassword"), r.form("ConfirmNewPassword"));
            return "The password is changed.";
        });
        route("PUT", "api/account/validatepassword", r -> {
            checkPassword(user(r), r.form("ValidatePassword"));
            return "The password is valid.";
        });
        route("GET", "api/account/devices", r -> list(user(r), "devices"));
        route("PUT", "api/account/devices/{id}", r -> {
            JsonObject device = find(list(user(r), "devices"), r.param("id"));
            if (r.form("Name") == null || r.form("Name").trim().isEmpty())
                throw new ApiError(400, "The device name is required.");
            device.addProperty("name", r.form("Name"));
            return "The device is renamed.";
        });
        route("GET", "api/avatars", r -> data.get("avatars"));
        route("GET", "api/account/subprofiles", r -> list(user(r), "subProfiles"));
        route("POST", "api/account/subprofiles", r -> {
            Account account = user(r);
            checkPassword(account, r.form("ValidatePassword"));
            JsonObject subProfile = new JsonObject();
            subProfile.addProperty("id", nextId++);
            subProfile.addProperty("current", false);
            subProfile.addProperty("parentalControl", false);
            subProfile.addProperty("filterEnabled", false);
            subProfile.addProperty("parentalPin", "");
            subProfile.add("parentalRatingId", null);
            list(account, "subProfiles").add(subProfile);
            return editSubProfile(subProfile, r);
        });
        route("PUT", "api/account/subprofiles/{id}", r -> editSubProfile(find(list(user(r), "subProfiles"), r.param("id")), r));
        route("GET", "api/account/subprofiles/{id}/parentalcontrol", r -> parentalControl(find(list(user(r), "subProfiles"), r.param("id"))));
        route("PUT", "api/account/subprofiles/{id}/parentalcontrol", r -> {
            Account account = user(r);
            checkPassword(account, r.form("ValidatePassword"));
            JsonObject subProfile = find(list(account, "subProfiles"), r.param("id"));
            subProfile.addProperty("parentalControl", Boolean.parseBoolean(r.form("ParentalControl")));
            subProfile.addProperty("filterEnabled", Boolean.parseBoolean(r.form("FilterEnabled")));
            subProfile.addProperty("parentalPin", r.form("ParentalPin"));
            subProfile.addProperty("parentalRatingId", r.form("ParentalRatingId") == null ? null : Integer.valueOf(r.form("ParentalRatingId")));
            return parentalControl(subProfile);
        });
        route("GET", "api/account/subscriptions", r -> list(user(r), "subscriptions"));
        route("GET", "api/account/useroperatordatapackages", r -> {
            JsonObject result = new JsonObject();
            result.add("userOperators", list(user(r), "operators"));
            return result;
        });
        route("GET", "api/account/transactions", r -> {
            JsonArray all = list(user(r), "transactions");
            return new Page(page(all, r), all.size());
        });
        registerAssetRoutes();
        registerLibraryRoutes();
        registerDownloadRoutes();
    }

    // The account's library: the favourites' order, recordings with their quota, the playlist and the
    // rented and owned titles (a page at a time), from the account's lists in the data file.

    private void registerLibraryRoutes() {
        route("PUT", "api/account/containers/{slug}", r -> {
            Account account = user(r);
            if (!"favorites".equals(r.param("slug")))
                throw new ApiError(404, "No container " + r.param("slug"));
            JsonObject body = gson.fromJson(r.body, JsonObject.class);
            if (body == null || !body.has("ChildIds"))
                throw new ApiError(400, "ChildIds are required.");
            List<Integer> ids = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("ChildIds"))
                ids.add(asset(id.getAsInt()).get("id").getAsInt());
            account.favorites.clear();
            account.favorites.addAll(ids);
            return container(account, "favorites");
        });
        route("GET", "api/account/playlist", r -> {
            JsonArray all = new JsonArray();
            for (JsonElement id : list(user(r), "playlist"))
                all.add(asset(id.getAsInt()));
            return new Page(page(all, r), all.size());
        });
        route("GET", "api/account/rentedowned", r -> {
            JsonArray all = new JsonArray();
            for (JsonElement item : list(user(r), "rentedOwned")) {
                JsonObject asset = asset(item.getAsJsonObject().get("assetId").getAsInt());
                asset.add("expiresIn", item.getAsJsonObject().get("expiresIn"));
                all.add(asset);
            }
            return new Page(page(all, r), all.size());
        });
        route("GET", "api/account/recordings", r -> {
            Account account = user(r);
            JsonArray all = new JsonArray();
            int used = 0;
            for (JsonElement item : list(account, "recordings")) {
                JsonObject recording = item.getAsJsonObject();
                JsonObject asset = asset(recording.get("assetId").getAsInt());
                JsonObject event = new JsonObject();
                event.add("id", recording.get("eventId"));
                asset.add("epgEvent", event);
                used += asset.has("duration") ? asset.get("duration").getAsInt() : 0;
                all.add(asset);
            }
            Page page = new Page(all, all.size());
            int total = account.records.has("recordingQuotaSeconds") ? account.records.get("recordingQuotaSeconds").getAsInt() : 0;
            page.metaData.addProperty("totalSeconds", total);
            page.metaData.addProperty("usedSeconds", used);
            page.metaData.addProperty("remainingSeconds", Math.max(0, total - used));
            return page;
        });
    }

    // The catalogue, play sessions, the user's containers and purchases (asset screens and playback).

    /** What the server recorded: player events, bookmarks and transactions, each with its form fields. */
    public final List<Map<String, String>> playerEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> bookmarks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> transactions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, List<Integer>> entitled = new ConcurrentHashMap<>();

    /**
     * Marks the asset paid for by the account. Billing takes no payments here, so only a test's own
     * call entitles an asset.
     */
    public void entitle(String username, int assetId) {
        entitled.computeIfAbsent(username, k -> new ArrayList<>()).add(assetId);
    }

    private void registerAssetRoutes() {
        route("GET", "api/assets/{id}", r -> withEntitlements(asset(intParam(r, "id")), optionalUser(r)));
        route("GET", "api/assets/{id}/children", r -> children(asset(intParam(r, "id"))));
        route("GET", "api/assets/{id}/related", r -> page(related(asset(intParam(r, "id"))), r));
        route("GET", "api/assets/{id}/packages", r -> packages(intParam(r, "id")));
        route("GET", "api/assets/{id}/next", r -> next(intParam(r, "id")));
        route("GET", "api/search", r -> page(search(r.query("phrase")), r));
        route("GET", "api/collections/{id}/assets", r -> page(collectionAssets(intParam(r, "id"), r.query("genre")), r));
        route("GET", "api/assets/{id}/{role}/sessioninfo", this::sessionInfo);
        route("GET", "stream/{id}/{role}", r -> new Raw("video/mp4", stream(intParam(r, "id"), r.param("role"))));
        route("GET", "stream/{id}/{role}/keepalive", r -> "alive");
        route("POST", "api/assets/{id}/{role}/bookmarks", r -> record(bookmarks, "bookmark", r, user(r)));
        route("POST", "api/events/playerevent", r -> record(playerEvents, "player event", r, user(r)));
        route("POST", "api/account/starttransaction", r -> {
            record(transactions, "transaction", r, user(r));
            throw new ApiError(402, "The payment was not made: this server takes no payments.");
        });
        route("GET", "api/account/containers/{slug}", r -> container(user(r), r.param("slug")));
        route("POST", "api/account/containers/playlists", r -> {
            Account account = user(r);
            String title = r.form("Title");
            if (title == null || title.trim().isEmpty())
                throw new ApiError(400, "Title is required.");
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", nextId++);
            playlist.addProperty("type", "playlist");
            playlist.addProperty("title", title);
            playlist.addProperty("name", title);
            JsonArray childIds = new JsonArray();
            for (String id : r.forms("ChildIds"))
                childIds.add(Integer.parseInt(id));
            playlist.add("childIds", childIds);
            account.playlists.add(playlist);
            return container(account, "playlists");
        });
        route("POST", "api/account/containers/playlists/{id}", r -> {
            for (JsonElement playlist : user(r).playlists)
                if (playlist.getAsJsonObject().get("id").getAsInt() == intParam(r, "id")) {
                    playlist.getAsJsonObject().getAsJsonArray("childIds").add(asset(Integer.parseInt(r.form("ChildId"))).get("id"));
                    return withChildren(playlist.getAsJsonObject());
                }
            throw new ApiError(404, "No playlist " + r.param("id"));
        });
        route("POST", "api/account/containers/{slug}", r -> {
            Account account = user(r);
            if (!"favorites".equals(r.param("slug")))
                throw new ApiError(404, "No container " + r.param("slug"));
            int id = asset(Integer.parseInt(r.form("AssetId"))).get("id").getAsInt();
            if (!account.favorites.contains(id))
                account.favorites.add(id);
            return container(account, "favorites");
        });
    }

    // Downloads: the app tells the server of each download that starts, then downloads the stream of a download session.

    /** The download starts the server was told of, each with its path values and the account's username. */
    public final List<Map<String, String>> downloads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private void registerDownloadRoutes() {
        route("POST", "api/assets/{id}/{status}/{role}/downloads", r -> {
            // The same checks as a play session's: the asset has the video, paid for unless a trailer.
            sessionInfo(r);
            record(downloads, "download", r, user(r));
            return new JsonObject();
        });
        route("GET", "api/assets/{id}/{role}/downloadsessioninfo", this::sessionInfo);
    }

    private static int intParam(Request r, String name) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + r.param(name));
        }
    }

    /** The logged-in account, or null for a request without a valid token. */
    private Account optionalUser(Request r) {
        try {
            return user(r);
        } catch (ApiError e) {
            return null;
        }
    }

    /** The asset with the account's entitlements to it (none without an account). */
    private JsonObject withEntitlements(JsonObject asset, Account account) {
        JsonArray entitlements = new JsonArray();
        int id = asset.get("id").getAsInt();
        if (account != null && entitled.getOrDefault(account.username, Collections.<Integer>emptyList()).contains(id)) {
            JsonObject entitlement = new JsonObject();
            entitlement.addProperty("id", account.id * 100000 + id);
            entitlement.addProperty("assetId", id);
            entitlements.add(entitlement);
        }
        asset.add("entitlements", entitlements);
        return asset;
    }

    private JsonArray children(JsonObject asset) {
        JsonArray list = new JsonArray();
        if (asset.has("childIds"))
            for (JsonElement id : asset.getAsJsonArray("childIds"))
                list.add(asset(id.getAsInt()));
        return list;
    }

    private JsonObject withChildren(JsonObject parent) {
        JsonObject copy = parent.deepCopy();
        copy.add("childs", children(parent));
        return copy;
    }

    /** The other titles (movies, music, shows) that share a genre with the asset. */
    private JsonArray related(JsonObject asset) {
        JsonArray list = new JsonArray();
        for (JsonElement other : data.getAsJsonArray("assets")) {
            JsonObject o = other.getAsJsonObject();
            if (o.get("id").equals(asset.get("id")) || !o.has("genres") || !asset.has("genres")
                    || !"movie music show".contains(o.get("type").getAsString()))
                continue;
            for (JsonElement genre : o.getAsJsonArray("genres"))
                if (asset.getAsJsonArray("genres").contains(genre)) {
                    list.add(o.deepCopy());
                    break;
                }
        }
        return list;
    }

    /** The packs that hold the asset. */
    private JsonArray packages(int assetId) {
        JsonArray list = new JsonArray();
        for (JsonElement pack : data.getAsJsonArray("assets"))
            if (pack.getAsJsonObject().has("assetIds") && pack.getAsJsonObject().getAsJsonArray("assetIds").contains(new com.google.gson.JsonPrimitive(assetId)))
                list.add(pack.deepCopy());
        return list;
    }

    /** The child after this one in its parent (the next episode of a season). */
    private JsonObject next(int assetId) {
        for (JsonElement parent : data.getAsJsonArray("assets")) {
            JsonObject p = parent.getAsJsonObject();
            if (!p.has("childIds"))
                continue;
            JsonArray ids = p.getAsJsonArray("childIds");
            for (int i = 0; i + 1 < ids.size(); i++)
                if (ids.get(i).getAsInt() == assetId)
                    return asset(ids.get(i + 1).getAsInt());
        }
        throw new ApiError(404, "No asset after " + assetId);
    }

    /** The assets of the collection with that id, only those of the genre (by name) when one is given. */
    private JsonArray collectionAssets(int id, String genre) {
        JsonObject collection = findCollection(data.getAsJsonObject("collections"), "id", String.valueOf(id));
        if (collection == null)
            throw new ApiError(404, "No collection " + id);
        JsonArray list = new JsonArray();
        for (JsonElement assetId : collection.has("assetIds") ? collection.getAsJsonArray("assetIds") : new JsonArray()) {
            JsonObject asset = asset(assetId.getAsInt());
            if (genre == null || genre.isEmpty() || (asset.has("genres") && asset.getAsJsonArray("genres").toString().contains("\"" + genre + "\"")))
                list.add(asset);
        }
        return list;
    }

    /** The assets whose name or title holds the phrase, ignoring case. */
    private JsonArray search(String phrase) {
        JsonArray list = new JsonArray();
        String wanted = phrase == null ? "" : phrase.toLowerCase();
        for (JsonElement asset : data.getAsJsonArray("assets")) {
            JsonObject a = asset.getAsJsonObject();
            if ((a.get("name").getAsString() + " " + a.get("title").getAsString()).toLowerCase().contains(wanted))
                list.add(a.deepCopy());
        }
        return list;
    }

    /** The part of the list that take and skip select (all of it without them). */
    private static JsonArray page(JsonArray list, Request r) {
        int skip = r.query("skip") == null ? 0 : Integer.parseInt(r.query("skip"));
        int take = r.query("take") == null ? list.size() : Integer.parseInt(r.query("take"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + take; i++)
            page.add(list.get(i));
        return page;
    }

    /** A play session of the asset's video: a trailer is free, other videos need an entitlement. */
    private JsonObject sessionInfo(Request r) {
        Account account = user(r);
        String role = r.param("role");
        JsonObject asset = withEntitlements(asset(intParam(r, "id")), account);
        if (!asset.has("videos") || !asset.getAsJsonArray("videos").toString().contains("\"" + role + "\""))
            throw new ApiError(404, "The asset has no " + role + " video.");
        JsonArray entitlements = asset.getAsJsonArray("entitlements");
        if (!"trailer".equals(role) && entitlements.size() == 0)
            throw new ApiError(403, "The asset is not paid for.");
        JsonObject video = new JsonObject();
        video.addProperty("assetId", asset.get("id").getAsInt());
        video.addProperty("videoRole", role);
        video.addProperty("streamUrl", getBaseUrl() + "stream/" + asset.get("id").getAsInt() + "/" + role);
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", Long.toHexString(random.nextLong()));
        session.addProperty("serviceType", "vod");
        session.addProperty("entitlementId", entitlements.size() == 0 ? 0 : entitlements.get(0).getAsJsonObject().get("id").getAsLong());
        session.add("assetVideo", video);
        say("session " + session.get("sessionId").getAsString() + " for " + account.username + ": asset " + asset.get("id") + " " + role);
        return session;
    }

    /** The stream's bytes: 64 KiB, the same for the same video. */
    private byte[] stream(int assetId, String role) {
        asset(assetId);
        byte[] bytes = new byte[64 * 1024];
        new java.util.Random(assetId * 31L + role.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private String record(List<Map<String, String>> records, String what, Request r, Account account) {
        Map<String, String> fields = new HashMap<>(r.params);
        for (String name : r.form.keySet())
            fields.put(name, r.form(name));
        fields.put("username", account.username);
        records.add(fields);
        say(what + " " + fields);
        return "recorded";
    }

    /** The account's favourites (assets) or playlists (each with its assets as childs). */
    private JsonArray container(Account account, String slug) {
        JsonArray list = new JsonArray();
        if ("favorites".equals(slug))
            for (int id : account.favorites)
                list.add(asset(id));
        else if ("playlists".equals(slug))
            for (JsonElement playlist : account.playlists)
                list.add(withChildren(playlist.getAsJsonObject()));
        else
            throw new ApiError(404, "No container " + slug);
        return list;
    }

    /** An account of the server, by username (the email, or the mobile number on a mobile platform). */
    static class Account {
        final int id;
        String username;
        String password;
        boolean active;
        String activationCode;
        String resetCode;
        final JsonObject profile = new JsonObject();
        /** The account's lists by name (devices, subProfiles, subscriptions, operators, transactions). */
        final JsonObject records = new JsonObject();
        final List<Integer> favorites = new ArrayList<>();
        final JsonArray playlists = new JsonArray();

        Account(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    /** The server's log: each request and each message it would have mailed, such as codes. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private void say(String line) {
        System.out.println(line);
        log.add(line);
    }

    /** An inactive account; its activation code is mailed (logged). */
    private Object signUp(Request r) {
        String username = r.form("Username");
        if (username == null || username.isEmpty() || r.form("Password") == null || r.form("Password").isEmpty())
            throw new ApiError(400, "Username and Password are required.");
        if (accounts.containsKey(username))
            throw new ApiError(400, "An account with this username already exists.");
        Account account = new Account(accounts.size() + 1, username, r.form("Password"));
        for (String field : new String[]{"Name", "Surname", "Email", "Mobile", "Gender", "AddressLine1", "AddressLine2"})
            account.profile.addProperty(field.substring(0, 1).toLowerCase() + field.substring(1), r.form(field));
        account.activationCode = mail(account, "activation");
        accounts.put(username, account);
        return "The account is created; the activation code is sent.";
    }

    /** Sets a new password with the mailed reset code; the code also proves the address, so the account is active. */
    private Object resetPassword(Request r) {
        Account account = account(r.form("Username"));
        checkCode(account.resetCode, r.form("Code"));
        setPassword(account, r.form("Password"), r.form("ConfirmPassword"));
        account.resetCode = null;
        account.active = true;
        return "The password is reset.";
    }

    private static void setPassword(Account account, String password, String confirmPassword) {
        if (password == null || password.isEmpty())
            throw new ApiError(400, "Password is required.");
        if (!password.equals(confirmPassword))
            throw new ApiError(400, "The passwords do not match.");
        account.password = password;
    }

    private static void checkPassword(Account account, String password) {
        if (!account.password.equals(password))
            throw new ApiError(400, "The password is incorrect.");
    }

    private static JsonObject profile(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("username", account.username);
        profile.add("email", account.profile.get("email"));
        profile.add("mobile", account.profile.get("mobile"));
        return profile;
    }

    /** A new username (the mobile number on a mobile platform) also becomes the login, its sessions kept. */
    private Object updateProfile(Request r) {
        Account account = user(r);
        String username = r.form("Username");
        if (username != null && !username.isEmpty() && !username.equals(account.username)) {
            if (accounts.containsKey(username))
                throw new ApiError(400, "An account with this username already exists.");
            String old = account.username;
            accounts.remove(old);
            account.username = username;
            accounts.put(username, account);
            accessTokens.replaceAll((token, name) -> name.equals(old) ? username : name);
            refreshTokens.replaceAll((token, name) -> name.equals(old) ? username : name);
        }
        account.profile.addProperty("email", r.form("Email"));
        account.profile.addProperty("mobile", r.form("Mobile"));
        return profile(account);
    }

    /** The account's list of that name, empty at first. */
    private static JsonArray list(Account account, String name) {
        if (!account.records.has(name))
            account.records.add(name, new JsonArray());
        return account.records.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement item : list)
            if (item.getAsJsonObject().get("id").getAsString().equals(id))
                return item.getAsJsonObject();
        throw new ApiError(404, "No item " + id);
    }

    /** The device of a login, registered on its first login from it (the same fingerprint and name). */
    private void registerDevice(Account account, Request r) {
        String fingerprint = r.form("DeviceFingerprint") + "/" + r.form("DeviceName");
        for (JsonElement device : list(account, "devices"))
            if (fingerprint.equals(device.getAsJsonObject().get("fingerprint").getAsString()))
                return;
        JsonObject device = new JsonObject();
        device.addProperty("id", nextId++);
        device.addProperty("name", r.form("DeviceName"));
        device.addProperty("fingerprint", fingerprint);
        list(account, "devices").add(device);
    }

    /** Sets the sub-profile's fields from the form; its avatar's url follows the avatar path. */
    private JsonObject editSubProfile(JsonObject subProfile, Request r) {
        if (r.form("ProfileName") == null || r.form("ProfileName").isEmpty())
            throw new ApiError(400, "The profile name is required.");
        for (String field : new String[]{"ProfileName", "Name", "Surname", "Email", "Mobile", "AvatarPath"})
            subProfile.addProperty(field.substring(0, 1).toLowerCase() + field.substring(1), r.form(field));
        subProfile.add("avatarUrl", null);
        for (JsonElement avatar : data.getAsJsonArray("avatars"))
            if (avatar.getAsJsonObject().get("path").getAsString().equals(r.form("AvatarPath")))
                subProfile.add("avatarUrl", avatar.getAsJsonObject().get("url"));
        return subProfile;
    }

    private static JsonObject parentalControl(JsonObject subProfile) {
        JsonObject parentalControl = new JsonObject();
        for (String field : new String[]{"parentalControl", "filterEnabled", "parentalPin", "parentalRatingId"})
            parentalControl.add(field, subProfile.get(field));
        return parentalControl;
    }

    /** The account whose access token the request carries; 401 without a valid one. */
    Account user(Request r) {
        String username = r.authorization == null ? null : accessTokens.get(r.authorization.replaceFirst("^Bearer ", ""));
        if (username == null)
            throw new ApiError(401, "Authorization has been denied for this request.");
        return accounts.get(username);
    }

    private Account account(String username) {
        Account account = username == null ? null : accounts.get(username);
        if (account == null)
            throw new ApiError(400, "There is no account for " + username + ".");
        return account;
    }

    private String mail(Account account, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        say("mail to " + account.username + ": your " + what + " code is " + code);
        return code;
    }

    private static void checkCode(String expected, String given) {
        if (expected == null || !expected.equals(given))
            throw new ApiError(400, "The code is not valid.");
    }

    private JsonObject issueToken(Account account) {
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        token.addProperty("refreshToken", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        token.addProperty("userId", String.valueOf(account.id));
        accessTokens.put(token.get("accessToken").getAsString(), account.username);
        refreshTokens.put(token.get("refreshToken").getAsString(), account.username);
        return token;
    }

    /** A content page of the data file, such as the terms and conditions. */
    private Raw page(String slug) {
        JsonElement page = data.getAsJsonObject("pages").get(slug);
        if (page == null)
            throw new ApiError(404, "No page " + slug);
        return new Raw("text/html; charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** A test may slow the streams, to see a download while it runs: a pause after each 4 KiB. */
    public volatile int streamPauseMillis;

    public void start() throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        // The data file may name the server's own address, known only once the port is bound.
        data = gson.fromJson(text.replace("{base}", getBaseUrl()), JsonObject.class);
        if (data.has("accounts"))
            for (JsonElement item : data.getAsJsonArray("accounts")) {
                JsonObject seed = item.getAsJsonObject();
                Account account = new Account(accounts.size() + 1, seed.get("username").getAsString(), seed.get("password").getAsString());
                account.active = true;
                for (Map.Entry<String, JsonElement> entry : seed.entrySet())
                    if (entry.getKey().equals("profile"))
                        for (Map.Entry<String, JsonElement> field : entry.getValue().getAsJsonObject().entrySet())
                            account.profile.add(field.getKey(), field.getValue());
                    else if (!entry.getKey().equals("username") && !entry.getKey().equals("password"))
                        account.records.add(entry.getKey(), entry.getValue());
                accounts.put(account.username, account);
            }
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(),
                new String(readAll(exchange), StandardCharsets.UTF_8),
                contentType != null && contentType.startsWith("application/x-www-form-urlencoded"));
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        JsonElement result = null;
        Raw raw = null;
        String message = null;
        int total = -1;
        JsonObject moreMetaData = new JsonObject();
        try {
            Route route = find(request);
            if (route == null)
                throw new ApiError(404, "No such endpoint: " + method + " " + path);
            Object answer = route.handler.handle(request);
            if (answer instanceof Page) {
                total = ((Page) answer).total;
                moreMetaData = ((Page) answer).metaData;
                answer = ((Page) answer).items;
            }
            if (answer instanceof Raw)
                raw = (Raw) answer;
            else
                result = gson.toJsonTree(answer);
        } catch (ApiError e) {
            status = e.status;
            message = e.getMessage();
        } catch (Exception e) {
            status = 500;
            message = String.valueOf(e);
        }
        say(method + " " + path + " " + status);
        if (raw == null) {
            JsonObject body = new JsonObject();
            body.addProperty("status", status);
            body.add("result", result);
            JsonObject metaData = new JsonObject();
            if (total >= 0)
                metaData.addProperty("total", total);
            else if (result != null && result.isJsonArray())
                metaData.addProperty("total", result.getAsJsonArray().size());
            for (Map.Entry<String, JsonElement> entry : moreMetaData.entrySet())
                metaData.add(entry.getKey(), entry.getValue());
            body.add("metaData", metaData);
            if (message != null)
                body.addProperty("message", message);
            raw = new Raw("application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < raw.bytes.length; i += 4096) {
                out.write(raw.bytes, i, Math.min(4096, raw.bytes.length - i));
                if (streamPauseMillis > 0 && raw.contentType.equals("video/mp4")) {
                    out.flush();
                    try {
                        Thread.sleep(streamPauseMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private Route find(Request request) {
        String trimmed = request.path.replaceAll("^/+|/+$", "");
        String[] path = trimmed.split("/");
        for (int i = 0; i < path.length; i++)
            path[i] = decode(path[i]);
        for (Route route : routes)
            if (route.matches(request, path))
                return route;
        return null;
    }

    /** The data file's key -> text map as the app's list of ResourceString {key, value}. */
    private JsonArray resourceStrings() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("resourceStrings").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", entry.getKey());
            item.add("value", entry.getValue());
            list.add(item);
        }
        return list;
    }

    /** The collection with that slug and everything under it, each node with its assets. */
    private JsonObject collectionTree(String slug) {
        JsonObject node = findCollection(data.getAsJsonObject("collections"), "slug", slug);
        if (node == null)
            throw new ApiError(404, "No collection with slug " + slug);
        return details(node);
    }

    /** The collection in the tree under node whose property (id, slug) has that value, or null. */
    private JsonObject findCollection(JsonObject node, String property, String value) {
        if (node.has(property) && value.equals(node.get(property).getAsString()))
            return node;
        if (node.has("childs"))
            for (JsonElement child : node.getAsJsonArray("childs")) {
                JsonObject found = findCollection(child.getAsJsonObject(), property, value);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A copy of the node in the app's Collection shape: childs never null, assetIds resolved to assets. */
    private JsonObject details(JsonObject node) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : node.entrySet())
            if (!entry.getKey().equals("childs") && !entry.getKey().equals("assetIds"))
                copy.add(entry.getKey(), entry.getValue().deepCopy());
        JsonArray childs = new JsonArray();
        if (node.has("childs"))
            for (JsonElement child : node.getAsJsonArray("childs"))
                childs.add(details(child.getAsJsonObject()));
        copy.add("childs", childs);
        JsonArray assets = new JsonArray();
        if (node.has("assetIds"))
            for (JsonElement id : node.getAsJsonArray("assetIds"))
                assets.add(asset(id.getAsInt()));
        copy.add("assets", assets);
        copy.addProperty("assetCount", assets.size());
        return copy;
    }

    /** The catalogue's asset with that id; each of its videos names it. */
    private JsonObject asset(int id) {
        for (JsonElement asset : data.getAsJsonArray("assets"))
            if (asset.getAsJsonObject().get("id").getAsInt() == id) {
                JsonObject copy = asset.getAsJsonObject().deepCopy();
                if (copy.has("videos"))
                    for (JsonElement video : copy.getAsJsonArray("videos"))
                        video.getAsJsonObject().addProperty("assetId", id);
                return copy;
            }
        throw new ApiError(404, "No asset " + id);
    }

    /** A file from the images folder beside the data file. */
    private Raw image(String name) throws IOException {
        File file = new File(new File(dataFile.getAbsoluteFile().getParentFile(), "images"), name);
        if (name.startsWith(".") || name.contains("/") || name.contains("\\") || !file.isFile())
            throw new ApiError(404, "No image " + name);
        return new Raw(name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, List<String>> decodeFields(String raw) {
        Map<String, List<String>> fields = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments: [port (default 8517)] [data file (default stubs/server/data.json)]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        server.start();
        System.out.println("ApiServer listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
