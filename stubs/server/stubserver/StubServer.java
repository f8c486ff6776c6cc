/*
 * Each request reaches dispatch, which takes the first route registered by shopRoutes or
 * sellerRoutes whose method and regex match the raw path, URL-decodes its groups into Req.p and
 * runs the handler under the server's lock, the same lock the public accessors take. A handler
 * returns JSON, a Reply for another status or type, or null for an empty body. A Fail becomes its
 * status with an error object, a NumberFormatException gives 400 and any other exception 500.
 * reset() rebuilds all in-memory state from the seed files, and nextId numbers new records from
 * 1001 on.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Stands in for the shop API (app.ui.ApiService, absolute paths /api/...) and the seller API
 * (app.upload.SellerApi, paths {sellerAPIKey}/... served under /verkaeufer/api/): a small HTTP
 * server on 127.0.0.1 over the seed data in stubs/server/data/. The logged-in user's token comes
 * as "Authorization: Bearer <token>"; the seller key is the first path segment of the seller API.
 * Keys starting with "_" are the server's own bookkeeping and never sent to the app.
 */
public final class StubServer {
    public static final String SEED_USER = "leser", SEED_EMAIL = "leser@example.org",
            SEED_PASSWORD = "Lesen123!", SEED_TOKEN = "token-leser-0001",
            SELLER_USER = "lindenblatt", SELLER_PASSWORD = "Antiquar123!",
            SELLER_KEY = "SK-LINDENBLATT-7F3A", COUPON_CODE = "LESEFREUDE10";

    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
    private static final int PAGE = 10, SELLER_PAGE = 20;

    /** One received image upload (the zip the seller app sends as part "file"). */
    public record Upload(int sellerId, String fileName, byte[] data, List<String> entries) { }

    /** One received video (the seller app PUTs the file to video-upload/<sellerId>_<orderNumber>.<ext>). */
    public record Video(String fileName, String contentType, byte[] data) { }

    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private record Reply(int status, Object body, String type) { }

    private interface Handler { Object handle(Req q) throws Exception; }

    private record Route(String method, Pattern pattern, Handler handler) { }

    private final HttpServer http;
    private final Path dataDir;
    private final List<Route> routes = new ArrayList<>();

    // state, rebuilt by reset()
    private final Map<Integer, JsonObject> sellers = new LinkedHashMap<>();
    private final List<JsonObject> books = new ArrayList<>(), users = new ArrayList<>(), coupons = new ArrayList<>(),
            keys = new ArrayList<>(), requests = new ArrayList<>(), offers = new ArrayList<>(), orders = new ArrayList<>(),
            devices = new ArrayList<>();
    private JsonArray countries = new JsonArray(), states = new JsonArray();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonArray> addresses = new HashMap<>(), wishlists = new HashMap<>();
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>(), log = new ArrayList<>();
    private int nextId;

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
        shopRoutes();
        sellerRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    // ---------------------------------------------------------------- public API for tests and runs

    /** Starts the server on a free port of 127.0.0.1 with the seed data. */
    public static StubServer start() { return start(0); }

