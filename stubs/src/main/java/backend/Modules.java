/*
 * Module and module-content answers of the backend stand-in (see BackendServer): each module type's "contents" and
 * each content type's page, built from the stored data and what the user has posted.
 */
package backend;

import static backend.Api.S;
import static backend.Api.arrOf;
import static backend.Api.name;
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

import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Modules {

    static void register(BackendServer b, Store store) {
        b.route("GET", "module", Modules::module);
        b.route("GET", "module-content", Modules::moduleContent);
        Actions.register(b);
        Networking.register(b);
        Registration.register(b);
    }

    // -- modules ------------------------------------------------------------------------------------

    static JsonObject location(JsonObject u, JsonObject m) {
        JsonObject loc = S.find("locations", num(m, "location_id"));
        if (loc == null || !Api.canSee(u, loc)) throw new ApiError("private_location");
        return loc;
    }

    static boolean favorite(JsonObject u, String type, long id) {
        return S.first("favorites", f -> num(f, "user_id") == num(u, "id") && str(f, "type").equals(type) && num(f, "id") == id) != null;
    }

    static JsonObject favoriteOf(JsonObject u, String type, long id) {
        return obj("is_display", 1, "is_favorite", favorite(u, type, id), "message_enabled", "Added to your favourites",
                "message_disabled", "Removed from your favourites");
    }

    static JsonObject summary(JsonObject u, JsonObject m) {
        JsonObject loc = location(u, m), out = m.deepCopy();
        out.remove("contents");
        out.remove("authentication");
        if ("shortcut".equals(str(m, "type"))) out.add("contents", sub(m, "contents"));
        out.add("customization", sub(loc, "customization"));
        out.add("favorite", favoriteOf(u, "module", num(m, "id")));
        JsonObject set = S.first("answers", x -> num(x, "user_id") == num(u, "id") && str(x, "form").equals("parameters_" + num(m, "id")));
        for (JsonElement o : arrOf(sub(out, "module_parameters"), "options"))
            if (set != null && sub(set, "values").has(str(o.getAsJsonObject(), "id"))) o.getAsJsonObject().add("value", sub(set, "values").get(str(o.getAsJsonObject(), "id")));
        JsonObject auth = Api.authentication(u, num(m, "id"), m.has("authentication") ? m.getAsJsonObject("authentication") : null);
        if (auth != null) out.add("authentification", auth);
        return out;
    }

    static JsonArray moduleList(Req r, JsonObject loc) {
        JsonObject u = S.user(r);
        JsonArray out = new JsonArray();
        for (JsonElement id : loc.getAsJsonArray("modules")) {
            JsonObject m = S.find("modules", id.getAsLong());
            if (m != null) out.add(summary(u, m));
        }
        return out;
    }

    static JsonObject module(Req r) {
        JsonObject u = S.user(r), m = S.need("modules", Long.parseLong(r.s("module_id", "0")));
        JsonObject out = summary(u, m);
        out.addProperty("time_reactualize", 60000);
        out.addProperty("minimum_time_reactualize", 10);
        JsonObject auth = out.getAsJsonObject("authentification");
        if (auth == null || num(auth, "is_authentificated") == 1) out.add("contents", contents(r, u, m));
        if ("registration".equals(str(m, "type")) && Registration.message(u) != null) out.add("message", Registration.message(u));
        infiniteScroll(r, out, !"folder".equals(str(m, "type")));
        return out;
    }

    /** The paging a list page carries when its contents put the request's "all_loaded". */
    static void infiniteScroll(Req r, JsonObject out, boolean enabled) {
        if (r.params.containsKey("all_loaded"))
            out.add("infinite_scroll", obj("has_infinite_scroll", enabled ? 1 : 0, "trigger", 5, "all_loaded", Boolean.parseBoolean(r.params.remove("all_loaded")) ? 1 : 0));
    }

    private static JsonObject contents(Req r, JsonObject u, JsonObject m) {
        JsonObject c = sub(m, "contents").deepCopy();
        long id = num(m, "id"), me = num(u, "id");
        int page = r.i("page");
        String search = r.s("search");
        switch (str(m, "type")) {
            case "timeline": {
                JsonObject conf = sub(c, "configurations");
                conf.addProperty("user_photo", str(u, "image"));
                conf.addProperty("user_title", name(u));
                conf.addProperty("display_publication_bar", num(u, "anonymous") == 1 ? 0 : num(conf, "display_publication_bar"));
                List<JsonObject> acts = S.all("activities", a -> num(a, "module_id") == id && Store.matches(search, str(a, "text")));
                acts.sort(Comparator.comparing((JsonObject a) -> str(a, "date")).reversed());
                JsonArray list = new JsonArray();
                for (JsonObject a : Store.page(acts, page, 20)) list.add(activity(a, u));
                c.add("activities", list);
                r.params.put("all_loaded", String.valueOf(Store.lastPage(acts.size(), page, 20)));
                break;
            }
            case "interactivity": {
                JsonArray list = new JsonArray();
                for (JsonElement e : arrOf(c, "animations")) {
                    JsonObject a = S.find("contents", e.getAsLong());
                    list.add(obj("id", num(a, "id"), "title", str(a, "title"), "type", str(a, "type"), "image", str(a, "image"),
                            "background_color", "#326fb1", "action_title", "Open", "display_results", 1,
                            "results_link", str(sub(sub(a, "contents"), "configurations"), "results_link")));
                }
                c.add("animations", list);
                break;
            }
            case "form": {
                JsonObject stored = S.first("answers", a -> num(a, "user_id") == me && str(a, "form").equals("form_" + str(c, "id")));
                Store.applyAnswers(c, "list_questions", Store.answersOf(stored), "data");
                c.addProperty("already_submitted", stored != null ? "true" : "false");
                if (stored != null) c.addProperty("submission_id", num(stored, "id"));
                break;
            }
            case "folder": {
                JsonArray list = new JsonArray();
                String filter = r.s("filter_id");
                for (JsonElement e : arrOf(c, "modules")) {
                    JsonObject child = S.find("modules", e.getAsLong());
                    if (child != null && Store.matches(search, str(child, "title")) && (filter == null || filter.isEmpty() || filter.equals("0")
                            || arrOf(child, "tags").toString().contains(filterValue(c, filter)))) list.add(summary(u, child));
                }
                c.add("modules", list);
                r.params.put("all_loaded", "true");
                break;
            }
            case "streaming": {
                JsonArray list = new JsonArray();
                for (JsonElement e : arrOf(c, "items")) list.add(summary(u, S.need("modules", e.getAsLong())));
                c.add("items", list);
                break;
            }
            case "program": {
                JsonArray parts = new JsonArray();
                String filter = r.s("filter_id");
                for (JsonObject e : S.all("contents", e -> num(e, "module_id") == id && Store.matches(search, str(e, "title"), str(e, "description"))
                        && (filter == null || filter.isEmpty() || filter.equals("0") || arrOf(e, "tags").toString().contains(filterValue(c, filter))))) {
                    JsonObject part = null;
                    for (JsonElement p : parts) if (str(p.getAsJsonObject(), "title").equals(str(e, "part"))) part = p.getAsJsonObject();
                    if (part == null) parts.add(part = obj("title", str(e, "part"), "events", new JsonArray()));
                    part.getAsJsonArray("events").add(programEvent(u, e));
                }
                c.add("parts", parts);
                break;
            }
            case "game":
                c.add("steps", Actions.steps(u, c));
                c.add("count", Actions.count(u, id));
                break;
            case "favorite": {
                JsonArray list = new JsonArray();
                for (JsonElement e : arrOf(c, "categories")) {
                    JsonObject cat = S.find("contents", e.getAsLong());
                    list.add(obj("id", num(cat, "id"), "title", str(cat, "title"), "image", str(cat, "image"),
                            "count", favoriteItems(u, str(cat, "favorite_type")).size()));
                }
                c.add("categories", list);
                break;
            }
            case "badge_reader": {
                JsonArray list = new JsonArray();
                for (JsonObject k : S.all("contacts", k -> num(k, "owner_id") == me && num(k, "module_id") == id)) {
                    JsonObject p = S.find("users", num(k, "user_id"));
                    if (p != null && Store.matches(search, name(p), str(p, "organization")))
                        list.add(obj("id", num(k, "id"), "title", name(p), "image", str(p, "image"), "organization", str(p, "organization"), "position", str(p, "position")));
                }
                c.add("contacts", list);
                c.remove("contact_parts");
                // each export link is the signed-in user's own
                for (JsonElement e : arrOf(c, "export")) e.getAsJsonObject().addProperty("link", str(e.getAsJsonObject(), "link") + "?user_id=" + me);
                break;
            }
            case "map":
                for (String k : new String[]{"markers", "polygons"})
                    for (JsonElement p : arrOf(sub(c, "points"), k))
                        p.getAsJsonObject().add("favorite", favoriteOf(u, "module", num(p.getAsJsonObject(), "module_id")));
                break;
            case "reporting": {
                JsonArray list = new JsonArray();
                for (JsonObject rep : S.all("reports", x -> num(x, "user_id") == me && num(x, "module_id") == id)) list.add(rep);
                c.add("reports", list);
                JsonObject conf = sub(c, "configurations");
                conf.addProperty("user_mail", str(u, "email"));
                break;
            }
            case "note": {
                JsonObject n = S.first("notes", x -> num(x, "user_id") == me && num(x, "module_id") == id);
                if (n != null) for (String k : new String[]{"text", "photos", "recordings"}) c.add(k, n.get(k));
                break;
            }
            case "registration":
                return Registration.module(u, m, c);
            case "networking":
                return Networking.module(r, u, m, c);
            default:
        }
        return c;
    }

    static String filterValue(JsonObject c, String filterId) {
        for (JsonElement f : arrOf(sub(c, "search"), "filters"))
            if (str(f.getAsJsonObject(), "id").equals(filterId)) return str(f.getAsJsonObject(), "value");
        return filterId;
    }

    static JsonObject activity(JsonObject a, JsonObject me) {
        JsonObject author = S.find("users", num(a, "user_id")), m = S.find("modules", num(a, "module_id"));
        JsonArray likes = arrOf(a, "likes"), comments = arrOf(a, "comments");
        boolean commented = false;
        for (JsonElement c : comments) commented |= num(c.getAsJsonObject(), "user_id") == num(me, "id");
        String action = str(a, "action");
        String verb = action.equals("add_photo") ? "shared a photo" : action.equals("add_position") ? "shared a position"
                : action.contains("video") || action.contains("youtube") || action.contains("vimeo") ? "shared a video" : "published";
        return obj("activity_id", String.valueOf(num(a, "id")), "item_id", String.valueOf(num(a, "module_id")),
                "item_title", m == null ? "" : str(m, "title"), "item_photo", m == null ? "" : str(m, "image"),
                "user_id", String.valueOf(num(a, "user_id")), "user_title", author == null ? "" : name(author),
                "user_photo", author == null ? "" : str(author, "image"), "label", (author == null ? "" : name(author)) + " " + verb,
                "action", action, "date_formatted", formatted(str(a, "date")), "data1", str(a, "text"),
                "data2", a.has("photo") ? str(a, "photo") : null, "data3", a.has("latitude") ? str(a, "latitude") : null,
                "data4", a.has("longitude") ? str(a, "longitude") : null, "data5", a.has("youtube") ? str(a, "youtube") : null,
                "data6", a.has("vimeo") ? str(a, "vimeo") : null, "data7", a.has("video") ? str(a, "video") : null,
                "action_data", obj("liked", has(likes, num(me, "id")), "count_like", likes.size(), "commented", commented,
                        "count_comment", comments.size(), "shared", 0, "count_share", 0));
    }

    static JsonObject programEvent(JsonObject u, JsonObject e) {
        String begin = str(e, "begin"), end = str(e, "end");
        String value = formatted(begin) + " - " + (end.length() >= 16 ? end.substring(11, 16) : end);
        JsonObject out = obj("id", num(e, "id"), "title", str(e, "title"), "image", str(e, "image"), "status", str(e, "status"),
                "type", "program_event", "tags", arrOf(e, "tags"), "location", sub(e, "location"), "category", sub(e, "category"),
                "date", obj("value", value, "value_formatted", value, "icon", "", "is_display", 1, "begin_datetime", begin, "end_datetime", end),
                "favorite", favoriteOf(u, "module_content", num(e, "id")));
        return out;
    }

    static List<JsonObject> favoriteItems(JsonObject u, String type) {
        return S.all("favorites", f -> num(f, "user_id") == num(u, "id") && str(f, "type").equals(type));
    }

    // -- module contents ---------------------------------------------------------------------------

    static long locationOfContent(long id) {
        JsonObject c = S.find("contents", id);
        JsonObject m = c == null ? null : S.find("modules", num(c, "module_id"));
        if (m == null) throw new ApiError("unknown_id");
        return num(m, "location_id");
    }

    private static JsonObject moduleContent(Req r) {
        JsonObject u = S.user(r);
        long id = Long.parseLong(r.s("module_content_id", "0"));
        String itemType = r.s("item_type", "");
        if (itemType.equals("timeline_activity_comment")) return Actions.commentPage(u, S.need("activities", id));
        if (itemType.equals("registration_order_ticket_edit")) return Registration.ticketPage(u, id, true);
        JsonObject c = S.find("contents", id);
        if (c != null) return content(r, c);
        if (S.find("requests", id) != null) return Networking.appointmentPage(u, S.find("requests", id));
        JsonObject call = S.first("requests", q -> num(q, "video_call_id") == id);
        if (call != null) return Networking.videoCallPage(u, call);
        if (S.find("contacts", id) != null) return Actions.contactPage(u, S.find("contacts", id));
        if (S.find("tickets", id) != null) return Registration.ticketPage(u, id, false);
        JsonObject p = S.find("users", id);
        if (p != null && num(p, "networking") == 1) return Networking.profilePage(u, p, null);
        throw new ApiError("unknown_id");
    }

    static JsonObject page(JsonObject u, long id, String type, String title, String image, long moduleId, JsonObject contents) {
        JsonObject m = S.find("modules", moduleId);
        JsonObject loc = m == null ? new JsonObject() : location(u, m);
        return obj("id", id, "type", type, "title", title, "image", image, "location_id", num(loc, "id"),
                "customization", sub(loc, "customization"), "favorite", favoriteOf(u, "module_content", id), "contents", contents);
    }

    static JsonObject content(Req r, JsonObject c) {
        JsonObject u = S.user(r);
        long id = num(c, "id"), me = num(u, "id");
        JsonObject body = sub(c, "contents").deepCopy();
        JsonObject conf = sub(body, "configurations");
        // the results page is the list's; an animation's own page shows its form
        if (str(c, "type").startsWith("interactivity_")) conf.remove("results_link");
        switch (str(c, "type")) {
            case "interactivity_question_animation": {
                conf.addProperty("user_photo", str(u, "image"));
                JsonArray msgs = new JsonArray();
                List<JsonObject> qs = S.all("questions", q -> num(q, "content_id") == id);
                qs.sort(Comparator.comparingInt((JsonObject q) -> arrOf(q, "likes").size()).reversed());
                for (JsonObject q : qs) {
                    JsonObject a = S.find("users", num(q, "user_id"));
                    msgs.add(obj("id", num(q, "id"), "content", str(q, "content"), "is_own_message", num(q, "user_id") == me,
                            "background_color", "#ffffff", "user", obj("title", a == null ? "" : name(a), "image", a == null ? "" : str(a, "image"),
                                    "is_anonymous", a == null || num(a, "anonymous") == 1),
                            "reactions", obj("count", arrOf(q, "likes").size(), "current_user_like", has(arrOf(q, "likes"), me), "current_user_label", "Like")));
                }
                body.add("messages", msgs);
                break;
            }
            case "interactivity_vote_animation":
                conf.addProperty("user_has_voted", S.first("votes", v -> num(v, "content_id") == id && num(v, "user_id") == me) != null ? 1 : 0);
                break;
            case "interactivity_word_cloud_animation":
                conf.addProperty("user_has_voted", S.first("words", v -> num(v, "content_id") == id && num(v, "user_id") == me) != null ? 1 : 0);
                break;
            case "interactivity_idea_animation": {
                conf.addProperty("user_photo", str(u, "image"));
                JsonArray props = new JsonArray();
                for (JsonObject p : S.all("contents", p -> num(p, "animation_id") == id)) {
                    JsonObject a = S.find("users", num(p, "user_id"));
                    props.add(obj("id", num(p, "id"), "title", str(p, "title"), "description", str(p, "description"),
                            "user_title", a == null ? "" : name(a), "user_image", a == null ? "" : str(a, "image"),
                            "status_label", str(p, "status_label"), "status_color", str(p, "status_color")));
                }
                body.add("propositions", props);
                break;
            }
            case "interactivity_idea_animation_proposition": {
                JsonObject a = S.find("users", num(c, "user_id"));
                JsonObject vote = S.first("idea_votes", v -> num(v, "proposition_id") == id && num(v, "user_id") == me);
                JsonArray comments = new JsonArray();
                for (JsonObject k : S.all("idea_comments", k -> num(k, "proposition_id") == id)) {
                    JsonObject ka = S.find("users", num(k, "user_id"));
                    comments.add(obj("id", num(k, "id"), "content", str(k, "content"), "user_title", ka == null ? "" : name(ka),
                            "user_image", ka == null ? "" : str(ka, "image"), "date_formatted", formatted(str(k, "date"))));
                }
                body = obj("description", str(c, "description"), "status_label", str(c, "status_label"), "status_color", str(c, "status_color"),
                        "user_title", a == null ? "" : name(a), "user_image", a == null ? "" : str(a, "image"),
                        "vote_status", vote == null ? 0 : num(vote, "status"), "comments", comments,
                        "configurations", obj("description", str(c, "description"), "user_can_comment", num(u, "anonymous") != 1,
                                "vote_is_open", 1, "user_photo", str(u, "image"), "input_label", "Your comment"));
                break;
            }
            case "program_event":
                body = Modules.programEvent(u, c);
                body.addProperty("description", str(c, "description"));
                body.add("date_begin", obj("value_formatted", formatted(str(c, "begin")), "icon", "", "datetime", str(c, "begin")));
                body.add("date_end", obj("value_formatted", formatted(str(c, "end")), "icon", "", "is_defined", 1, "datetime", str(c, "end")));
                if (c.has("localization")) body.add("localization", c.get("localization"));
                body.addProperty("ics_link", "{base}ics/" + id + ".ics");
                body.addProperty("display_export_ics", 1);
                body.add("pages", new JsonArray());
                break;
            case "game_step_information":
            case "game_step_question":
            case "game_step_quiz_question":
                body = Actions.step(u, c);
                break;
            case "favorite_category": {
                JsonArray favs = new JsonArray();
                for (JsonObject f : favoriteItems(u, str(c, "favorite_type"))) {
                    JsonObject item = Actions.favoriteTarget(str(f, "type"), num(f, "id"));
                    if (item == null) continue;
                    favs.add(obj("item_id", num(item, "id"), "item_type", str(f, "type"), "image", str(item, "image"), "title", str(item, "title"),
                            "description", str(item, "description")));
                }
                body = obj("favorites", favs);
                break;
            }
            case "networking_participant_profile":
                return Networking.profilePage(u, u, c);
            case "networking_participant_agenda":
            case "networking_participants":
            case "networking_information":
            case "networking_registration_form":
                return Networking.contentPage(r, u, c, body);
            case "registration_step_category":
            case "registration_step_account":
            case "registration_step_form":
            case "registration_step_payment":
            case "registration_step_summary":
                return Registration.stepPage(u, c);
            default:
        }
        JsonObject page = page(u, id, str(c, "type"), str(c, "title"), str(c, "image"), num(c, "module_id"), body);
        if (conf.has("time_reactualize")) page.addProperty("time_reactualize", num(conf, "time_reactualize"));
        return page;
    }

    static void put(Map<String, String> m, JsonObject o) {
        for (Map.Entry<String, String> e : m.entrySet()) o.addProperty(e.getKey(), e.getValue());
    }
}
