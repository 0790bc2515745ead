/*
 * Networking part of the backend stand-in (see BackendServer): participant directory, profiles, meeting requests
 * with slots, agenda and video-call pages, networking registration.
 */
package backend;

import static backend.Api.S;
import static backend.Api.arrOf;
import static backend.Api.name;
import static backend.Store.formatted;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;
import static backend.Store.sub;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Networking {

    /** Participants a directory page holds. */
    static final int PAGE = 1;

    static void register(BackendServer b) {
        b.route("GET", "networking/slots", r -> {
            JsonObject u = S.user(r), p = participant(r.s("participant_id"));
            JsonArray slots = new JsonArray();
            JsonArray days = new JsonArray();
            Map<String, JsonArray> byDay = new java.util.LinkedHashMap<>();
            for (JsonObject s : freeSlots(num(u, "id"), num(p, "id"))) {
                slots.add(s);
                String day = str(s, "date_begin").split(" ")[0];
                if (!byDay.containsKey(day)) days.add(obj("label", day, "slots", byDay.computeIfAbsent(day, d -> new JsonArray())));
                byDay.get(day).add(s);
            }
            return obj("configurations", obj("description", "Choose a slot to meet " + name(p) + ".", "user_choose_slot", 1,
                    "display_message_form", 1, "message_required", 0, "message_label", "Your message"),
                    "available_sessions_slots", List.of(obj("title", "Tech Summit", "slots", slots, "slots_per_day", days, "slots_duration", 30)));
        });
        b.route("GET", "networking/request", r -> {
            JsonObject u = S.user(r), p = participant(r.s("participant_id")), q = between(num(u, "id"), num(p, "id"));
            if (q == null) throw new ApiError("no_request");
            JsonObject slot = slot(num(q, "slot_id"));
            return obj("message", str(q, "message").isEmpty() ? null : str(q, "message"), "slot_label", slot == null ? "" : str(slot, "label"),
                    "slot_is_available", slot != null && freeSlots(num(u, "id"), num(p, "id")).contains(slot), "display_change_slot", 1,
                    "description", name(p) + " wants to meet you.");
        });
        b.route("POST", "networking/request", Networking::request);
        b.route("POST", "networking/profile", r -> {
            JsonObject u = S.user(r);
            if (Long.parseLong(r.s("participant_id", "0")) != num(u, "id")) throw new ApiError("forbidden");
            values(u, Store.parse(r.s("data")));
            Map<String, String> uploads = S.uploads(r);
            Modules.put(uploads, u.getAsJsonObject("networking_values"));
            if (!u.has("networking_files")) u.add("networking_files", new JsonObject());
            for (String id : uploads.keySet()) u.getAsJsonObject("networking_files").addProperty(id, r.fileNames.get("files[" + id + "]"));
            for (String id : r.s("files_to_delete", "").split(",")) {
                u.getAsJsonObject("networking_values").remove(id);
                u.getAsJsonObject("networking_files").remove(id);
            }
            return profilePage(u, u, null);
        });
        b.route("POST", "networking/registration", r -> {
            JsonObject u = S.user(r);
            if (num(u, "anonymous") == 1) throw new ApiError("anonymous_user");
            values(u, Store.parse(r.s("data")));
            u.addProperty("networking", 1);
            return obj("is_register_user", 1);
        });
    }

    private static void values(JsonObject u, JsonElement data) {
        Map<String, String> values = new java.util.LinkedHashMap<>();
        Store.collectAnswers(data, values);
        if (!u.has("networking_values")) u.add("networking_values", new JsonObject());
        Modules.put(values, u.getAsJsonObject("networking_values"));
        if (values.containsKey("1")) u.addProperty("organization", values.get("1"));
        if (values.containsKey("2")) u.addProperty("position", values.get("2"));
    }

    private static JsonObject participant(String id) {
        JsonObject p = S.find("users", Long.parseLong(id == null || id.isEmpty() ? "0" : id));
        if (p == null || num(p, "networking") != 1) throw new ApiError("unknown_participant");
        return p;
    }

    private static JsonObject module() {
        return S.first("modules", m -> "networking".equals(str(m, "type")));
    }

    static JsonObject slot(long id) {
        for (JsonElement s : arrOf(sub(module(), "contents"), "slots")) if (num(s.getAsJsonObject(), "id") == id) return s.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> freeSlots(long a, long b) {
        List<JsonObject> out = Api.objects(arrOf(sub(module(), "contents"), "slots"));
        out.removeIf(s -> S.first("requests", q -> "accepted".equals(str(q, "status")) && num(q, "slot_id") == num(s, "id")
                && (involves(q, a) || involves(q, b))) != null);
        return out;
    }

    private static boolean involves(JsonObject q, long user) {
        return num(q, "from") == user || num(q, "to") == user;
    }

    static JsonObject between(long a, long b) {
        return S.first("requests", q -> involves(q, a) && involves(q, b) && ("pending".equals(str(q, "status")) || "accepted".equals(str(q, "status"))));
    }

    /** The request status as one side sees it (values of the app's networking Status). */
    static int status(JsonObject me, JsonObject p) {
        if (num(me, "networking") != 1 || num(me, "id") == num(p, "id")) return -1;
        JsonObject q = between(num(me, "id"), num(p, "id"));
        if (q == null) {
            JsonObject refused = S.first("requests", x -> involves(x, num(me, "id")) && involves(x, num(p, "id")) && "refused".equals(str(x, "status")));
            return refused != null && num(refused, "from") == num(me, "id") ? 5 : 0;
        }
        if ("accepted".equals(str(q, "status"))) return 3;
        return num(q, "from") == num(me, "id") ? 1 : 2;
    }

    private static JsonElement request(Req r) {
        JsonObject u = S.user(r), p = participant(r.s("participant_id"));
        long me = num(u, "id"), other = num(p, "id");
        if (num(u, "networking") != 1 || me == other) throw new ApiError("not_registered");
        JsonObject q = between(me, other);
        String action = r.s("action", ""), message;
        switch (action) {
            case "send_request": {
                if (q != null) throw new ApiError("request_exists");
                long slotId = r.i("slot_id");
                if (slotId > 0 && !freeSlots(me, other).contains(slot(slotId))) throw new ApiError("slot_unavailable");
                S.add("requests", obj("from", me, "to", other, "slot_id", slotId, "message", r.s("message", ""), "status", "pending", "date", Store.now()));
                Api.notify(other, name(u) + " wants to meet you", r.s("message", ""), "module_content", me, num(module(), "location_id"));
                message = "Your request was sent to " + name(p);
                break;
            }
            case "accept_request":
            case "reschedule_request": {
                if (q == null || num(q, "to") != me) throw new ApiError("no_request");
                long slotId = r.i("slot_id") > 0 ? r.i("slot_id") : num(q, "slot_id");
                if (!freeSlots(me, other).contains(slot(slotId))) throw new ApiError("slot_unavailable");
                q.addProperty("slot_id", slotId);
                if (action.equals("reschedule_request")) {
                    q.addProperty("from", me);
                    q.addProperty("to", other);
                    message = "Another slot was proposed to " + name(p);
                } else {
                    q.addProperty("status", "accepted");
                    q.addProperty("video_call_id", S.newId());
                    message = "Meeting with " + name(p) + " confirmed";
                }
                Api.notify(other, name(u) + (action.equals("accept_request") ? " accepted your meeting" : " proposed another slot"), "",
                        "module_content", num(q, "id"), num(module(), "location_id"));
                break;
            }
            case "refuse_request":
                if (q == null || num(q, "to") != me) throw new ApiError("no_request");
                q.addProperty("status", "refused");
                message = "Request refused";
                break;
            case "cancel_request":
                if (q == null) throw new ApiError("no_request");
                q.addProperty("status", "cancelled");
                message = "Meeting cancelled";
                break;
            default:
                throw new ApiError("unknown_action");
        }
        return obj("request_status", status(u, p), "request_message", message);
    }

    private static JsonObject participantItem(JsonObject me, JsonObject p) {
        JsonObject q = between(num(me, "id"), num(p, "id"));
        JsonArray tags = new JsonArray();
        for (String t : str(sub(p, "networking_values"), "4").split(",")) if (!t.isEmpty()) tags.add(t);
        return obj("id", num(p, "id"), "title", name(p), "image", str(p, "image"), "organization", str(p, "organization"),
                "position", str(p, "position"), "tags", tags, "status", status(me, p), "appointment_id", q == null ? 0 : num(q, "id"), "type", "participant");
    }

    /** The directory page the request asks (search, filter_id of c's filters, page); puts the request's "all_loaded". */
    private static JsonArray participants(Req r, JsonObject u, JsonObject c) {
        String search = r.s("search"), filter = r.s("filter_id");
        String value = filter == null || filter.isEmpty() || filter.equals("0") ? "" : Modules.filterValue(c, filter);
        List<JsonObject> list = S.all("users", p -> num(p, "networking") == 1 && num(p, "id") != num(u, "id")
                && Store.matches(search, name(p), str(p, "organization"), str(p, "position")) && Store.matches(value, str(p, "organization")));
        int page = r.i("page");
        JsonArray participants = new JsonArray();
        for (JsonObject p : Store.page(list, page, PAGE)) participants.add(participantItem(u, p));
        r.params.put("all_loaded", String.valueOf(Store.lastPage(list.size(), page, PAGE)));
        return participants;
    }

    static JsonObject module(Req r, JsonObject u, JsonObject m, JsonObject c) {
        c.add("participants", participants(r, u, c));
        c.add("organizations", new JsonArray());
        sub(c, "menu").addProperty("agenda_notification_count", S.all("requests", q -> num(q, "to") == num(u, "id") && "pending".equals(str(q, "status"))).size());
        JsonObject conf = sub(c, "configurations");
        conf.addProperty("is_register_user", num(u, "networking"));
        conf.addProperty("is_pending_user", 0);
        c.remove("profile_parts");
        c.remove("slots");
        return c;
    }

    static JsonObject profilePage(JsonObject me, JsonObject p, JsonObject content) {
        boolean self = num(me, "id") == num(p, "id");
        if (self && num(me, "networking") != 1) throw new ApiError("not_registered");
        JsonObject q = between(num(me, "id"), num(p, "id"));
        JsonArray parts = new JsonArray();
        for (JsonElement part : arrOf(sub(module(), "contents"), "profile_parts")) {
            JsonObject copy = part.getAsJsonObject().deepCopy();
            for (JsonElement f : arrOf(copy, "fields")) {
                JsonObject fo = f.getAsJsonObject();
                String v = str(sub(p, "networking_values"), str(fo, "id"));
                if (!v.isEmpty()) fo.addProperty("value", v);
                String file = str(sub(p, "networking_files"), str(fo, "id"));
                if (!file.isEmpty()) fo.addProperty("file_name", file);
                fo.addProperty("is_disabled", self ? 0 : 1);
            }
            parts.add(copy);
        }
        int status = status(me, p);
        JsonObject body = obj("actions", obj("meeting", obj("is_display", !self && status >= 0, "label", "Meet", "status", status,
                        "appointment_id", q == null ? 0 : num(q, "id"), "participant_id", num(p, "id")),
                "message", obj("is_display", !self, "label", "Message")),
                "informations", obj("user_id", num(p, "id"), "firstname", str(p, "first_name"), "name", str(p, "last_name")),
                "request_message", q != null && num(q, "to") == num(me, "id") ? obj("title", "Message from " + name(p), "content", str(q, "message")) : new JsonObject(),
                "parts", parts);
        // the app takes a profile page's id for the participant's (directory links, profile edit)
        JsonObject page = Modules.page(me, num(p, "id"), "networking_participant_profile", name(p), str(p, "image"), num(module(), "id"), body);
        page.remove("favorite");
        return page;
    }

    private static JsonObject agendaItem(JsonObject me, JsonObject q) {
        JsonObject other = S.find("users", num(q, "from") == num(me, "id") ? num(q, "to") : num(q, "from")), slot = slot(num(q, "slot_id"));
        boolean accepted = "accepted".equals(str(q, "status"));
        JsonArray participants = new JsonArray();
        participants.add(participantItem(me, other));
        return obj("id", num(q, "id"), "title", "Meeting with " + name(other), "image", str(other, "image"),
                "location", obj("icon", "", "value", "Networking lounge", "video_call_id", accepted ? num(q, "video_call_id") : 0),
                "date_begin", obj("icon", "", "value", slot == null ? "" : formatted(str(slot, "date_begin"))),
                "date_end", obj("icon", "", "value", slot == null ? "" : formatted(str(slot, "date_end"))),
                "category", obj("icon", "", "value", "Meeting"),
                "status", obj("label", accepted ? "Confirmed" : "Pending", "color", accepted ? "#2ecc71" : "#f39c12"),
                "participants", participants, "participant_id", num(other, "id"), "slot", slot == null ? "" : str(slot, "label"),
                "status_participant", status(me, other), "organization", str(other, "organization"), "position", str(other, "position"));
    }

    /** A pending request as "My agenda" lists it: the other participant, with the request's slot. */
    private static JsonObject pendingItem(JsonObject me, JsonObject q) {
        JsonObject other = S.find("users", num(q, "from") == num(me, "id") ? num(q, "to") : num(q, "from")), slot = slot(num(q, "slot_id"));
        JsonObject item = participantItem(me, other);
        item.addProperty("slot", slot == null ? "" : str(slot, "label"));
        item.addProperty("status_participant", status(me, other));
        return item;
    }

    static JsonObject appointmentPage(JsonObject me, JsonObject q) {
        if (!involves(q, num(me, "id"))) throw new ApiError("unknown_id");
        JsonObject page = Modules.page(me, num(q, "id"), "networking_appointment", "Meeting", "", num(module(), "id"), agendaItem(me, q));
        page.remove("favorite");
        return page;
    }

    static JsonObject videoCallPage(JsonObject me, JsonObject q) {
        if (!involves(q, num(me, "id"))) throw new ApiError("unknown_id");
        JsonObject other = S.find("users", num(q, "from") == num(me, "id") ? num(q, "to") : num(q, "from")), slot = slot(num(q, "slot_id"));
        // The token is only a string built from the meeting and user ids; a real Twilio Video
        // access token is a signed JWT, which Twilio checks before letting a client join a room.
        JsonObject body = obj("twilio", obj("room_name", "meeting-" + num(q, "id"), "token", "token-meeting-" + num(q, "id") + "-user-" + num(me, "id")),
                "timer", obj("date_begin", slot == null ? "" : str(slot, "date_begin"), "date_end", slot == null ? "" : str(slot, "date_end")),
                "conversation", obj("receiver_user_id", num(other, "id"), "title", name(other), "image", str(other, "image"), "messages", new JsonArray()));
        JsonObject page = Modules.page(me, num(q, "video_call_id"), "networking_appointment_video_call", "Video call", "", num(module(), "id"), body);
        page.remove("favorite");
        return page;
    }

    static JsonObject contentPage(Req r, JsonObject u, JsonObject c, JsonObject body) {
        switch (str(c, "type")) {
            case "networking_participant_agenda": {
                JsonArray appointments = new JsonArray(), pending = new JsonArray();
                for (JsonObject q : S.all("requests", q -> involves(q, num(u, "id")))) {
                    if ("accepted".equals(str(q, "status"))) appointments.add(agendaItem(u, q));
                    else if ("pending".equals(str(q, "status"))) pending.add(pendingItem(u, q));
                }
                body = obj("appointments", appointments, "pending_requests_label", "Pending requests", "pending_requests", pending);
                break;
            }
            case "networking_registration_form": {
                Store.applyAnswers(body, "fields", Store.answersOf(obj("values", sub(u, "networking_values"))), "value");
                sub(body, "configuration").addProperty("already_submitted", num(u, "networking"));
                break;
            }
            case "networking_participants": {
                JsonObject contents = sub(module(), "contents");
                body = obj("participants", participants(r, u, contents), "search", sub(contents, "search"));
                break;
            }
            default:
        }
        JsonObject page = Modules.page(u, num(c, "id"), str(c, "type"), str(c, "title"), str(c, "image"), num(c, "module_id"), body);
        page.remove("favorite");
        Modules.infiniteScroll(r, page, true);
        return page;
    }
}