    public static StubServer start(int port) {
        try {
            return new StubServer(port, findDataDir());
        } catch (IOException e) {
            throw new IllegalStateException("Stub-Server startet nicht: " + e.getMessage(), e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public String sellerBaseUrl() { return baseUrl() + "verkaeufer/api/"; }

    public void stop() { http.stop(0); }

    /** Forgets every change and reloads the seed data. */
    public synchronized void reset() {
        sellers.clear(); books.clear(); users.clear(); coupons.clear(); keys.clear(); requests.clear();
        offers.clear(); orders.clear(); devices.clear(); tokens.clear(); addresses.clear(); wishlists.clear();
        carts.clear(); payments.clear(); uploads.clear(); videos.clear(); passwordResets.clear(); log.clear();
        nextId = 1000;
        JsonObject s = read("sellers.json"), b = read("books.json"), l = read("lists.json"), a = read("accounts.json");
        for (JsonElement e : s.getAsJsonArray("sellers")) sellers.put(n(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : b.getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject("defaults").deepCopy(), seller;
            e.getAsJsonObject().entrySet().forEach(en -> book.add(en.getKey(), en.getValue()));
            if ((seller = sellers.get(n(book, "seller_id"))) != null) {
                for (String[] f : new String[][]{{"name", "name1"}, {"city", "city"}, {"country", "country"}, {"country_short", "country_short"}})
                    book.add("seller_" + f[0], seller.get(f[1]));
                book.add("arr_payment_method", seller.get("payment_methods").deepCopy());
                book.addProperty("pay_pal", seller.get("payment_methods").toString().contains("Paypal"));
            }
            books.add(book);
        }
        countries = l.getAsJsonArray("countries");
        states = l.getAsJsonArray("states");
        for (JsonElement e : a.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.add(u);
            tokens.put(str(u, "_token"), str(u, "username"));
            addresses.put(str(u, "username"), u.getAsJsonArray("_addresses").deepCopy());
            wishlists.put(str(u, "username"), u.getAsJsonArray("_wishlist").deepCopy());
        }
        a.getAsJsonArray("coupons").forEach(e -> coupons.add(e.getAsJsonObject()));
        a.getAsJsonArray("seller_keys").forEach(e -> keys.add(e.getAsJsonObject()));
        a.getAsJsonArray("user_requests").forEach(e -> requests.add(e.getAsJsonObject()));
        a.getAsJsonArray("price_offers").forEach(e -> offers.add(e.getAsJsonObject()));
    }

    /** The carts of a cart UUID as the app gets them (country 1, no coupon). */
    public synchronized JsonArray carts(String uuid) { return renderCarts(uuid, null, 1, null); }

    /** The wishlist items of a user, each with its book. */
    public synchronized JsonArray wishlist(String username) {
        return wishlistOut(username).get(0).getAsJsonObject().getAsJsonArray("wishlist_items");
    }

    public synchronized JsonArray addresses(String username) {
        JsonArray list = addresses.get(username);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** Direct-contact requests ("ask the seller"): "_user" holds the asking user, "_product_images" the seller's images. */
    public synchronized List<JsonObject> userRequests() { return copies(requests); }

    /** Price offers; "_user" holds the offering user. */
    public synchronized List<JsonObject> priceOffers() { return copies(offers); }

    public synchronized List<Upload> uploads() { return new ArrayList<>(uploads); }

    public synchronized List<Video> videos() { return new ArrayList<>(videos); }

    /** Completed purchases (each with the rendered cart, addresses, payment and total). */
    public synchronized List<JsonObject> orders() { return copies(orders); }

    /** Seller devices logged in by key (with the device headers they sent). */
    public synchronized List<JsonObject> devices() { return copies(devices); }

    public synchronized List<String> passwordResets() { return new ArrayList<>(passwordResets); }

    /** A registered user (username, email, password, ...), or null. */
    public synchronized JsonObject user(String username) {
        JsonObject u = findUser(username);
        return u == null ? null : u.deepCopy();
    }

    /** PayPal payments by token: id, token, purchase_id, captured, canceled, "_request". */
    public synchronized Map<String, JsonObject> payments() {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        payments.forEach((k, v) -> m.put(k, v.deepCopy()));
        return m;
    }

    /** Marks a prepared PayPal payment as paid: the purchase is carried out and the payment reads captured. */
    public synchronized boolean markPaid(String token) {
        JsonObject p = payments.get(token);
        if (p == null || p.get("captured").getAsBoolean()) return false;
        JsonObject order;
        try {
            order = purchase(p.getAsJsonObject("_request"));
        } catch (Fail f) {
            return false;
        }
        p.addProperty("captured", true);
        p.addProperty("purchase_id", n(order, "id"));
        return true;
    }

    /** A fresh valid token for a user, as a login would give. */
    public synchronized String tokenFor(String username) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, username);
        return t;
    }

    /** Accepts or refuses a seller key from now on. */
    public synchronized void setSellerKeyActive(String key, boolean active) {
        keys.stream().filter(k -> key.equals(str(k, "key"))).forEach(k -> k.addProperty("active", active));
    }

    /** Every request received, as "METHOD /path". */
    public synchronized List<String> requestLog() { return new ArrayList<>(log); }

    /** Adds a seller (a copy of seller templateId with a new id, name and city) until the next reset; returns its id. */
    public synchronized int addSeller(int templateId, String name1, String city) {
        JsonObject s = sellers.get(templateId).deepCopy();
        int id = sellers.keySet().stream().max(Integer::compare).orElse(100) + 1;
        s.addProperty("id", id);
        s.addProperty("name1", name1);
        s.addProperty("city", city);
        sellers.put(id, s);
        return id;
    }

    /** Adds a book (its fields over the seed defaults, seller fields filled in as for books.json) until the next reset. */
    public synchronized void addBook(JsonObject fields) {
        JsonObject book = read("books.json").getAsJsonObject("defaults"), seller;
        fields.entrySet().forEach(en -> book.add(en.getKey(), en.getValue().deepCopy()));
        if ((seller = sellers.get(n(book, "seller_id"))) != null) {
            for (String[] f : new String[][]{{"name", "name1"}, {"city", "city"}, {"country", "country"}, {"country_short", "country_short"}})
                book.add("seller_" + f[0], seller.get(f[1]));
            book.add("arr_payment_method", seller.get("payment_methods").deepCopy());
            book.addProperty("pay_pal", seller.get("payment_methods").toString().contains("Paypal"));
        }
        books.add(book);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop-API:         " + s.baseUrl());
        System.out.println("Verkäufer-API:    " + s.sellerBaseUrl());
        System.out.println("Benutzer:         " + SEED_USER + " / " + SEED_PASSWORD + " (Token " + SEED_TOKEN + ")");
        System.out.println("Verkäuferschlüssel: " + SELLER_KEY + ", Gutschein: " + COUPON_CODE);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- shop API

    private void shopRoutes() {
        on("POST", "/api/user/register", q -> {
            JsonObject b = q.body();
            String name = str(b, "username"), email = str(b, "email"), pw = str(b, "password");
            if (blank(name) || blank(email) || blank(pw)) throw new Fail(400, "Bitte alle Felder ausfüllen.");
            if (findUser(name) != null) throw new Fail(409, "Dieser Benutzername ist bereits vergeben.");
            if (findUser(email) != null) throw new Fail(409, "Diese E-Mail-Adresse ist bereits registriert.");
            users.add(obj("username", name, "email", email, "password", pw, "hasActiveSellerAccount", 0));
            return obj("error", false, "userAuth", tokenFor(name));
        });
        on("POST", "/api/user/login", q -> {
            JsonObject b = q.body(), u = findUser(str(b, "username"));
            if (u == null || !str(u, "password").equals(str(b, "password")))
                throw new Fail(401, "Benutzername oder Passwort ist falsch.");
            return obj("userAuth", tokenFor(str(u, "username")), "email", str(u, "email"),
                    "username", str(u, "username"), "hasActiveSellerAccount", u.get("hasActiveSellerAccount").getAsInt());
        });
        on("POST", "/api/user/password/forgot", q -> {
            String email = str(q.body(), "email");
            JsonObject u = findUser(email);
            if (u != null) passwordResets.add(str(u, "email"));
            return obj("error", u == null);
        });
        on("HEAD", "/api/email/exists/([^/]+)", q -> {
            if (findUser(q.p[0]) == null) throw new Fail(404, "Unbekannte E-Mail-Adresse.");
            return null;
        });
        on("POST", "/api/search/seller", q -> searchSellers(q.body()));
        on("POST", "/api/search/book", q -> searchBooks(q.body(), 1));
        on("POST", "/api/search/book_new", q -> searchBooks(q.body(), 2));
        on("GET", "/api/model/seller/(\\d+)", q -> pub(seller(q.num(0))));
        on("GET", "/api/model/book/([^/]+)/(-?\\d+)/(\\d+)", q -> {
            JsonObject b = findBook(q.p[0], q.num(2));
            if (b == null) throw new Fail(404, "Artikel nicht gefunden.");
            JsonObject out = pub(b), s = sellers.get(n(b, "seller_id"));
            JsonArray methods = shippingMethods(s, q.num(1));
            out.addProperty("shipping", methods == null ? -1.0 : methods.get(0).getAsJsonObject().get("cost").getAsDouble());
            for (String k : new String[]{"holiday_message", "holiday_from", "holiday_to"}) out.add(k, s == null || s.get(k) == null ? JsonNull.INSTANCE : s.get(k));
            if (!out.has("product_url")) out.addProperty("product_url", "https://www.shop.example/de/buch/" + bookKey(b));
            return out;
        });
        on("GET", "/api/list/shipping-region-detailed", q -> countries);
        on("GET", "/api/list/state", q -> states);
        on("GET", "/api/list/availableSearchCountries", q -> {
            JsonObject m = new JsonObject();
            for (JsonElement c : countries) {
                String code = str(c.getAsJsonObject(), "kuerzel");
                if (sellers.values().stream().anyMatch(s -> code.equals(str(s, "country_short"))))
                    m.addProperty(str(c.getAsJsonObject(), "landname"), str(c.getAsJsonObject(), "id"));
            }
            return m;
        });
        on("GET", "/api/list/seller", q -> {
            JsonArray a = new JsonArray();
            sellers.values().forEach(s -> a.add(arr(String.valueOf(n(s, "id")), str(s, "name1"))));
            return a;
        });
        on("GET", "/api/list/sellerFavorites/(\\d+)", q -> favorites(seller(q.num(0))));
        on("GET", "/api/productDisplay/sellerFavorites", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject s : sellers.values()) {
                JsonArray fav = favorites(s);
                if (fav.size() > 0) a.add(arr(n(s, "id"), str(s, "name1"), fav));
            }
            return a;
        });
        on("GET", "/api/list/sellerCatalog/(\\d+)", q -> {
            int id = seller(q.num(0)).get("id").getAsInt();
            Map<Integer, JsonObject> cats = new LinkedHashMap<>();
            for (JsonObject b : books) {
                if (n(b, "seller_id") != id || b.get("category_id") == null || !inStock(b)) continue;
                JsonObject c = cats.computeIfAbsent(n(b, "category_id"),
                        k -> obj("id", k, "name", str(b, "category"), "count", 0));
                c.addProperty("count", n(c, "count") + 1);
            }
            return toArray(new ArrayList<>(cats.values()));
        });

        on("GET", "/api/user/list/wishlist", q -> wishlistOut(q.user()));
        on("POST", "/api/user/wishlist/add", q -> {
            String u = q.user();
            JsonObject b = q.body(), book = findBook(str(b, "book_id"), integer(b, "data_source"));
            if (book == null) return msg(true, "Artikel nicht gefunden.");
            JsonArray items = wishlists.computeIfAbsent(u, k -> new JsonArray());
            if (indexOf(items, i -> sameBook(i, book)) >= 0) return msg(true, "Der Artikel ist bereits auf der Merkliste.");
            items.add(obj("data_source", n(book, "data_source"), "book_id", bookKey(book),
                    "last_price", dbl(book, "price"), "insert_date", now()));
            return msg(false, "Zur Merkliste hinzugefügt.");
        });
        on("POST", "/api/user/wishlist/remove", q -> {
            JsonArray items = wishlists.computeIfAbsent(q.user(), k -> new JsonArray());
            JsonObject b = q.body();
            int i = indexOf(items, it -> str(it, "book_id").equals(str(b, "book_id"))
                    && (integer(b, "data_source") == null || n(it, "data_source") == integer(b, "data_source")));
            if (i < 0) return msg(true, "Der Artikel ist nicht auf der Merkliste.");
            items.remove(i);
            return msg(false, "Von der Merkliste entfernt.");
        });
        on("GET", "/api/user/list/address", q -> addresses.computeIfAbsent(q.user(), k -> new JsonArray()));
        on("POST", "/api/user/address/add", q -> {
            JsonArray list = addresses.computeIfAbsent(q.user(), k -> new JsonArray());
            JsonObject a = q.body();
            Integer id = integer(a, "id");
            int i = id == null ? -1 : indexOf(list, x -> id.equals(integer(x, "id")));
            if (i >= 0) { list.set(i, a); return msg(false, "Adresse geändert."); }
            a.addProperty("id", ++nextId);
            list.add(a);
            return msg(false, "Adresse gespeichert.");
        });
        on("POST", "/api/user/address/remove", q -> {
            JsonArray list = addresses.computeIfAbsent(q.user(), k -> new JsonArray());
            Integer id = integer(q.body(), "id");
            int i = id == null ? -1 : indexOf(list, x -> id.equals(integer(x, "id")));
            if (i < 0) return msg(true, "Adresse nicht gefunden.");
            list.remove(i);
            return msg(false, "Adresse gelöscht.");
        });
        on("POST", "/api/user/delete", q -> {
            // The account goes only with its own password; its logins, wishlist and addresses go too.
            String name = q.user();
            JsonObject u = findUser(name);
            if (u == null || !str(u, "password").equals(str(q.body(), "password"))) return obj("error", true);
            users.remove(u);
            tokens.values().removeIf(name::equals);
            wishlists.remove(name);
            addresses.remove(name);
            return obj("error", false);
        });

        on("POST", "/api/cart/show", q -> {
            JsonObject b = q.body();
            Integer country = integer(b, "country_id");
            return renderCarts(str(b, "uuid"), integer(b, "cart_id"), country == null ? 1 : country, str(b, "coupon_code"));
        });
        on("POST", "/api/cart/item/quantity/up", q -> changeQuantity(q.body(), 1));
        on("POST", "/api/cart/item/quantity/down", q -> changeQuantity(q.body(), -1));
        on("POST", "/api/cart/item/remove", q -> {
            JsonObject b = q.body();
            String uuid = str(b, "uuid");
            JsonObject cart = cart(uuid, integer(b, "cart_id"));
            JsonArray items = cart.getAsJsonArray("items");
            int i = indexOf(items, it -> n(it, "id") == n(b, "cart_item_id"));
            if (i < 0) throw new Fail(404, "Artikel nicht im Warenkorb.");
            items.remove(i);
            if (items.size() == 0) carts.get(uuid).remove(cart);
            return cartInfo(uuid, true, "Artikel entfernt.");
        });
        on("GET", "/api/cart/couponCode/([^/]+)", q -> {
            if (coupon(q.p[0]) == null) throw new Fail(404, "Der Gutscheincode ist ungültig.");
            return pub(coupon(q.p[0]));
        });
        on("HEAD", "/api/cart/couponCode/remove", q -> null);
        on("POST", "/api/cart/purchase", q -> {
            JsonObject order = purchase(q.body());
            return cartInfo(str(order, "uuid"), true, "Vielen Dank für Ihre Bestellung! Bestellnummer " + n(order, "id"));
        });
        on("POST", "/api/payment/prepare/payPal", q -> {
            JsonObject b = q.body();
            checkPurchase(b);
            String token = UUID.randomUUID().toString().replace("-", "");
            payments.put(token, obj("id", ++nextId, "token", token, "purchase_id", 0, "captured", false, "canceled", false, "_request", b));
            return obj("url", baseUrl() + "paypal/approve/" + token, "token", token);
        });
        on("GET", "/api/payment/check/payPal/([^/]+)", q -> pub(first(payments.values(), p -> q.p[0].equals(str(p, "token")), "Zahlung nicht gefunden.")));
        on("GET", "/paypal/approve/([^/]+)", q -> new Reply(200, "<html><body><h1>PayPal (Testserver)</h1><p>Zahlung " + q.p[0] + ": "
                + (flag(first(payments.values(), p -> q.p[0].equals(str(p, "token")), "Zahlung nicht gefunden."), "captured") ? "bezahlt" : "noch nicht bezahlt")
                + "</p></body></html>", "text/html; charset=utf-8"));

        on("POST", "/api/direktContact", q -> {
            String u = q.user();
            JsonObject b = q.body(), book = findBook(str(b, "book_id"), integer(b, "data_source"));
            if (book == null) throw new Fail(404, "Artikel nicht gefunden.");
            if (blank(str(b, "user_request_message"))) throw new Fail(400, "Bitte eine Nachricht eingeben.");
            JsonObject r = obj("id", ++nextId, "seller_id", n(book, "seller_id"), "book_id", n(book, "id"),
                    "data_source", n(book, "data_source"), "insert_date", now(), "update_date", null,
                    "user_request_message", str(b, "user_request_message"), "user_request_image", b.get("user_request_image"),
                    "user_request_image_message", b.get("user_request_image_message"), "user_request_video", b.get("user_request_video"),
                    "seller_message", null, "seller_responded", null, "_user", u);
            requests.add(r);
            return pub(r);
        });
        on("GET", "/api/direktContact/list/messages", q -> {
            String u = q.user();
            return toArray(newestFirst(requests, r -> u.equals(str(r, "_user"))));
        });
        on("GET", "/api/direktContact/(\\d+)/([^/]+)", q -> pub(latest(requests, q.user(), q.p[1], q.num(0), "Keine Anfrage zu diesem Artikel.")));
        on("POST", "/api/priceOffer", q -> {
            String u = q.user();
            JsonObject b = q.body(), book = findBook(str(b, "book_id"), integer(b, "data_source"));
            if (book == null) throw new Fail(404, "Artikel nicht gefunden.");
            double price = dbl(b, "user_price");
            int hours = n(b, "user_price_valid_hours");
            if (price <= 0) throw new Fail(400, "Bitte einen Preis angeben.");
            JsonObject o = obj("id", ++nextId, "book_id", n(book, "id"), "data_source", n(book, "data_source"),
                    "insert_date", now(), "update_date", null, "user_price", price, "user_price_valid_hours", hours,
                    "user_seller_message", b.get("user_seller_message"), "seller_response_at", null, "seller_user_message", null,
                    "accepted_price", null, "expire_date", ZonedDateTime.now(ZONE).plusHours(hours).format(DATE), "_user", u);
            offers.add(o);
            return offerOut(o);
        });
        on("GET", "/api/priceOffer/list", q -> {
            String u = q.user();
            JsonArray a = new JsonArray();
            newestFirst(offers, o -> u.equals(str(o, "_user"))).forEach(o -> a.add(offerOut(o)));
            return a;
        });
        on("GET", "/api/priceOffer/([^/]+)/(\\d+)", q -> offerOut(latest(offers, q.user(), q.p[0], q.num(1), "Kein Preisvorschlag zu diesem Artikel.")));
    }

    private JsonObject searchBooks(JsonObject s, int dataSource) {
        String term = str(s, "search_term"), title = str(s, "title"), author = str(s, "author"), publisher = str(s, "publisher"),
                isbn = str(s, "isbn"), asin = str(s, "asin"), order = str(s, "order_number"), place = str(s, "storage_place");
        Integer from = year(str(s, "publication_year_from")), to = year(str(s, "publication_year_to")),
                category = integer(s, "category"), seller = integer(s, "seller_id"), country = integer(s, "country");
        String countryCode = country == null || country == 0 ? null : countries.asList().stream().map(JsonElement::getAsJsonObject)
                .filter(c -> String.valueOf(country).equals(str(c, "id"))).map(c -> str(c, "kuerzel")).findFirst().orElse("?");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : books) {
            String authors = nz(str(b, "author")) + " " + (b.get("arr_authors") == null ? "" : b.get("arr_authors").toString());
            String all = String.join(" ", nz(str(b, "title")), authors, nz(str(b, "publisher")), nz(str(b, "keywords")),
                    nz(str(b, "isbn")), nz(str(b, "ean")), nz(str(b, "comment")), nz(str(b, "caption")), nz(str(b, "order_number")),
                    nz(str(b, "category")));
            Integer y = year(str(b, "date_of_publication"));
            boolean ok = n(b, "data_source") == dataSource && inStock(b)
                    && (blank(term) || words(term).stream().allMatch(w -> has(all, w)))
                    && (blank(title) || has(str(b, "title"), title)) && (blank(author) || has(authors, author))
                    && (blank(publisher) || has(str(b, "publisher"), publisher))
                    && (blank(isbn) || !digits(isbn).isEmpty() && (digits(isbn).equals(digits(str(b, "isbn"))) || digits(isbn).equals(digits(str(b, "ean")))))
                    && (blank(asin) || asin.equalsIgnoreCase(str(b, "asin")))
                    && (blank(order) || has(str(b, "order_number"), order))
                    && (blank(place) || has(str(b, "storage_place"), place))
                    && (from == null || y != null && y >= from) && (to == null || y != null && y <= to)
                    && (category == null || category == 0 || category.equals(integer(b, "category_id")))
                    && (seller == null || seller == 0 || seller.equals(integer(b, "seller_id")))
                    && (countryCode == null || countryCode.equals(str(b, "seller_country_short")))
                    && (!flag(s, "first_edition") || flag(b, "first_edition")) && (!flag(s, "dust_jacket") || flag(b, "dust_jacked"))
                    && (!flag(s, "signed") || flag(b, "signed")) && (!flag(s, "with_picture") || flag(b, "image"));
            if (ok) hits.add(b);
        }
        JsonObject sort = s.get("sort") != null && s.get("sort").isJsonObject() ? s.getAsJsonObject("sort") : new JsonObject();
        Integer sortBy = integer(sort, "sort_by"), lim = integer(sort, "limit");
        Comparator<JsonObject> price = Comparator.comparingDouble(StubServer::unitPrice);
        Comparator<JsonObject> cmp = switch (sortBy == null ? 0 : sortBy) {
            case 1 -> price;
            case 2 -> price.reversed();
            // the order of the app's R.array.sort_by
            case 3 -> Comparator.comparing((JsonObject b) -> { Integer y = year(str(b, "date_of_publication")); return y == null ? 0 : y; });
            case 4 -> Comparator.comparing((JsonObject b) -> { Integer y = year(str(b, "date_of_publication")); return y == null ? 0 : y; }).reversed();
            case 5 -> Comparator.comparing((JsonObject b) -> n(b, "id")).reversed();
            default -> null;
        };
        if (cmp != null) hits.sort(cmp);
        int limit = lim == null || lim <= 0 ? PAGE : lim, page = Math.max(1, integer(s, "page") == null ? 1 : integer(s, "page"));
        JsonArray arr = new JsonArray();
        hits.stream().skip((long) (page - 1) * limit).limit(limit).forEach(b -> arr.add(pub(b)));
        return obj("cntTotal", hits.size(), "limit", limit, "arrBook", arr);
    }

    private JsonObject searchSellers(JsonObject f) {
        String text = str(f, "seller"), letter = str(f, "selected_letter");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject s : sellers.values()) {
            int id = n(s, "id");
            if ((blank(text) || has(nz(str(s, "name1")) + " " + nz(str(s, "name2")) + " " + str(s, "city"), text))
                    && (blank(letter) || str(s, "name1").toUpperCase(Locale.GERMAN).startsWith(letter.toUpperCase(Locale.GERMAN)))
                    && (!flag(f, "discount_only") || "1".equals(str(s, "has_special_offer")))
                    && (!flag(f, "oc_only") || books.stream().anyMatch(b -> n(b, "seller_id") == id && flag(b, "order_control"))))
                hits.add(s);
        }
        int page = Math.max(1, integer(f, "page") == null ? 1 : integer(f, "page"));
        JsonArray arr = new JsonArray();
        hits.stream().skip((long) (page - 1) * SELLER_PAGE).limit(SELLER_PAGE).forEach(s -> arr.add(pub(s)));
        return obj("cnt_total", hits.size(), "limit", SELLER_PAGE, "arr_seller", arr);
    }

