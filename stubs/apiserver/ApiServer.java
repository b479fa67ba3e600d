package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the app's PHP REST API server: a small working replacement, for runs and tests
 * here. It listens on 127.0.0.1, serves each call of network/Api.java under /KM/api/ by its file
 * name, and keeps its data in memory, seeded from a data file (stubs/apiserver/data.json).
 * Generated codes are printed to stdout in place of the SMS.
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String BASE = "/KM/api/";
    private static final String[] USER_KEYS = {"username", "password", "address", "is_verified", "sms_verified", "type", "phone"};

    private final HttpServer server;
    private final JsonObject data;
    private final Random random = new Random();

    private ApiServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 picks a free one) with the data of the
     * given JSON file.
     */
    public static ApiServer start(int port, String dataFile) {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = GSON.fromJson(reader, JsonObject.class);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ApiServer api = new ApiServer(http, data);
            http.createContext(BASE, api::handle);
            http.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String dataFile = args.length > 1 ? args[1] : "stubs/apiserver/data.json";
        System.out.println(start(port, dataFile).url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    /**
     * The live in-memory store, keyed as in the data file. Change it inside synchronized (this
     * ApiServer), the lock every call holds.
     */
    public JsonObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(BASE.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int status = 200;
        String reply;
        try {
            reply = call(name, params(contentType, body));
            if (reply == null) {
                status = 404;
                reply = "{\"message\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = GSON.toJson(message("bad request: " + e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Form fields (as strings) or the JSON body, as one object.
     */
    private static JsonObject params(String contentType, String body) {
        if (contentType != null && contentType.startsWith("application/json")) {
            JsonObject json = GSON.fromJson(body, JsonObject.class);
            return json != null ? json : new JsonObject();
        }
        JsonObject form = new JsonObject();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Does the call named by the file name and returns its JSON reply, or null for an unknown name.
     */
    private synchronized String call(String name, JsonObject in) {
        JsonElement reply;
        switch (name) {
            case "config.php":
                JsonObject config = new JsonObject();
                config.add("phone_vertification", data.getAsJsonObject("settings").get("phone_vertification"));
                config.addProperty("exist", find("users", "phone", text(in, "phone")) != null ? 1 : 0);
                reply = config;
                break;
            case "genereteCode.php":
                JsonObject generated = reply(newCode(text(in, "phone")), "تم إرسال كود التفعيل");
                generated.addProperty("phone", text(in, "phone"));
                reply = generated;
                break;
            case "signup.php":
                reply = signup(in, true);
                break;
            case "signup_without_verifiy.php":
                reply = signup(in, false);
                break;
            case "check.php":
                JsonObject user = find("users", "phone", text(in, "phone"));
                reply = user != null && text(user, "password").equals(text(in, "pass"))
                        ? withUser(reply(1, "تم تسجيل الدخول بنجاح"), user)
                        : reply(0, "رقم الموبايل أو كلمة المرور غير صحيحة");
                break;
            case "reset_password.php":
                user = find("users", "phone", text(in, "phone"));
                if (user != null) {
                    newCode(text(in, "phone"));
                    reply = withUser(reply(1, "تم إرسال كود إعادة التعيين"), user);
                } else {
                    reply = reply(0, "رقم الموبايل غير مسجل");
                }
                break;
            case "check_reset_password.php":
                user = find("users", "phone", text(in, "phone"));
                JsonElement code = data.getAsJsonObject("codes").get(text(in, "phone"));
                reply = user != null && code != null && code.getAsString().equals(text(in, "code"))
                        ? withUser(reply(1, "الكود صحيح"), user)
                        : reply(0, "كود التفعيل خاطئ");
                break;
            case "update_password.php":
                user = find("users", "id", text(in, "id"));
                if (user != null) {
                    user.addProperty("password", text(in, "password"));
                    reply = withUser(reply(1, "تم تغيير كلمة المرور بنجاح"), user);
                } else {
                    reply = reply(0, "المستخدم غير موجود");
                }
                break;
            case "get_products.php":
                reply = visible("products", null, null);
                break;
            case "get_categories.php":
                JsonArray categories = new JsonArray();
                for (JsonElement category : data.getAsJsonArray("categories")) {
                    if (category.getAsJsonObject().get("parent").getAsString().equals(text(in, "id"))) {
                        categories.add(without(category.getAsJsonObject(), "parent"));
                    }
                }
                reply = categories;
                break;
            case "get_category_products.php":
                reply = visible("products", "cat_id", text(in, "id"));
                break;
            case "getOffersv2.php":
                reply = visible("offers", null, null);
                break;
            case "get_banners.php":
                reply = data.get("banners");
                break;
            case "get_portfolio.php":
                reply = data.get("portfolio");
                break;
            case "getContact.php":
                reply = data.get("contact");
                break;
            case "getApp.php":
                reply = data.get("app");
                break;
            case "order.php":
                reply = order(in);
                break;
            case "get_orders.php":
                List<JsonObject> orders = new ArrayList<>();
                for (JsonElement order : data.getAsJsonArray("orders")) {
                    if (order.getAsJsonObject().get("user_id").getAsString().equals(text(in, "id"))) {
                        orders.add(without(order.getAsJsonObject(), "user_id", "phone"));
                    }
                }
                orders.sort(Comparator.comparing((JsonObject o) -> o.get("date").getAsString())
                        .thenComparing(o -> o.get("order_id").getAsInt()).reversed());
                reply = GSON.toJsonTree(orders);
                break;
            case "deleteOrder.php":
                JsonObject order = find("orders", "order_id", text(in, "id"));
                if (order != null) {
                    order.addProperty("status", "cancelled");
                    reply = reply(1, "تم إلغاء الطلبية");
                } else {
                    reply = reply(0, "الطلبية غير موجودة");
                }
                break;
            case "getNotifications.php":
            case "getUserNotification.php":
                reply = notifications(Integer.parseInt(text(in, "type")), text(in, "date"));
                break;
            case "insertSuggest.php":
                if (text(in, "text").isEmpty()) {
                    reply = reply(0, "الرجاء كتابة الاقتراح");
                } else {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("id", nextId("suggestions", "id"));
                    suggestion.addProperty("user_id", text(in, "id"));
                    suggestion.addProperty("text", text(in, "text"));
                    suggestion.addProperty("date", now());
                    data.getAsJsonArray("suggestions").add(suggestion);
                    reply = reply(1, "تم إرسال الاقتراح بنجاح");
                }
                break;
            default:
                return null;
        }
        return GSON.toJson(reply);
    }

    private JsonObject signup(JsonObject in, boolean verified) {
        String phone = text(in, "phone");
        if (phone.isEmpty()) {
            return reply(0, "الرجاء إدخال رقم موبايل صالح");
        }
        if (find("users", "phone", phone) != null) {
            return reply(0, "المستخدم موجود مسبقا");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextId("users", "id")));
        for (String key : USER_KEYS) {
            if (in.has(key)) {
                user.add(key, in.get(key));
            }
        }
        if (verified) {
            user.addProperty("sms_verified", 1);
        }
        user.addProperty("created_at", now());
        data.getAsJsonArray("users").add(user);
        return withUser(reply(1, "تم إنشاء الحساب بنجاح"), user);
    }

    private JsonObject order(JsonObject in) {
        JsonArray carts = in.has("carts") && in.get("carts").isJsonArray() ? in.getAsJsonArray("carts") : new JsonArray();
        if (carts.size() == 0) {
            return reply(0, "السلة فارغة");
        }
        int id = nextId("orders", "order_id");
        JsonArray rows = new JsonArray();
        for (JsonElement element : carts) {
            JsonObject cart = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("order_id", id);
            row.add("name", cart.get("name"));
            row.add("price", cart.get("price"));
            row.add("amount", cart.get("count"));
            rows.add(row);
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", id);
        order.addProperty("user_id", text(in, "user_id"));
        order.addProperty("phone", text(in, "phone"));
        order.addProperty("status", "pending");
        order.add("price", in.get("total"));
        order.addProperty("date", now());
        order.add("products", rows);
        data.getAsJsonArray("orders").add(order);
        return reply(1, "تم إرسال الطلبية بنجاح");
    }

    /**
     * Notifications for everyone (user_type 0) or for the user's side (1 agents, types 1 and 3;
     * 2 clients) created after the date, newest first, each with its product or offer.
     */
    private JsonArray notifications(int type, String date) {
        int side = type == 2 ? 2 : 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            int to = notification.get("user_type").getAsInt();
            if ((to == 0 || to == side) && notification.get("created_at").getAsString().compareTo(date) > 0) {
                found.add(notification);
            }
        }
        found.sort(Comparator.comparing((JsonObject n) -> n.get("created_at").getAsString()).reversed());
        JsonArray reply = new JsonArray();
        for (JsonObject notification : found) {
            JsonObject out = without(notification, "user_type", "created_at", "product_id", "offer_id");
            if (notification.has("product_id")) {
                out.add("product", find("products", "product_id", notification.get("product_id").getAsString()));
            }
            if (notification.has("offer_id")) {
                out.add("offer", find("offers", "offer_id", notification.get("offer_id").getAsString()));
            }
            reply.add(out);
        }
        return reply;
    }

    /**
     * The visible items of a list, those whose key has the value when a key is given.
     */
    private JsonArray visible(String list, String key, String value) {
        JsonArray reply = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("visible").getAsInt() == 1 && (key == null || item.get(key).getAsString().equals(value))) {
                reply.add(item);
            }
        }
        return reply;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private int nextId(String list, String key) {
        int max = 0;
        for (JsonElement element : data.getAsJsonArray(list)) {
            max = Math.max(max, element.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    /**
     * Makes a four-digit code for the phone, keeps it and "sends" it.
     */
    private int newCode(String phone) {
        int code = 1000 + random.nextInt(9000);
        data.getAsJsonObject("codes").addProperty(phone, String.valueOf(code));
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject without(JsonObject item, String... keys) {
        JsonObject copy = item.deepCopy();
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    private static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = message(message);
        reply.addProperty("code", code);
        return reply;
    }

    private static JsonObject withUser(JsonObject reply, JsonObject user) {
        reply.add("user", user);
        return reply;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
