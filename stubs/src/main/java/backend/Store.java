/*
 * State of the backend stand-in (see BackendServer): the collections of backend/data.json, held in memory, and the
 * helpers the handlers share (lookups, ids, paging, form answers, the sign-in password cipher).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;


final class Store {

    /** The key the app encrypts passwords with before sending them. */
    static final String PASSWORD_KEY = "12345678901234567890123456789012";

    final JsonObject db;

    private Store(JsonObject db) {
        this.db = db;
    }

    static Store load() {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("backend/data.json could not be read", e);
        }
    }

    JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    JsonObject find(String coll, long id) {
        return first(coll, o -> num(o, "id") == id);
    }

    JsonObject first(String coll, Predicate<JsonObject> p) {
        for (JsonElement e : arr(coll)) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> all(String coll, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(coll)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject need(String coll, long id) {
        JsonObject o = find(coll, id);
        if (o == null) throw new BackendServer.ApiError("unknown_id");
        return o;
    }

    int newId() {
        int id = db.get("next_id").getAsInt();
        db.addProperty("next_id", id + 1);
        return id;
    }

    JsonObject add(String coll, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", newId());
        arr(coll).add(o);
        return o;
    }

    JsonObject user(BackendServer.Req r) {
        JsonObject u = find("users", r.i("user_id"));
        if (u == null) throw new BackendServer.ApiError("unknown_user");
        return u;
    }

    // -- small JSON helpers -------------------------------------------------------------------------

    static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return (long) e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive(((Boolean) v) ? 1 : 0);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    static JsonObject sub(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static boolean has(JsonArray a, long v) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsLong() == v) return true;
        return false;
    }

    static void toggle(JsonObject o, String k, long v, boolean on) {
        if (!o.has(k)) o.add(k, new JsonArray());
        JsonArray a = o.getAsJsonArray(k);
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsLong() == v) a.remove(i);
        if (on) a.add(v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** "2026-06-12 09:30:00" -> "12/06/2026 09:30", the form the lists show. */
    static String formatted(String date) {
        return date.length() >= 16 ? date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4) + " " + date.substring(11, 16) : date;
    }

    static boolean matches(String search, String... fields) {
        if (search == null || search.isEmpty()) return true;
        String s = search.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(s)) return true;
        return false;
    }

    /** One page (1-based) of items; "all_loaded" of the answer is whether it is the last one. */
    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + size));
    }

    static boolean lastPage(int count, int page, int size) {
        return Math.max(page, 1) * size >= count;
    }

    static JsonElement parse(String s) {
        try {
            return s == null || s.isEmpty() ? new JsonObject() : JsonParser.parseString(s);
        } catch (RuntimeException e) {
            throw new BackendServer.ApiError("invalid_data");
        }
    }

    // -- form answers ------------------------------------------------------------------------------

    /**
     * Collects the answers of a posted form, whatever its nesting: each object with a question or field id and an
     * answer, answer_id, value or list of checked propositions gives id -> value ("3,7" for several choices).
     */
    static void collectAnswers(JsonElement e, Map<String, String> into) {
        if (e == null) return;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collectAnswers(x, into);
            return;
        }
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        String id = o.has("question_id") ? str(o, "question_id") : str(o, "id");
        if (!id.isEmpty()) {
            if (o.has("answer")) into.put(id, str(o, "answer"));
            else if (o.has("answer_id")) into.put(id, str(o, "answer_id"));
            else if (o.has("value")) into.put(id, str(o, "value"));
            else if (o.has("list_propositions") && o.get("list_propositions").isJsonArray()) {
                List<String> checked = new ArrayList<>();
                for (JsonElement p : o.getAsJsonArray("list_propositions")) {
                    JsonObject po = p.getAsJsonObject();
                    if (po.has("proposition_checked") && po.get("proposition_checked").getAsBoolean()) checked.add(str(po, "proposition_id"));
                }
                into.put(id, String.join(",", checked));
            }
        }
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (en.getValue().isJsonArray() || en.getValue().isJsonObject()) collectAnswers(en.getValue(), into);
        }
    }

    /** Writes stored answers back into the questions of a form (those inside array "list"), under key "key". */
    static void applyAnswers(JsonElement e, String list, Map<String, String> answers, String key) {
        if (e == null || answers == null) return;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) applyAnswers(x, list, answers, key);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equals(list) && en.getValue().isJsonArray()) {
                    for (JsonElement q : en.getValue().getAsJsonArray()) {
                        String id = str(q.getAsJsonObject(), "id");
                        if (answers.containsKey(id)) q.getAsJsonObject().addProperty(key, answers.get(id));
                    }
                } else applyAnswers(en.getValue(), list, answers, key);
            }
        }
    }

    static Map<String, String> answersOf(JsonObject stored) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        if (stored != null) for (Map.Entry<String, JsonElement> en : sub(stored, "values").entrySet()) m.put(en.getKey(), en.getValue().getAsString());
        return m;
    }

    /** The uploaded files' contents, by the path they are served at. */
    final Map<String, byte[]> uploaded = new java.util.concurrent.ConcurrentHashMap<>();

    /** Uploaded form files ("files[id]" or "files[ticket][id]" parts): "ticket/id" or "id" -> where the file is served. */
    Map<String, String> uploads(BackendServer.Req r) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (String name : r.files.keySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("files\\[(\\w+)](?:\\[(\\w+)])?").matcher(name);
            if (!m.matches()) continue;
            String path = "media/upload-" + newId() + ".bin";
            uploaded.put("/" + path, r.files.get(name));
            out.put(m.group(2) == null ? m.group(1) : m.group(1) + "/" + m.group(2), "{base}" + path);
        }
        return out;
    }

    // -- passwords ----------------------------------------------------------------------------------

    /**
     * The app sends passwords encrypted with PASSWORD_KEY by RNCryptorNative (base64 text, then hex-encoded). Returns
     * the plain password, or the value as sent where it is not such a message.
     */
    static String password(String sent) {
        if (sent == null) return "";
        String text = sent;
        if (sent.matches("([0-9a-fA-F]{2})+")) {
            byte[] b = new byte[sent.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(sent.substring(2 * i, 2 * i + 2), 16);
            text = new String(b, StandardCharsets.UTF_8);
        }
        String plain = new tgio.rncryptor.RNCryptorNative().decrypt(text.trim(), PASSWORD_KEY);
        return plain != null ? plain : text;
    }
}