    // ---------------------------------------------------------------- carts, coupons, purchase

    private JsonObject changeQuantity(JsonObject b, int delta) {
        String uuid = str(b, "uuid");
        if (blank(uuid)) throw new Fail(400, "Kein Warenkorb angegeben.");
        JsonObject book = findBook(str(b, "book_id"), integer(b, "data_source"));
        if (book == null) throw new Fail(404, "Artikel nicht gefunden.");
        List<JsonObject> list = carts.computeIfAbsent(uuid, k -> new ArrayList<>());
        int seller = n(book, "seller_id"), ds = n(book, "data_source");
        JsonObject cart = list.stream().filter(c -> n(c, "seller_id") == seller && n(c, "data_source") == ds)
                .findFirst().orElse(null);
        JsonArray items = cart == null ? new JsonArray() : cart.getAsJsonArray("items");
        int i = indexOf(items, it -> str(it, "book_id").equals(bookKey(book)));
        JsonObject item = i < 0 ? null : items.get(i).getAsJsonObject();
        int quantity = (item == null ? 0 : n(item, "quantity")) + delta;
        if (delta < 0) {
            if (item == null) throw new Fail(404, "Artikel nicht im Warenkorb.");
            if (quantity > 0) item.addProperty("quantity", quantity);
            else items.remove(i);
            if (items.size() == 0) list.remove(cart);
            return cartInfo(uuid, true, "Menge geändert.");
        }
        if (quantity > n(book, "stock")) return cartInfo(uuid, false, "Keine weiteren Exemplare verfügbar.");
        Integer offerId = integer(b, "user_price_offer_id");
        JsonObject offer = offerId == null ? null : offers.stream().filter(o -> n(o, "id") == offerId).findFirst().orElse(null);
        if (offerId != null && (offer == null || offer.get("accepted_price") == null || offer.get("accepted_price").isJsonNull()
                || n(offer, "book_id") != n(book, "id")))
            return cartInfo(uuid, false, "Der Preisvorschlag gilt nicht für diesen Artikel.");
        if (cart == null) {
            cart = obj("id", ++nextId, "uuid", uuid, "data_source", ds, "seller_id", seller, "items", items);
            list.add(cart);
        }
        if (item == null) items.add(item = obj("id", ++nextId, "book_id", bookKey(book), "data_source", ds, "quantity", quantity));
        else item.addProperty("quantity", quantity);
        if (offer != null) item.add("_offer_price", offer.get("accepted_price"));
        return cartInfo(uuid, true, "Artikel hinzugefügt.");
    }

