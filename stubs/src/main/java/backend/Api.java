/*
 * Endpoints of the backend stand-in (see BackendServer) for accounts, settings, profiles, friends, conversations,
 * notifications, home, locations and offline data. Module and module-content endpoints are in Modules.
 */
package backend;

import static backend.Store.copy;
import static backend.Store.formatted;
import static backend.Store.has;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;
import static backend.Store.sub;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Api {

    static Store S;

    static void register(BackendServer b, Store store) {
        S = store;
        // account
        b.route("POST", "account/login", Api::login);
        b.route("POST", "account/anonymous", Api::anonymous);
        b.route("GET", "account/email-verification", r -> {
            if (byMail(r.s("mail")) != null) throw new ApiError("email_taken");
            return obj("mail", r.s("mail"));
        });
        b.route("POST", "account/facebook", r -> { throw new ApiError("facebook_unavailable"); });
        b.route("POST", "account/linkedin", r -> { throw new ApiError("linkedin_unavailable"); });
        b.route("POST", "account/create", Api::createAccount);
        b.route("POST", "account/lost-password", Api::mailPassword);
        b.route("POST", "account/reset-password", Api::mailPassword);
        b.route("POST", "account/password", Api::changePassword);
        b.route("POST", "account/delete", Api::deleteAccount);
        b.route("POST", "account/confirmation-mail", r -> {
            JsonObject u = S.user(r);
            mail(str(u, "email"), "confirmation");
            return obj("email", str(u, "email"));
        });
        b.route("GET", "account/settings", Api::settings);
        b.route("POST", "account/settings", r -> {
            JsonObject u = S.user(r);
            if (!u.has("settings")) u.add("settings", new JsonObject());
            u.getAsJsonObject("settings").addProperty(r.s("setting", "unknown"), r.s("value", ""));
            return settings(r);
        });
        b.route("POST", "account/settings/language", r -> set(S.user(r), "language", r.s("language", "en")));
        b.route("POST", "account/settings/time-zone", r -> set(S.user(r), "time_zone", r.s("time_zone", "Europe/Paris")));
        b.route("GET", "account/settings/device", Api::deviceSettings);
        b.route("POST", "account/device-token/delete", r -> {
            S.user(r).remove("device_token");
            return new JsonObject();
        });
        b.route("POST", "account/feedback", r -> S.add("feedbacks", obj("user_id", r.i("user_id"), "title", r.s("title"), "content", r.s("content"), "date", Store.now())));
        b.route("GET", "deeplink", Api::deepLink);
        b.route("GET", "credentials/gcp", r -> {
            S.user(r);
            return copy(S.db.getAsJsonObject("gcp"));
        });
        // profile, friends, conversations
        b.route("GET", "profile", Api::profile);
        b.route("POST", "profile/edit", Api::editProfile);
        b.route("GET", "profile/friends", Api::friends);
        b.route("GET", "profile/locations", Api::userLocations);
        b.route("POST", "profile/friend", r -> {
            JsonObject u = S.user(r), friend = S.need("users", r.i("friend_id"));
            boolean on = isOn(r.s("action"));
            Store.toggle(u, "following", num(friend, "id"), on);
            if (on) notify(num(friend, "id"), name(u) + " follows you", "", "user", num(u, "id"), 0);
            return obj("followed", on);
        });
        b.route("POST", "location/follow", r -> {
            JsonObject u = S.user(r), loc = S.need("locations", r.i("location_id"));
            Store.toggle(u, "locations", num(loc, "id"), isOn(r.s("action")));
            return obj("followed", isOn(r.s("action")));
        });
        b.route("GET", "conversations", Api::conversations);
        b.route("GET", "conversation", Api::conversation);
        b.route("GET", "conversations/contacts", Api::contacts);
        b.route("POST", "conversation/message", Api::sendMessage);
        // home, locations, positions
        b.route("GET", "home/locations", Api::home);
        b.route("POST", "home/join", Api::join);
        b.route("GET", "location", Api::location);
        b.route("GET", "location/tags", r -> {
            JsonObject loc = visibleLocation(r);
            JsonArray tags = new JsonArray();
            for (JsonElement m : loc.getAsJsonArray("modules"))
                for (JsonElement t : arrOf(S.find("modules", m.getAsLong()), "tags")) if (!tags.contains(t)) tags.add(t);
            return obj("tags", tags, "modules", Modules.moduleList(r, loc));
        });
        b.route("GET", "location/action", r -> {
            JsonObject loc = visibleLocation(r);
            if ("welcome_form".equals(r.s("action"))) return welcomeForm(r, loc);
            if (!"itinerary".equals(r.s("action"))) throw new ApiError("unknown_action");
            JsonArray points = new JsonArray();
            for (JsonObject m : S.all("modules", m -> num(m, "location_id") == num(loc, "id") && "interest_points".equals(str(m, "type"))))
                for (JsonElement p : arrOf(sub(m, "contents"), "points"))
                    points.add(obj("id", num(p.getAsJsonObject(), "id"), "title", str(p.getAsJsonObject(), "title"),
                            "latitude", Double.parseDouble(str(p.getAsJsonObject(), "latitude")), "longitude", Double.parseDouble(str(p.getAsJsonObject(), "longitude"))));
            return obj("points", points);
        });
        b.route("POST", "location/action", Api::sendWelcomeForm);
        b.route("POST", "location/message-seen", r -> {
            Store.toggle(S.user(r), "messages_seen", r.i("location_id"), true);
            return new JsonObject();
        });
        b.route("GET", "location/offline", Api::offline);
        b.route("GET", "location/offline/has-update", r -> {
            JsonObject loc = visibleLocation(r);
            String last = "";
            for (JsonObject a : S.all("activities", a -> loc.getAsJsonArray("modules").contains(a.get("module_id")))) if (str(a, "date").compareTo(last) > 0) last = str(a, "date");
            boolean update = last.compareTo(r.s("date", "")) > 0;
            return obj("has_update", update ? 1 : 0, "message", update ? "New content is available for " + str(loc, "title") : null);
        });
        b.route("POST", "user/position", r -> S.add("positions", obj("user_id", r.i("user_id"), "latitude", r.s("latitude"),
                "longitude", r.s("longitude"), "beacons", Store.parse(r.s("beacons", "[]")), "date", Store.now())));
        b.route("POST", "course/notification", r -> S.add("positions", obj("user_id", r.i("user_id"), "point_id", r.i("point_id"), "date", Store.now())));
        b.route("POST", "beacon/battery", r -> S.add("positions", obj("beacon", r.s("name"), "battery", r.i("battery"), "date", Store.now())));
        // notifications
        b.route("GET", "notifications", Api::notifications);
        b.route("POST", "notification/read", r -> {
            JsonObject n = ownNotification(r);
            n.addProperty("is_read", 1);
            return n;
        });
        b.route("POST", "notification/delete", r -> {
            S.arr("notifications").remove(ownNotification(r));
            return new JsonObject();
        });
        b.route("GET", "{bucket}/sample/languages/{file}", Api::translation);
        Modules.register(b, store);
    }

    // -- account --------------------------------------------------------------------------------------

    static JsonObject byMail(String mail) {
        return S.first("users", u -> str(u, "email").equalsIgnoreCase(String.valueOf(mail).trim()) && !str(u, "email").isEmpty());
    }

    static String name(JsonObject u) {
        return num(u, "anonymous") == 1 ? "Anonymous" : (str(u, "first_name") + " " + str(u, "last_name")).trim();
    }

    static JsonObject session(JsonObject u) {
        return obj("id", String.valueOf(num(u, "id")), "display_name", name(u), "user_avatar", str(u, "image"),
                "copy_photo", Store.str(sub(u, "settings"), "copy_photo").isEmpty() ? "0" : str(sub(u, "settings"), "copy_photo"),
                "mail", str(u, "email"));
    }

    private static JsonElement login(Req r) {
        JsonObject u = byMail(r.s("mail"));
        if (u == null) throw new ApiError("email_false");
        if (!str(u, "password").equals(Store.password(r.s("password")))) throw new ApiError("password_false");
        u.addProperty("device_token", r.s("device_token", ""));
        return session(u);
    }

    private static JsonElement anonymous(Req r) {
        JsonObject u = S.add("users", obj("anonymous", 1, "language", r.s("language", "en"), "time_zone", "Europe/Paris",
                "device_token", r.s("device_token", ""), "image", "", "following", new JsonArray(), "locations", new JsonArray()));
        return session(u);
    }

    private static JsonElement createAccount(Req r) {
        String mail = r.s("mail", "");
        if (mail.isEmpty() || byMail(mail) != null) throw new ApiError("email_taken");
        JsonObject u = S.find("users", r.i("user_id"));
        if (u == null || num(u, "anonymous") != 1) u = S.add("users", obj("following", new JsonArray(), "locations", new JsonArray(), "image", ""));
        u.remove("anonymous");
        for (String k : new String[]{"first_name", "last_name", "birthday", "gender"}) u.addProperty(k, r.s(k, ""));
        u.addProperty("email", mail);
        u.addProperty("password", Store.password(r.s("password")));
        u.addProperty("email_validated", 0);
        if (!u.has("language")) u.addProperty("language", "en");
        mail(mail, "confirmation");
        return session(u);
    }

    private static JsonElement mailPassword(Req r) {
        JsonObject u = byMail(r.s("mail"));
        if (u == null) throw new ApiError("email_false");
        mail(str(u, "email"), "password_reset");
        return obj("mail", str(u, "email"));
    }

    private static JsonElement changePassword(Req r) {
        JsonObject u = S.user(r);
        if (!str(u, "password").equals(Store.password(r.s("current_password")))) throw new ApiError("password_false");
        u.addProperty("password", Store.password(r.s("new_password")));
        return new JsonObject();
    }

    private static JsonElement deleteAccount(Req r) {
        JsonObject u = S.user(r);
        if (num(u, "anonymous") != 1 && !str(u, "password").equals(Store.password(r.s("password"))))
            throw new ApiError("password_false");
        S.arr("users").remove(u);
        return new JsonObject();
    }

    static void mail(String to, String kind) {
        S.add("mails", obj("to", to, "kind", kind, "date", Store.now()));
    }

    private static JsonElement set(JsonObject u, String k, String v) {
        u.addProperty(k, v);
        return obj(k, v);
    }

    private static JsonElement settings(Req r) {
        JsonObject u = S.user(r), s = sub(u, "settings"), out = new JsonObject();
        for (String k : new String[]{"private_account", "copy_photo", "notification_like", "notification_comment", "notification_share",
                "notification_follower", "notification_location_proximity", "notification_location_alert"})
            out.addProperty(k, s.has(k) ? str(s, k) : k.startsWith("notification") ? "1" : "0");
        out.addProperty("password_required_for_deletion", num(u, "anonymous") == 1 ? 0 : 1);
        out.add("languages", choices("languages", str(u, "language")));
        out.add("timezones", choices("timezones", str(u, "time_zone")));
        return out;
    }

    private static JsonArray choices(String coll, String selected) {
        JsonArray a = new JsonArray();
        for (JsonElement e : S.arr(coll)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("is_selected", str(c, "value").equals(selected) ? 1 : 0);
            a.add(c);
        }
        return a;
    }

    private static String label(String coll, String value) {
        JsonObject c = S.first(coll, o -> str(o, "value").equals(value));
        return c == null ? value : str(c, "title");
    }

    private static JsonElement deviceSettings(Req r) {
        JsonObject u = S.user(r);
        String lang = r.s("language", ""), tz = r.s("time_zone", "");
        return obj("language_update", !lang.isEmpty() && !lang.equals(str(u, "language")) ? 1 : 0, "language_label", label("languages", lang),
                "timezone_update", !tz.isEmpty() && !tz.equals(str(u, "time_zone")) ? 1 : 0, "timezone_label", label("timezones", tz));
    }

    private static JsonElement deepLink(Req r) {
        String[] parts = r.s("url", "").replaceAll("^[a-z]+://[^/]+/?", "").split("[/?]");
        String type = parts.length > 0 ? parts[0] : "";
        long id = parts.length > 1 && parts[1].matches("\\d+") ? Long.parseLong(parts[1]) : 0;
        JsonObject out = obj("item_type", type, "item_id", id);
        switch (type) {
            case "location":
                out.addProperty("location_id", num(S.need("locations", id), "id"));
                break;
            case "module":
                out.addProperty("location_id", num(S.need("modules", id), "location_id"));
                break;
            case "module_content":
                out.addProperty("location_id", Modules.locationOfContent(id));
                break;
            case "sign_in":
            case "sign_up":
                out.addProperty("sign_tab", type);
                out.add("user_information", obj("mail", r.s("url").replaceAll(".*[?&]mail=([^&]*).*|.*", "$1")));
                break;
            default:
                throw new ApiError("unknown_link");
        }
        return out;
    }

    // -- profile and friends -----------------------------------------------------------------------

    private static JsonElement profile(Req r) {
        JsonObject me = S.user(r), u = S.need("users", Long.parseLong(r.s("profile_id", "0")));
        long id = num(u, "id");
        boolean self = id == num(me, "id"), followed = has(arrOf(me, "following"), id);
        boolean hidden = !self && !followed && "1".equals(str(sub(u, "settings"), "private_account"));
        JsonArray activities = new JsonArray();
        if (!hidden) for (JsonObject a : S.all("activities", a -> num(a, "user_id") == id)) activities.add(Modules.activity(a, me));
        return obj("id", id, "title", name(u), "firstname", str(u, "first_name"), "name", str(u, "last_name"),
                "image", str(u, "image"), "cover", str(u, "cover"), "about", str(u, "about"), "birthday", str(u, "birthday"),
                "gender", str(u, "gender"), "city", str(u, "city"), "position", str(u, "position"), "organization", str(u, "organization"),
                "followed", followed, "has_message", !self, "count_follow", arrOf(u, "following").size(),
                "count_followers", S.all("users", o -> has(arrOf(o, "following"), id)).size(),
                "count_locations_follow", arrOf(u, "locations").size(), "message_notification_count", self ? unread(me) : 0,
                "interests", arrOf(u, "interests"), "social_networks", socialNetworks(u), "activities", activities,
                "configurations", obj("language", str(u, "language"), "is_developer", num(u, "developer"), "minimum_time_reactualize", 30));
    }

    /** Every network the app offers, with the user's link where there is one. */
    private static JsonArray socialNetworks(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement d : S.arr("social_networks")) {
            JsonObject n = d.getAsJsonObject().deepCopy();
            for (JsonElement mine : arrOf(u, "social_networks"))
                if (str(mine.getAsJsonObject(), "title").equals(str(n, "title"))) n.addProperty("link", str(mine.getAsJsonObject(), "link"));
            n.addProperty("is_display", str(n, "link").isEmpty() ? 0 : 1);
            out.add(n);
        }
        return out;
    }

    private static JsonElement editProfile(Req r) {
        JsonObject u = S.user(r);
        for (String k : new String[]{"first_name", "last_name", "birthday", "gender", "city", "position", "organization"})
            if (r.s(k) != null) u.addProperty(k, r.s(k));
        if (r.s("bio") != null) u.addProperty("about", r.s("bio"));
        if (r.s("interests") != null) {
            JsonArray interests = new JsonArray();
            for (String t : r.s("interests").split(",")) if (!t.trim().isEmpty()) interests.add(obj("id", interests.size() + 1, "value", t.trim()));
            u.add("interests", interests);
        }
        if (r.s("social_networks") != null && Store.parse(r.s("social_networks")).isJsonArray())
            for (JsonElement sent : Store.parse(r.s("social_networks")).getAsJsonArray()) {
                JsonObject mine = null;
                for (JsonElement n : arrOf(u, "social_networks")) if (str(n.getAsJsonObject(), "title").equals(str(sent.getAsJsonObject(), "title"))) mine = n.getAsJsonObject();
                if (mine == null) {
                    if (!u.has("social_networks")) u.add("social_networks", new JsonArray());
                    u.getAsJsonArray("social_networks").add(mine = obj("title", str(sent.getAsJsonObject(), "title"), "is_display", 1));
                }
                mine.addProperty("link", str(sent.getAsJsonObject(), "link"));
            }
        if (r.files.containsKey("avatar")) u.addProperty("image", "{base}media/upload-" + S.newId() + ".png");
        if (r.files.containsKey("cover")) u.addProperty("cover", "{base}media/upload-" + S.newId() + ".png");
        return session(u);
    }

    private static JsonElement friends(Req r) {
        JsonObject u = S.need("users", r.i("user_id")), me = S.need("users", r.i("current_user_id"));
        long id = num(u, "id");
        List<JsonObject> list = "followers".equals(r.s("type"))
                ? S.all("users", o -> has(arrOf(o, "following"), id))
                : S.all("users", o -> has(arrOf(u, "following"), num(o, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject f : list)
            out.add(obj("id", num(f, "id"), "title", name(f), "image", str(f, "image"), "followed", has(arrOf(me, "following"), num(f, "id")) ? "1" : "0"));
        return out;
    }

    private static JsonElement userLocations(Req r) {
        JsonObject u = S.need("users", r.i("user_id")), me = S.need("users", r.i("current_user_id"));
        JsonArray out = new JsonArray();
        for (JsonElement id : arrOf(u, "locations")) {
            JsonObject l = S.find("locations", id.getAsLong());
            if (l != null) out.add(obj("location_id", String.valueOf(num(l, "id")), "title", str(l, "title"), "photo", str(l, "image"),
                    "followed", has(arrOf(me, "locations"), num(l, "id")) ? "1" : "0"));
        }
        return out;
    }

    static boolean isOn(String action) {
        return action != null && (action.equals("add") || action.equals("follow") || action.equals("1") || action.equals("true"));
    }

    static JsonArray arrOf(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    // -- conversations -----------------------------------------------------------------------------

    private static JsonObject other(JsonObject conv, long me) {
        for (JsonElement e : conv.getAsJsonArray("users")) if (e.getAsLong() != me) return S.find("users", e.getAsLong());
        return null;
    }

    private static List<JsonObject> messagesOf(long conv) {
        return S.all("messages", m -> num(m, "conversation_id") == conv);
    }

    private static int unread(JsonObject me) {
        long id = num(me, "id");
        int n = 0;
        for (JsonObject c : S.all("conversations", c -> has(c.getAsJsonArray("users"), id)))
            for (JsonObject m : messagesOf(num(c, "id"))) if (!has(arrOf(m, "read_by"), id)) n++;
        return n;
    }

    private static JsonElement conversations(Req r) {
        JsonObject me = S.user(r);
        long id = num(me, "id");
        JsonArray list = new JsonArray();
        for (JsonObject c : S.all("conversations", c -> has(c.getAsJsonArray("users"), id))) {
            JsonObject o = other(c, id);
            List<JsonObject> ms = messagesOf(num(c, "id"));
            if (o == null || ms.isEmpty()) continue;
            JsonObject last = ms.get(ms.size() - 1);
            list.add(obj("conversation_id", String.valueOf(num(c, "id")), "receiver_user_id", num(o, "id"), "title", name(o),
                    "image", str(o, "image"), "content", str(last, "content"), "date", str(last, "date"),
                    "unread_count", ms.stream().filter(m -> !has(arrOf(m, "read_by"), id)).count()));
        }
        return obj("conversations", list, "message_notification_count", unread(me),
                "configurations", obj("time_reactualize", 30, "minimum_time_reactualize", 10));
    }

    private static JsonElement conversation(Req r) {
        JsonObject me = S.user(r), o = S.need("users", r.i("receiver_user_id"));
        long id = num(me, "id"), oid = num(o, "id");
        JsonObject c = S.first("conversations", x -> has(x.getAsJsonArray("users"), id) && has(x.getAsJsonArray("users"), oid));
        if (c == null) c = S.add("conversations", obj("users", List.of(id, oid)));
        JsonArray msgs = new JsonArray();
        for (JsonObject m : messagesOf(num(c, "id"))) {
            Store.toggle(m, "read_by", id, true);
            JsonObject from = S.find("users", num(m, "user_id"));
            msgs.add(obj("id", String.valueOf(num(m, "id")), "content", str(m, "content"), "date", str(m, "date"),
                    "user", obj("id", String.valueOf(num(m, "user_id")), "title", from == null ? "" : name(from), "image", from == null ? "" : str(from, "image"))));
        }
        // newest first, as the chat list adds them to its end
        JsonArray newestFirst = new JsonArray();
        for (int i = msgs.size() - 1; i >= 0; i--) newestFirst.add(msgs.get(i));
        msgs = newestFirst;
        return obj("conversation", obj("receiver_user_id", oid, "conversation_id", num(c, "id"), "title", name(o), "image", str(o, "image"),
                "time_reactualize", 10, "minimum_time_reactualize", 5, "messages", msgs));
    }

    private static JsonElement contacts(Req r) {
        JsonObject me = S.user(r);
        long id = num(me, "id");
        JsonArray out = new JsonArray();
        for (JsonObject u : S.all("users", u -> num(u, "id") != id && num(u, "anonymous") != 1
                && (has(arrOf(me, "following"), num(u, "id")) || has(arrOf(u, "following"), id) || (num(me, "networking") == 1 && num(u, "networking") == 1))))
            out.add(obj("id", String.valueOf(num(u, "id")), "title", name(u), "image", str(u, "image")));
        return obj("contacts", out);
    }

    private static JsonElement sendMessage(Req r) {
        JsonObject me = S.user(r), c = S.need("conversations", r.i("conversation_id"));
        long id = num(me, "id");
        if (!has(c.getAsJsonArray("users"), id)) throw new ApiError("not_a_member");
        if (r.s("message", "").trim().isEmpty()) throw new ApiError("empty_message");
        S.add("messages", obj("conversation_id", num(c, "id"), "user_id", id, "content", r.s("message"), "date", Store.now(), "read_by", List.of(id)));
        JsonObject o = other(c, id);
        if (o != null) notify(num(o, "id"), name(me) + " sent you a message", r.s("message"), "user", id, 0);
        return new JsonPrimitive("message_is_send");
    }

    // -- notifications -----------------------------------------------------------------------------

    /** A notification whose item the app opens by its type ("module_content/<additional type>" for a content page). */
    static void notify(long userId, String title, String content, String itemType, long itemId, long locationId) {
        if (S.find("users", userId) == null) return;
        String[] type = itemType.split("/", 2);
        S.add("notifications", obj("user_id", userId, "title", title, "content", content, "item_type", type[0], "item_id", itemId,
                "item_type_additional", type.length > 1 ? type[1] : "", "location_id", locationId, "image", "", "date", Store.now(),
                "is_read", 0, "is_seen", 0));
    }

    private static JsonObject ownNotification(Req r) {
        JsonObject n = S.need("notifications", Long.parseLong(r.s("notification_id", "0")));
        if (num(n, "user_id") != r.i("user_id")) throw new ApiError("unknown_id");
        return n;
    }

    private static JsonElement notifications(Req r) {
        JsonObject me = S.user(r);
        long id = num(me, "id");
        boolean notSeen = "1".equals(r.s("not_seen"));
        List<JsonObject> list = S.all("notifications", n -> num(n, "user_id") == id && (!notSeen || num(n, "is_seen") == 0));
        list.sort(Comparator.comparing((JsonObject n) -> str(n, "date")).reversed());
        int limit = Math.max(1, r.i("limit") == 0 ? 50 : r.i("limit")), page = r.i("page");
        JsonArray out = new JsonArray();
        for (JsonObject n : Store.page(list, page, limit)) {
            JsonObject o = n.deepCopy();
            o.addProperty("date_formatted", formatted(str(n, "date")));
            o.addProperty("has_follow", "user".equals(str(n, "item_type")) && !has(arrOf(me, "following"), num(n, "item_id")) ? 1 : 0);
            o.remove("user_id");
            out.add(o);
            n.addProperty("is_seen", 1);
        }
        return obj("notifications", out, "count", list.size(), "no_result", obj("message", "No notification yet", "icon", ""));
    }

    // -- home and locations ------------------------------------------------------------------------

    static boolean canSee(JsonObject u, JsonObject loc) {
        long id = num(loc, "id");
        return num(loc, "is_private") != 1 || has(arrOf(u, "joined"), id) || has(arrOf(u, "locations"), id);
    }

    static JsonObject visibleLocation(Req r) {
        JsonObject loc = S.need("locations", Long.parseLong(r.s("location_id", "0")));
        if (!canSee(S.user(r), loc)) throw new ApiError("private_location");
        return loc;
    }

    static long distance(JsonObject loc, double lat, double lon) {
        double la = Math.toRadians(loc.get("latitude").getAsDouble());
        double dLat = la - Math.toRadians(lat), dLon = Math.toRadians(loc.get("longitude").getAsDouble() - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static JsonObject homeLocation(JsonObject u, JsonObject l, double lat, double lon) {
        return obj("id", num(l, "id"), "title", str(l, "title"), "image", str(l, "image"), "cover", str(l, "cover"),
                "latitude", l.get("latitude"), "longitude", l.get("longitude"), "distance", distance(l, lat, lon), "city", str(l, "city"),
                "is_private", num(l, "is_private"), "is_authenticated", num(u, "anonymous") != 1);
    }

    private static JsonElement home(Req r) {
        JsonObject u = S.user(r);
        String filter = r.s("filter", "all"), search = r.s("search");
        double lat = Double.parseDouble(r.s("latitude", "48.85341")), lon = Double.parseDouble(r.s("longitude", "2.3488"));
        JsonArray filters = new JsonArray();
        String[][] defs = {{"all", "Around me"}, {"favorite", "Followed"}, {"discover", "Discover"}, {"join", "Join"}};
        for (String[] d : defs) filters.add(obj("value", d[0], "label", d[1], "icon", "", "is_selected", d[0].equals(filter)));
        List<JsonObject> locs = S.all("locations", l -> canSee(u, l) && Store.matches(search, str(l, "title"), str(l, "city"), str(l, "description"))
                && (!filter.equals("favorite") || has(arrOf(u, "locations"), num(l, "id")))
                && (!filter.equals("discover") || num(l, "is_private") != 1));
        if (filter.equals("join")) locs.clear();
        locs.sort(Comparator.comparingLong(l -> distance(l, lat, lon)));
        int page = r.i("page"), size = 10;
        JsonArray categories = new JsonArray();
        for (JsonObject l : Store.page(locs, page, size)) {
            JsonObject cat = sub(l, "category"), target = null;
            for (JsonElement c : categories) if (str(c.getAsJsonObject(), "title").equals(str(cat, "label"))) target = c.getAsJsonObject();
            if (target == null) {
                target = obj("title", str(cat, "label"), "icon", str(cat, "icon"), "order_by_distance", 1, "locations", new JsonArray());
                categories.add(target);
            }
            target.getAsJsonArray("locations").add(homeLocation(u, l, lat, lon));
        }
        JsonArray accesses = new JsonArray();
        String[][] ways = {{"code", "With a code"}, {"qrcode", "Scan a QR code"}, {"search", "Search"}, {"mail", "By e-mail"}, {"text", "With its name"}};
        for (String[] w : ways) accesses.add(obj("type", w[0], "label", w[1], "icon", "", "background_color", "#326fb1"));
        boolean validated = num(u, "email_validated") == 1 || num(u, "anonymous") == 1;
        return obj("filters", filters, "categories", categories,
                "join", filter.equals("join") ? obj("title", "Join a place", "icon", "", "accesses", accesses) : new JsonObject(),
                "configurations", obj("language", str(u, "language"), "all_loaded", Store.lastPage(locs.size(), page, size), "uuid", new JsonArray(),
                        "user_validate_message", obj("display", !validated, "email", str(u, "email"), "display_send_email_button", !validated)),
                "no_result", obj("message", "No place found", "icon", ""));
    }

    private static JsonElement join(Req r) {
        JsonObject u = S.user(r);
        String type = r.s("type", "text"), data = r.s("data", "").trim();
        List<JsonObject> found;
        switch (type) {
            case "code":
            case "qrcode":
                String code = data.replaceAll(".*[/=]", "");
                found = S.all("locations", l -> !str(l, "code").isEmpty() && str(l, "code").equalsIgnoreCase(code)
                        || code.equals(String.valueOf(num(l, "id"))) && canSee(u, l));
                break;
            case "mail":
                found = S.all("locations", l -> arrOf(l, "invitations").contains(new JsonPrimitive(data.toLowerCase(Locale.ROOT))));
                break;
            default:
                found = S.all("locations", l -> canSee(u, l) && !data.isEmpty() && Store.matches(data, str(l, "title"), str(l, "city")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject l : found) {
            Store.toggle(u, "joined", num(l, "id"), true);
            out.add(homeLocation(u, l, 48.85341, 2.3488));
        }
        return obj("locations", out);
    }

    static JsonObject authentication(JsonObject u, long id, JsonObject def) {
        if (def == null) return null;
        String mode = str(def, "mode");
        boolean ok = mode.equals("email_validation") ? num(u, "email_validated") == 1 : num(u, "anonymous") != 1;
        JsonObject conf = def.deepCopy();
        conf.addProperty("module_id", id);
        return obj("id", id, "is_authentificated", ok, "type", mode.equals("email_validation") ? "email_validation" : "connection", "configurations", conf);
    }

    private static JsonElement location(Req r) {
        JsonObject u = S.user(r), l = visibleLocation(r);
        long id = num(l, "id");
        if ("1".equals(r.s("follow"))) Store.toggle(u, "locations", id, true);
        double lat = Double.parseDouble(r.s("latitude", "48.85341")), lon = Double.parseDouble(r.s("longitude", "2.3488"));
        JsonObject conf = obj("id", id, "title", str(l, "title"), "description", str(l, "description"), "image", str(l, "image"),
                "cover", str(l, "cover"), "category", sub(l, "category"), "latitude", l.get("latitude"), "longitude", l.get("longitude"),
                "radius", num(l, "radius"), "synchronization", str(l, "synchronization"), "customization", sub(l, "customization"),
                "time_reactualize", 120, "minimum_time_reactualize", 30, "is_preview", 0, "uuid", new JsonArray());
        JsonObject auth = authentication(u, id, l.has("authentication") ? l.getAsJsonObject("authentication") : null);
        if (auth != null) conf.add("authentification", auth);
        JsonObject wf = l.has("welcome_form") ? welcomeForm(r, l) : null;
        JsonObject out = obj("configurations", conf, "distance", distance(l, lat, lon),
                "actions", obj("followed", has(arrOf(u, "locations"), id), "itinerary", obj("display", 1, "distance", distance(l, lat, lon)),
                        "welcome_form", wf == null ? obj("display", 0) : obj("display", 1, "percentage", wf.get("percentage"), "title", str(wf, "title"))),
                "modules", Modules.moduleList(r, l), "informations", arrOf(l, "informations"),
                "no_result", obj("message", "No module yet", "icon", ""));
        if (l.has("message") && !has(arrOf(u, "messages_seen"), id)) out.add("message", l.get("message"));
        return out;
    }

    private static JsonObject welcomeForm(Req r, JsonObject l) {
        if (!l.has("welcome_form")) throw new ApiError("no_welcome_form");
        JsonObject form = l.getAsJsonObject("welcome_form").deepCopy();
        JsonObject stored = S.first("answers", a -> num(a, "user_id") == r.i("user_id") && str(a, "form").equals("welcome_" + num(l, "id")));
        java.util.Map<String, String> values = Store.answersOf(stored);
        Store.applyAnswers(form, "list_questions", values, "data");
        int total = 0, answered = 0;
        for (JsonElement p : arrOf(form, "parts"))
            for (JsonElement q : arrOf(p.getAsJsonObject(), "list_questions")) {
                total++;
                if (!values.getOrDefault(str(q.getAsJsonObject(), "id"), "").isEmpty()) answered++;
            }
        form.addProperty("percentage", total == 0 ? 100 : answered * 100 / total);
        form.addProperty("cover", str(l, "cover"));
        return form;
    }

    private static JsonElement sendWelcomeForm(Req r) {
        JsonObject l = visibleLocation(r);
        if (!"welcome_form".equals(r.s("action"))) throw new ApiError("unknown_action");
        storeAnswers(r.i("user_id"), "welcome_" + num(l, "id"), Store.parse(r.s("data")));
        return obj("percentage", welcomeForm(r, l).get("percentage"));
    }

    static JsonObject storeAnswers(long user, String form, JsonElement data) {
        java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
        Store.collectAnswers(data, values);
        JsonObject stored = S.first("answers", a -> num(a, "user_id") == user && str(a, "form").equals(form));
        if (stored == null) stored = S.add("answers", obj("user_id", user, "form", form, "values", new JsonObject()));
        for (java.util.Map.Entry<String, String> e : values.entrySet()) stored.getAsJsonObject("values").addProperty(e.getKey(), e.getValue());
        stored.addProperty("date", Store.now());
        return stored;
    }

    private static JsonElement offline(Req r) {
        JsonObject l = visibleLocation(r);
        JsonArray locations = new JsonArray(), modules = new JsonArray(), contents = new JsonArray(), images = new JsonArray();
        r.params.put("follow", "0");
        locations.add(location(r));
        for (JsonElement m : l.getAsJsonArray("modules")) {
            JsonObject mod = S.find("modules", m.getAsLong());
            if (mod == null) continue;
            r.params.put("module_id", String.valueOf(num(mod, "id")));
            modules.add(Modules.module(r));
            for (JsonObject c : S.all("contents", c -> num(c, "module_id") == num(mod, "id"))) {
                try {
                    contents.add(Modules.content(r, c));
                } catch (ApiError e) {
                    // a step that needs an order in progress has no page to keep offline
                }
            }
        }
        collectMedia(locations, images);
        collectMedia(modules, images);
        JsonArray none = new JsonArray(), pdf = new JsonArray();
        for (JsonElement m : modules) if ("gallery".equals(str(m.getAsJsonObject(), "type")))
            for (JsonElement p : arrOf(sub(m.getAsJsonObject(), "contents"), "parts"))
                if ("pdf".equals(str(p.getAsJsonObject(), "type")))
                    for (JsonElement i : arrOf(p.getAsJsonObject(), "items")) pdf.add(str(i.getAsJsonObject(), "url"));
        return obj("count", obj("locations", 1, "modules", modules.size(), "module_contents", contents.size(), "images", images.size(), "pdf", pdf.size()),
                "data", obj("locations", locations, "modules", modules, "module_contents", contents, "images", images,
                        "pdf", pdf, "audios", none, "videos", none));
    }

    private static void collectMedia(JsonElement e, JsonArray into) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collectMedia(x, into);
        else if (e.isJsonObject()) for (java.util.Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("{base}media/") && v.getAsString().endsWith(".png") && !into.contains(v)) into.add(v);
            else collectMedia(v, into);
        }
    }

    private static JsonElement translation(Req r) {
        String lang = r.s("file", "").replaceAll("^translation_|\\.json$", "");
        JsonObject t = sub(S.db.getAsJsonObject("translations"), lang);
        if (t.size() == 0) throw new ApiError("unknown_language");
        r.contentType = "application/json";
        return copy(t);
    }

    static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }
}