    private JsonObject cartInfo(String uuid, boolean success, String message) {
        List<JsonObject> list = carts.getOrDefault(uuid, List.of());
        int count = 0;
        for (JsonObject c : list) for (JsonElement it : c.getAsJsonArray("items")) count += n(it.getAsJsonObject(), "quantity");
        return obj("cnt_books", count, "cnt_carts", list.size(), "success", success, "message", message);
    }

    private JsonObject cart(String uuid, Integer cartId) {
        return first(carts.getOrDefault(uuid, List.of()), c -> cartId != null && n(c, "id") == cartId, "Der Warenkorb wurde nicht gefunden.");
    }

    private JsonArray renderCarts(String uuid, Integer cartId, int countryId, String couponCode) {
        JsonArray out = new JsonArray();
        JsonObject coupon = coupon(couponCode);
        for (JsonObject c : carts.getOrDefault(uuid, List.of())) {
            if (cartId != null && n(c, "id") != cartId) continue;
            JsonObject seller = sellers.get(n(c, "seller_id"));
            double percent = coupon != null && "1".equals(str(seller, "coupon_code_accepted")) ? dbl(coupon, "max_percent") : 0;
            JsonArray items = new JsonArray();
            boolean discounted = false;
            for (JsonElement e : c.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject(), book = pub(findBook(str(it, "book_id"), n(it, "data_source")));
                int qty = n(it, "quantity");
                double unit = it.has("_offer_price") ? dbl(it, "_offer_price") : unitPrice(book);
                // no coupon on fixed-price new books (Buchpreisbindung)
                // discount_price is a price per copy, like price: the app multiplies both by the quantity
                double line = round(unit * (1 - (flag(book, "fixed_book_price") ? 0 : percent) / 100)), full = dbl(book, "price");
                discounted |= line != full;
                book.addProperty("discount_price", line);
                items.add(obj("id", n(it, "id"), "book_id", str(it, "book_id"), "quantity", qty, "book", book));
            }
            // the app's cart total counts discount_price for all lines, so it is sent for every line or for none
            if (!discounted) items.forEach(i -> i.getAsJsonObject().getAsJsonObject("book").remove("discount_price"));
            JsonArray methods = shippingMethods(seller, countryId);
            out.add(obj("id", n(c, "id"), "uuid", uuid, "data_source", n(c, "data_source"),
                    "seller_id", n(c, "seller_id"), "items", items,
                    "shipping", methods == null ? -1.0 : methods.get(0).getAsJsonObject().get("cost").getAsDouble(),
                    "seller", pub(seller), "shipping_methods_for_api", methods, "active_coupon_code", coupon == null ? null : pub(coupon)));
        }
        return out;
    }

    private JsonObject coupon(String code) {
        if (blank(code)) return null;
        return coupons.stream().filter(c -> str(c, "code").equalsIgnoreCase(code.trim())
                && !LocalDate.parse(str(c, "expiry_date")).isBefore(LocalDate.now(ZONE))).findFirst().orElse(null);
    }

    /** Checks a PurchaseCartRequest and returns the cart it names, rendered for the delivery country. */
    private JsonObject checkPurchase(JsonObject r) {
        JsonObject cart = cart(str(r, "uuid"), integer(r, "cart_id"));
        if (cart.getAsJsonArray("items").size() == 0) throw new Fail(400, "Der Warenkorb ist leer.");
        if (blank(str(r, "email")) || r.get("invoice_address") == null || r.get("invoice_address").isJsonNull())
            throw new Fail(400, "Bitte E-Mail-Adresse und Rechnungsadresse angeben.");
        if (blank(str(r, "payment"))) throw new Fail(400, "Bitte eine Zahlungsart wählen.");
        JsonObject address = r.get("shipping_address") != null && r.get("shipping_address").isJsonObject()
                ? r.getAsJsonObject("shipping_address") : r.getAsJsonObject("invoice_address");
        JsonObject rendered = renderCarts(str(r, "uuid"), n(cart, "id"), n(address, "country_id"),
                str(r, "coupon_code")).get(0).getAsJsonObject();
        JsonElement methods = rendered.get("shipping_methods_for_api");
        if (methods == null || methods.isJsonNull()) throw new Fail(400, "Der Verkäufer liefert nicht in das gewählte Land.");
        Integer option = integer(r, "shipping_option");
        if (option == null || option < 0 || option >= methods.getAsJsonArray().size()) throw new Fail(400, "Bitte eine Versandart wählen.");
        for (JsonElement e : rendered.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject(), book = findBook(str(it, "book_id"), n(rendered, "data_source"));
            if (n(it, "quantity") > n(book, "stock"))
                throw new Fail(409, "Nicht mehr genügend Exemplare: " + str(book, "title"));
        }
        rendered.add("shipping_method", methods.getAsJsonArray().get(option));
        return rendered;
    }

    /** Carries out a purchase: the order is recorded, the stock lowered and the cart emptied. */
    private JsonObject purchase(JsonObject r) {
        JsonObject cart = checkPurchase(r);
        double total = cart.getAsJsonObject("shipping_method").get("cost").getAsDouble();
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject(), shown = it.getAsJsonObject("book"), book = findBook(str(it, "book_id"), n(cart, "data_source"));
            total += (shown.has("discount_price") ? dbl(shown, "discount_price") : dbl(shown, "price")) * n(it, "quantity");
            book.addProperty("stock", n(book, "stock") - n(it, "quantity"));
        }
        JsonObject order = obj("id", ++nextId, "uuid", str(r, "uuid"), "cart", cart, "email", str(r, "email"),
                "invoice_address", r.get("invoice_address"), "shipping_address", r.get("shipping_address"), "payment", str(r, "payment"),
                "customer_note", r.get("customer_note"), "order_reference", r.get("order_reference"), "coupon_code", r.get("coupon_code"),
                "total", round(total), "insert_date", now());
        orders.add(order);
        carts.get(str(r, "uuid")).removeIf(c -> n(c, "id") == n(cart, "id"));
        return order;
    }

    // ---------------------------------------------------------------- seller API

    private void sellerRoutes() {
        String k = "/verkaeufer/api/([^/]+)/";
        on("GET", k + "device/login", q -> {
            JsonObject key = key(q.p[0]);
            if (key == null) throw new Fail(403, "Der Schlüssel ist ungültig.");
            String push = q.header("pushToken");
            JsonObject d = obj("sellerId", String.valueOf(n(key, "seller_id")), "devicePlatform", nz(q.header("devicePlatform")),
                    "deviceId", nz(q.header("deviceId")), "fingerprint", nz(q.header("fingerprint")), "activatedAt", dtz(),
                    "lastActiveAt", dtz(), "pushToken", nz(push), "pushTokenRegisterDate", push == null ? null : dtz(),
                    "pushTokenUnregisterDate", null);
            devices.add(obj("key", q.p[0], "device", d));
            return obj("error", false, "response", d);
        });
        on("GET", k + "checkSellerAuth", q -> new JsonPrimitive(key(q.p[0]) != null));
        on("GET", k + "userRequest/list/(\\d+)", q -> {
            int seller = q.seller();
            return page(newestFirst(requests, r -> n(r, "seller_id") == seller), q.num(1), "userRequests", StubServer::pub);
        });
        on("GET", k + "userRequest/details/(\\d+)", q -> pub(ownRequest(q.seller(), q.num(1))));
        on("POST", k + "userRequest/responde", q -> {
            JsonObject b = q.body(), r = ownRequest(q.seller(), n(b, "id"));
            if (blank(str(b, "seller_message"))) throw new Fail(400, "Bitte eine Antwort eingeben.");
            r.addProperty("seller_message", str(b, "seller_message"));
            r.addProperty("seller_responded", now());
            r.addProperty("update_date", now());
            r.add("_product_images", b.get("product_images"));
            return msg(false, "Antwort gesendet.");
        });
        on("GET", k + "userPriceOffer/list/(\\d+)", q -> {
            int seller = q.seller();
            return page(newestFirst(offers, o -> sellerOfOffer(o) == seller), q.num(1), "priceOffers", this::offerOut);
        });
        on("GET", k + "userPriceOffer/details/(\\d+)", q -> offerOut(ownOffer(q.seller(), q.num(1))));
        on("POST", k + "userPriceOffer/responde", q -> {
            JsonObject b = q.body(), o = ownOffer(q.seller(), n(b, "id"));
            o.add("seller_user_message", tree(b.get("seller_user_message")));
            o.add("accepted_price", tree(b.get("accepted_price")));
            o.addProperty("seller_response_at", now());
            o.addProperty("update_date", now());
            return msg(false, "Antwort gesendet.");
        });
        on("POST", k + "upload-bilder", q -> {
            int seller = q.seller();
            String type = nz(q.header("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!type.startsWith("multipart/") || !bm.find()) throw new Fail(400, "Erwartet wird multipart/form-data.");
            Object[] part = multipart(bm.group(1), q.raw).get("file");
            if (part == null) throw new Fail(400, "Keine Datei empfangen.");
            List<String> entries = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) part[1]))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) if (!e.isDirectory()) entries.add(e.getName());
            } catch (IOException e) {
                entries.clear();
            }
            if (entries.isEmpty()) throw new Fail(400, "Die Datei ist kein ZIP-Archiv mit Bildern.");
            uploads.add(new Upload(seller, (String) part[0], (byte[]) part[1], entries));
            return obj("error", false, "message", entries.size() + " Bilder empfangen.", "count", entries.size());
        });
        // the video upload (app.util.MenuUtils.uploadFile): the raw file, named <sellerId>_<orderNumber>.<ext>
        on("PUT", "/verkaeufer/api/video-upload/(\\d+_\\d+\\.\\w+)", q -> {
            if (q.raw.length == 0) throw new Fail(400, "Keine Datei empfangen.");
            videos.add(new Video(q.p[0], q.header("Content-Type"), q.raw));
            return obj("error", false, "message", "Video empfangen.");
        });
    }

    private JsonObject key(String key) {
        return keys.stream().filter(x -> key.equals(str(x, "key")) && flag(x, "active")).findFirst().orElse(null);
    }

    private JsonObject ownRequest(int seller, int id) {
        return first(requests, r -> n(r, "id") == id && n(r, "seller_id") == seller, "Anfrage nicht gefunden.");
    }

    private JsonObject ownOffer(int seller, int id) {
        return first(offers, o -> n(o, "id") == id && sellerOfOffer(o) == seller, "Preisvorschlag nicht gefunden.");
    }

    /** The first element matching, or 404 with the message. */
    private static JsonObject first(Collection<JsonObject> list, Predicate<JsonObject> p, String notFound) {
        return list.stream().filter(p).findFirst().orElseThrow(() -> new Fail(404, notFound));
    }

    private int sellerOfOffer(JsonObject o) {
        JsonObject b = findBook(String.valueOf(n(o, "book_id")), n(o, "data_source"));
        return b == null ? -1 : n(b, "seller_id");
    }

    private static JsonObject page(List<JsonObject> all, int page, String name, java.util.function.Function<JsonObject, JsonObject> out) {
        int p = Math.max(1, page), pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        JsonArray a = new JsonArray();
        all.stream().skip((long) (p - 1) * PAGE).limit(PAGE).forEach(o -> a.add(out.apply(o)));
        return obj(name, a, "currentPage", p, "nbPages", pages);
    }

    /** name -> {filename, bytes} of each part of a multipart body. */
    private static Map<String, Object[]> multipart(String boundary, byte[] raw) {
        Map<String, Object[]> parts = new HashMap<>();
        String s = new String(raw, StandardCharsets.ISO_8859_1), b = "--" + boundary;
        int pos = s.indexOf(b);
        while (pos >= 0 && !s.startsWith("--", pos + b.length())) {
            int head = s.indexOf("\r\n\r\n", pos), next = s.indexOf("\r\n" + b, head);
            if (head < 0 || next < 0) break;
            String headers = s.substring(pos + b.length(), head);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (n.find()) parts.put(n.group(1), new Object[]{f.find() ? f.group(1) : null, java.util.Arrays.copyOfRange(raw, head + 4, next)});
            pos = next + 2;
        }
        return parts;
    }

    // ---------------------------------------------------------------- model helpers

    private JsonObject findUser(String nameOrEmail) {
        if (blank(nameOrEmail)) return null;
        return users.stream().filter(u -> nameOrEmail.equals(str(u, "username")) || nameOrEmail.equalsIgnoreCase(str(u, "email")))
                .findFirst().orElse(null);
    }

    private JsonObject seller(int id) { return first(sellers.values(), s -> n(s, "id") == id, "Verkäufer nicht gefunden."); }

    /** A book by its id or order number (data source 2 books go by order number), or null. */
    private JsonObject findBook(String key, Integer dataSource) {
        if (key == null) return null;
        return books.stream().filter(b -> (dataSource == null || n(b, "data_source") == dataSource)
                && (key.equals(String.valueOf(n(b, "id"))) || key.equals(str(b, "order_number")))).findFirst().orElse(null);
    }

    private static String bookKey(JsonObject b) {
        return n(b, "data_source") == 2 ? str(b, "order_number") : String.valueOf(n(b, "id"));
    }

    private static boolean sameBook(JsonObject item, JsonObject book) {
        return str(item, "book_id").equals(bookKey(book)) && n(item, "data_source") == n(book, "data_source");
    }

    private static boolean inStock(JsonObject b) { return n(b, "stock") > 0; }

    private static double unitPrice(JsonObject b) {
        JsonElement d = b.get("discount_price");
        return d != null && !d.isJsonNull() ? d.getAsDouble() : dbl(b, "price");
    }

    private static JsonArray shippingMethods(JsonObject seller, int countryId) {
        JsonElement m = seller == null ? null : seller.getAsJsonObject("_shipping").get(String.valueOf(countryId));
        return m == null || m.getAsJsonArray().size() == 0 ? null : m.getAsJsonArray().deepCopy();
    }

    private JsonArray favorites(JsonObject seller) {
        JsonArray out = new JsonArray();
        JsonElement ids = seller.get("arr_favorite_product_ids");
        if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject b = findBook(id.getAsString(), null);
            if (b != null && inStock(b)) out.add(pub(b));
        }
        return out;
    }

    private JsonArray wishlistOut(String user) {
        JsonArray items = new JsonArray();
        String first = now();
        for (JsonElement e : wishlists.computeIfAbsent(user, k -> new JsonArray())) {
            JsonObject it = e.getAsJsonObject(), book = findBook(str(it, "book_id"), n(it, "data_source"));
            if (book == null) continue;
            if (str(it, "insert_date").compareTo(first) < 0) first = str(it, "insert_date");
            items.add(obj("data_source", n(it, "data_source"), "book_id", str(it, "book_id"), "temp_book", null,
                    "book", pub(book), "last_price", dbl(it, "last_price"), "deleted", !inStock(book),
                    "insert_date", str(it, "insert_date")));
        }
        return arr(obj("wishlist_items", items, "standard", true, "public", false, "name", "Standard", "insert_date", first));
    }

    private JsonObject offerOut(JsonObject o) {
        JsonObject out = pub(o), book = findBook(String.valueOf(n(o, "book_id")), n(o, "data_source"));
        out.add("book", book == null ? JsonNull.INSTANCE : pub(book));
        return out;
    }

    /** The user's newest request or offer for a book, or 404. */
    private JsonObject latest(List<JsonObject> list, String user, String bookKey, int ds, String none) {
        JsonObject book = findBook(bookKey, ds);
        return newestFirst(list, o -> user.equals(str(o, "_user")) && book != null && n(o, "book_id") == n(book, "id")
                && n(o, "data_source") == ds).stream().findFirst().orElseThrow(() -> new Fail(404, none));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (filter.test(o)) out.add(0, o);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "insert_date")).reversed());
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private final class Req {
        final HttpExchange ex;
        final String[] p;
        final byte[] raw;

        Req(HttpExchange ex, String[] p, byte[] raw) { this.ex = ex; this.p = p; this.raw = raw; }

        JsonObject body() {
            try {
                return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "Ungültige Anfrage.");
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        int num(int i) { return Integer.parseInt(p[i]); }

        /** The logged-in user named by the bearer token, or 401. */
        String user() {
            String a = header("Authorization"), u = a != null && a.startsWith("Bearer ") ? tokens.get(a.substring(7).trim()) : null;
            if (u == null) throw new Fail(401, "Bitte melden Sie sich an.");
            return u;
        }

        /** The seller the key in the path belongs to, or 401. */
        int seller() {
            JsonObject k = key(p[0]);
            if (k == null) throw new Fail(401, "Der Schlüssel ist ungültig.");
            return n(k, "seller_id");
        }
    }

    private void on(String method, String regex, Handler h) { routes.add(new Route(method, Pattern.compile(regex), h)); }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object result = null;
        try (ex) {
            String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
            byte[] raw = ex.getRequestBody().readAllBytes();
            try {
                Route route = null;
                Matcher m = null;
                for (Route r : routes) if (r.method.equals(method) && (m = r.pattern.matcher(path)).matches()) { route = r; break; }
                if (route == null) throw new Fail(404, "Unbekannte Adresse: " + path);
                String[] p = new String[m.groupCount()];
                for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
                synchronized (this) {
                    log.add(method + " " + path);
                    result = route.handler.handle(new Req(ex, p, raw));
                }
                if (result instanceof Reply r) { status = r.status; type = r.type; result = r.body; }
            } catch (Fail f) {
                status = f.status;
                result = obj("error", true, "message", f.getMessage(), "success", false);
                // the seller app shows an error's "response"
                if (path.startsWith("/verkaeufer/api/")) ((JsonObject) result).addProperty("response", f.getMessage());
            } catch (Exception e) {
                status = e instanceof NumberFormatException ? 400 : 500;
                result = obj("error", true, "message", String.valueOf(e), "success", false);
            }
            byte[] out = result == null ? new byte[0] : result.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            boolean empty = method.equals("HEAD") || out.length == 0;
            ex.sendResponseHeaders(status, empty ? -1 : out.length);
            if (!empty) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    // ---------------------------------------------------------------- JSON and data helpers

    private static Path findDataDir() {
        String prop = System.getProperty("stubServer.data");
        if (prop != null) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            if (Files.isDirectory(d.resolve("stubs/server/data"))) return d.resolve("stubs/server/data");
        throw new IllegalStateException("stubs/server/data nicht gefunden (Systemeigenschaft stubServer.data setzen)");
    }

    private JsonObject read(String file) {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().deepCopy();
        } catch (IOException e) {
            throw new IllegalStateException("Seed-Datei " + file + ": " + e.getMessage(), e);
        }
    }

    /** A copy without the server's own "_" keys. */
    private static JsonObject pub(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.keySet().removeIf(k -> k.startsWith("_"));
        return c;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        list.forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    private static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    private static JsonObject msg(boolean error, String message) { return obj("error", error, "message", message); }

    private static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(tree(v));
        return a;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(pub(o)));
        return a;
    }

    private static int indexOf(JsonArray a, Predicate<JsonObject> p) {
        for (int i = 0; i < a.size(); i++) if (p.test(a.get(i).getAsJsonObject())) return i;
        return -1;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer integer(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return blank(s) ? null : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean flag(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()));
    }

    private static int n(JsonObject o, String k) { return o.get(k).getAsInt(); }

    private static double dbl(JsonObject o, String k) { return o.get(k).getAsDouble(); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static boolean has(String text, String part) {
        return text != null && text.toLowerCase(Locale.GERMAN).contains(part.trim().toLowerCase(Locale.GERMAN));
    }

    private static List<String> words(String s) { return List.of(s.trim().split("\\s+")); }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9Xx]", "").toUpperCase(Locale.ROOT); }

    private static Integer year(String s) {
        Matcher m = Pattern.compile("\\d{4}").matcher(nz(s));
        return m.find() ? Integer.valueOf(m.group()) : null;
    }

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    private static String now() { return ZonedDateTime.now(ZONE).format(DATE); }

    private static JsonObject dtz() {
        return obj("date", ZonedDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.ROOT)),
                "timezone_type", 3, "timezone", ZONE.getId());
    }
}
