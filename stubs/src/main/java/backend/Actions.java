/*
 * What the app posts inside modules, for the backend stand-in (see BackendServer): favourites, forms, timeline
 * publications and reactions, interactivity answers, game answers, badge scans and reports; and the pages those
 * items are read back from (comments, game steps, badge contacts).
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Binds module actions to method and path pairs on the given BackendServer; each handler reads
 * request fields, looks records up by id and answers JSON, or throws ApiError with a short code
 * for an unknown or mistyped id, another user's item or empty input. Votes and idea votes replace
 * the caller's earlier entry; a game step takes one answer per user and shows disabled until the
 * step before it is answered. The results, ics and export routes set the content type and answer
 * HTML, iCalendar or CSV text as a JsonPrimitive.
 */
final class Actions {

    static void register(BackendServer b) {
        b.route("POST", "favorite", r -> {
            JsonObject u = S.user(r);
            String type = r.s("type", "module");
            List<Long> ids = new ArrayList<>();
            for (String id : numbers(r.s("ids"))) {
                if (favoriteTarget(type, Long.parseLong(id)) == null) throw new ApiError("unknown_id");
                ids.add(Long.parseLong(id));
            }
            for (long v : ids) {
                S.arr("favorites").remove(S.first("favorites", f -> num(f, "user_id") == num(u, "id") && str(f, "type").equals(type) && num(f, "id") == v));
                if (r.i("favorite") == 1) S.add("favorites", obj("user_id", num(u, "id"), "type", type, "id", v));
            }
            return new JsonObject();
        });
        b.route("POST", "module/parameters", r -> {
            S.need("modules", r.i("module_id"));
            return Api.storeAnswers(r.i("user_id"), "parameters_" + r.i("module_id"), Store.parse(r.s("data")));
        });
        b.route("POST", "folder/favorites-mail", r -> {
            JsonObject u = S.user(r), m = S.need("modules", r.i("module_id"));
            Api.mail(r.s("mail", str(u, "email")), "favorites of " + str(m, "title"));
            return new JsonObject();
        });
        b.route("POST", "form", Actions::form);
        b.route("POST", "authentication-process", r -> {
            JsonObject u = S.user(r);
            if (str(u, "email").isEmpty()) throw new ApiError("no_email");
            Api.mail(str(u, "email"), "validation");
            return new JsonObject();
        });
        // interactivity
        b.route("POST", "interactivity/vote", r -> {
            JsonObject c = content(r, "interactivity_vote_animation");
            List<String> ids = numbers(r.s("answers"));
            if (ids.isEmpty() || ids.size() > Math.max(1, num(sub(sub(c, "contents"), "configurations"), "nb_answers_maximum"))) throw new ApiError("invalid_answer");
            S.arr("votes").remove(S.first("votes", v -> num(v, "content_id") == num(c, "id") && num(v, "user_id") == r.i("user_id")));
            return S.add("votes", obj("content_id", num(c, "id"), "user_id", r.i("user_id"), "answers", ids));
        });
        b.route("POST", "interactivity/question", r -> {
            JsonObject c = content(r, "interactivity_question_animation");
            if (r.s("message", "").trim().isEmpty()) throw new ApiError("empty_message");
            return S.add("questions", obj("content_id", num(c, "id"), "user_id", r.i("user_id"), "content", r.s("message"), "likes", new JsonArray()));
        });
        b.route("POST", "interactivity/question/reaction", r -> {
            JsonObject q = S.need("questions", r.i("question_id"));
            Store.toggle(q, "likes", r.i("user_id"), "like".equals(r.s("action")));
            return obj("count", arrOf(q, "likes").size());
        });
        b.route("POST", "interactivity/idea/proposition", r -> {
            JsonObject anim = S.need("contents", Long.parseLong(r.s("animation_id", "0")));
            if (r.s("title", "").trim().isEmpty() && r.s("description", "").trim().isEmpty()) throw new ApiError("empty_title");
            JsonObject p = r.i("proposition_id") > 0 ? S.need("contents", r.i("proposition_id")) : null;
            if (p != null && num(p, "user_id") != r.i("user_id")) throw new ApiError("forbidden");
            if (p == null) p = S.add("contents", obj("module_id", num(anim, "module_id"), "animation_id", num(anim, "id"), "user_id", r.i("user_id"),
                    "type", "interactivity_idea_animation_proposition", "status_label", "Open", "status_color", "#2ecc71"));
            p.addProperty("title", r.s("title", ""));
            p.addProperty("description", r.s("description", ""));
            return obj("id", num(p, "id"));
        });
        b.route("POST", "interactivity/idea/comment", r -> {
            JsonObject p = S.need("contents", Long.parseLong(r.s("proposition_id", "0")));
            if (r.s("comment", "").trim().isEmpty()) throw new ApiError("empty_comment");
            return S.add("idea_comments", obj("proposition_id", num(p, "id"), "user_id", r.i("user_id"), "content", r.s("comment"), "date", Store.now()));
        });
        b.route("POST", "interactivity/idea/vote", r -> {
            JsonObject p = S.need("contents", Long.parseLong(r.s("proposition_id", "0")));
            S.arr("idea_votes").remove(S.first("idea_votes", v -> num(v, "proposition_id") == num(p, "id") && num(v, "user_id") == r.i("user_id")));
            return S.add("idea_votes", obj("proposition_id", num(p, "id"), "user_id", r.i("user_id"), "status", r.i("status")));
        });
        b.route("POST", "interactivity/word-cloud", r -> {
            JsonObject c = content(r, "interactivity_word_cloud_animation");
            if (r.s("word", "").trim().isEmpty()) throw new ApiError("empty_word");
            for (String w : r.s("word").split(" "))
                if (!w.trim().isEmpty()) S.add("words", obj("content_id", num(c, "id"), "user_id", r.i("user_id"), "word", w.trim().toLowerCase(Locale.ROOT)));
            return new JsonObject();
        });
        b.route("GET", "results/{file}", Actions::results);
        b.route("GET", "ics/{file}", Actions::ics);
        b.route("GET", "export/{file}", r -> {
            r.contentType = "text/csv";
            StringBuilder sb = new StringBuilder("name,organization,position\n");
            for (JsonObject k : S.all("contacts", k -> num(k, "owner_id") == r.i("user_id"))) {
                JsonObject p = S.find("users", num(k, "user_id"));
                sb.append(name(p)).append(',').append(str(p, "organization")).append(',').append(str(p, "position")).append('\n');
            }
            return new com.google.gson.JsonPrimitive(sb.toString());
        });
        // game
        b.route("POST", "game/answer", Actions::gameAnswer);
        b.route("POST", "game/reset", r -> {
            JsonObject m = S.need("modules", r.i("module_id"));
            S.arr("game_answers").asList().removeIf(a -> num(a.getAsJsonObject(), "user_id") == r.i("user_id") && num(a.getAsJsonObject(), "module_id") == num(m, "id"));
            return new JsonObject();
        });
        // badge reader, reporting
        b.route("POST", "badge-reader/scan", Actions::scan);
        b.route("POST", "badge-reader/contact", r -> {
            JsonObject k = S.need("contacts", r.i("contact_id"));
            if (num(k, "owner_id") != r.i("user_id")) throw new ApiError("unknown_id");
            Map<String, String> values = new java.util.LinkedHashMap<>();
            Store.collectAnswers(Store.parse(r.s("data")), values);
            Modules.put(values, k.getAsJsonObject("values"));
            return contactPage(S.user(r), k);
        });
        b.route("POST", "reporting/report", Actions::report);
        // timeline
        b.route("POST", "timeline/text", r -> publish(r, "add_publication"));
        b.route("POST", "timeline/photo", r -> {
            if (!r.files.containsKey("photo")) throw new ApiError("no_photo");
            return publish(r, "add_photo");
        });
        b.route("POST", "timeline/position", r -> publish(r, "add_position"));
        b.route("POST", "timeline/video", r -> publish(r, "add_video"));
        b.route("POST", "timeline/youtube", r -> publish(r, "add_youtube"));
        b.route("POST", "timeline/activity", Actions::activityAction);
        b.route("POST", "video/upload", r -> {
            if (!r.files.containsKey("video")) throw new ApiError("no_video");
            int id = S.newId();
            S.add("videos", obj("id", id, "user_id", r.i("user_id")));
            return obj("video_id", String.valueOf(id), "url", "{base}media/video-" + id + ".mp4");
        });
        // notes
        b.route("POST", "notes/text", r -> {
            note(r).addProperty("text", r.s("text", ""));
            return new JsonObject();
        });
        b.route("POST", "notes/photo", r -> noteFile(r, "photo", "photos"));
        b.route("POST", "notes/recording", r -> noteFile(r, "recording", "recordings"));
        b.route("POST", "notes/delete", r -> {
            JsonObject n = note(r);
            for (String k : new String[]{"photos", "recordings"}) n.getAsJsonArray(k).asList().removeIf(x -> num(x.getAsJsonObject(), "id") == r.i("id"));
            return new JsonObject();
        });
    }

    /** What a favourite points at: a module, a module content, or a point of a map module. */
    static JsonObject favoriteTarget(String type, long id) {
        if (type.equals("module")) return S.find("modules", id);
        if (S.find("contents", id) != null) return S.find("contents", id);
        for (JsonObject m : S.all("modules", m -> "map".equals(str(m, "type"))))
            for (String k : new String[]{"markers", "polygons"})
                for (JsonElement p : arrOf(sub(sub(m, "contents"), "points"), k)) if (num(p.getAsJsonObject(), "id") == id) return p.getAsJsonObject();
        return null;
    }

    private static JsonObject content(Req r, String type) {
        JsonObject c = S.need("contents", Long.parseLong(r.s("module_content_id", "0")));
        if (!type.equals(str(c, "type"))) throw new ApiError("unknown_id");
        return c;
    }

    private static List<String> numbers(String s) {
        List<String> out = new ArrayList<>();
        for (String x : String.valueOf(s).split("[^0-9]+")) if (!x.isEmpty()) out.add(x);
        return out;
    }

    private static JsonElement form(Req r) {
        JsonElement data = Store.parse(r.s("data"));
        long formId = data.isJsonObject() ? num(data.getAsJsonObject(), "form_id") : 0;
        JsonObject m = S.first("modules", x -> "form".equals(str(x, "type")) && num(sub(x, "contents"), "id") == formId);
        if (m == null) throw new ApiError("unknown_id");
        Api.storeAnswers(r.i("user_id"), "form_" + formId, data);
        JsonObject c = sub(m, "contents");
        return obj("validation_title", str(c, "validation_title"), "validation_content", str(c, "validation_content"));
    }

    private static JsonElement results(Req r) {
        r.contentType = "text/html";
        long id = Long.parseLong(r.s("file", "0").replaceAll("\\D", "").isEmpty() ? "0" : r.s("file").replaceAll("\\D", ""));
        StringBuilder sb = new StringBuilder("<html><body>");
        JsonObject c = S.find("contents", id);
        if (c == null) throw new ApiError("unknown_id");
        sb.append("<h1>").append(str(c, "title")).append("</h1><ul>");
        switch (str(c, "type")) {
            case "interactivity_vote_animation":
                for (JsonElement p : arrOf(sub(c, "contents"), "propositions")) {
                    String pid = str(p.getAsJsonObject(), "id");
                    long n = S.all("votes", v -> num(v, "content_id") == id && arrOf(v, "answers").toString().contains("\"" + pid + "\"")).size();
                    sb.append("<li>").append(str(p.getAsJsonObject(), "title")).append(": ").append(n).append("</li>");
                }
                break;
            case "interactivity_word_cloud_animation":
                Map<String, Integer> counts = new java.util.TreeMap<>();
                for (JsonObject w : S.all("words", w -> num(w, "content_id") == id)) counts.merge(str(w, "word"), 1, Integer::sum);
                counts.forEach((w, n) -> sb.append("<li>").append(w).append(": ").append(n).append("</li>"));
                break;
            case "interactivity_question_animation":
                for (JsonObject q : S.all("questions", q -> num(q, "content_id") == id))
                    sb.append("<li>").append(str(q, "content")).append(": ").append(arrOf(q, "likes").size()).append("</li>");
                break;
            default:
                for (JsonObject p : S.all("contents", p -> num(p, "animation_id") == id))
                    sb.append("<li>").append(str(p, "title")).append(": ").append(S.all("idea_votes", v -> num(v, "proposition_id") == num(p, "id") && num(v, "status") > 0).size()).append("</li>");
        }
        return new com.google.gson.JsonPrimitive(sb.append("</ul></body></html>").toString());
    }

    private static JsonElement ics(Req r) {
        r.contentType = "text/calendar";
        long id = Long.parseLong(r.s("file", "0").replaceAll("\\D", ""));
        List<JsonObject> events = S.find("contents", id) != null ? List.of(S.find("contents", id))
                : S.all("contents", e -> num(e, "module_id") == id && "program_event".equals(str(e, "type")));
        if (events.isEmpty()) throw new ApiError("unknown_id");
        StringBuilder sb = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//backend stand-in//EN\r\n");
        for (JsonObject e : events)
            sb.append("BEGIN:VEVENT\r\nUID:").append(num(e, "id")).append("\r\nSUMMARY:").append(str(e, "title"))
                    .append("\r\nDTSTART:").append(str(e, "begin").replaceAll("[-: ]", "").replaceAll("^(\\d{8})(\\d{4})$", "$1T$200"))
                    .append("\r\nDTEND:").append(str(e, "end").replaceAll("[-: ]", "").replaceAll("^(\\d{8})(\\d{4})$", "$1T$200"))
                    .append("\r\nEND:VEVENT\r\n");
        return new com.google.gson.JsonPrimitive(sb.append("END:VCALENDAR\r\n").toString());
    }

    // -- notes --------------------------------------------------------------------------------------

    /** The user's note in a notes module ("notes": text, photos, recordings), served as that module's contents. */
    private static JsonObject note(Req r) {
        JsonObject u = S.user(r), m = S.need("modules", r.i("module_id"));
        Modules.location(u, m);
        JsonObject n = S.first("notes", x -> num(x, "user_id") == num(u, "id") && num(x, "module_id") == num(m, "id"));
        return n != null ? n : S.add("notes", obj("user_id", num(u, "id"), "module_id", num(m, "id"), "text", "",
                "photos", new JsonArray(), "recordings", new JsonArray()));
    }

    /** Stores an uploaded photo or recording of the note, served back as sent; answers the stored item. */
    private static JsonElement noteFile(Req r, String part, String list) {
        if (!r.files.containsKey(part)) throw new ApiError("no_" + part);
        int id = S.newId();
        String path = "media/upload-" + id + (part.equals("photo") ? ".jpg" : ".m4a");
        S.uploaded.put("/" + path, r.files.get(part));
        JsonObject item = part.equals("photo") ? obj("id", id, "thumbnail", "{base}" + path, "originale", "{base}" + path)
                : obj("id", id, "title", r.s("title", ""), "link", "{base}" + path, "duration", r.s("duration", ""));
        note(r).getAsJsonArray(list).add(item);
        return item;
    }

    // -- timeline -----------------------------------------------------------------------------------

    private static JsonElement publish(Req r, String action) {
        JsonObject u = S.user(r), m = S.need("modules", Long.parseLong(r.s("timeline_id", "0")));
        Modules.location(u, m);
        if (num(u, "anonymous") == 1) throw new ApiError("anonymous_user");
        JsonObject a = obj("module_id", num(m, "id"), "user_id", num(u, "id"), "action", action, "text", r.s("title", ""),
                "date", Store.now(), "likes", new JsonArray(), "comments", new JsonArray());
        int id = S.newId();
        if (r.files.containsKey("photo")) a.addProperty("photo", "{base}media/upload-" + id + ".png");
        if (action.equals("add_position")) {
            a.addProperty("latitude", r.s("latitude"));
            a.addProperty("longitude", r.s("longitude"));
        }
        String video = r.s("video", "");
        if (action.equals("add_youtube") || video.contains("youtu")) a.addProperty("youtube", video);
        else if (video.contains("vimeo")) a.addProperty("vimeo", video);
        else if (video.matches("\\d+") && S.find("videos", Long.parseLong(video)) != null) {
            // an uploaded file (video/upload) is a media post, any other id a Vimeo video
            a.addProperty("action", "add_media");
            a.addProperty("video", "{base}media/video-" + video + ".mp4");
        } else if (video.matches("\\d+")) {
            a.addProperty("action", "add_vimeo");
            a.addProperty("vimeo", video);
        } else if (!video.isEmpty()) a.addProperty("video", video);
        a.addProperty("id", id);
        return Modules.activity(S.add("activities", a), u);
    }

    private static JsonElement activityAction(Req r) {
        JsonObject u = S.user(r), a = S.need("activities", Long.parseLong(r.s("activity_id", "0")));
        Modules.location(u, S.need("modules", num(a, "module_id")));
        long me = num(u, "id");
        switch (r.s("action", "")) {
            case "like":
            case "dislike":
                Store.toggle(a, "likes", me, "like".equals(r.s("action")));
                if ("like".equals(r.s("action")) && num(a, "user_id") != me) Api.notify(num(a, "user_id"), name(u) + " likes your post", str(a, "text"), "module_content/timeline_activity_comment", num(a, "id"), 0);
                break;
            case "comment":
                if (r.s("comment", "").trim().isEmpty()) throw new ApiError("empty_comment");
                if (!a.has("comments")) a.add("comments", new JsonArray());
                a.getAsJsonArray("comments").add(obj("id", S.newId(), "user_id", me, "content", r.s("comment"), "date", Store.now()));
                if (num(a, "user_id") != me) Api.notify(num(a, "user_id"), name(u) + " commented your post", r.s("comment"), "module_content/timeline_activity_comment", num(a, "id"), 0);
                break;
            case "delete":
                if (num(a, "user_id") != me) throw new ApiError("forbidden");
                S.arr("activities").remove(a);
                return new JsonObject();
            case "reporting":
            case "report":
                Store.toggle(a, "reported_by", me, true);
                break;
            default:
                throw new ApiError("unknown_action");
        }
        return Modules.activity(a, u);
    }

    static JsonObject commentPage(JsonObject u, JsonObject a) {
        JsonArray comments = new JsonArray();
        for (JsonElement e : arrOf(a, "comments")) {
            JsonObject c = e.getAsJsonObject(), p = S.find("users", num(c, "user_id"));
            comments.add(obj("id", String.valueOf(num(c, "id")), "user_id", String.valueOf(num(c, "user_id")), "content", str(c, "content"),
                    "user_name", p == null ? "" : name(p), "user_photo", p == null ? "" : str(p, "image"), "date_formatted", formatted(str(c, "date"))));
        }
        JsonObject page = Modules.page(u, num(a, "id"), "timeline_activity_comment", "Comments", "", num(a, "module_id"),
                obj("activity", Modules.activity(a, u), "comments", comments, "configurations", obj("display_comment_field", num(u, "anonymous") != 1)));
        page.remove("favorite");
        return page;
    }

    // -- game ---------------------------------------------------------------------------------------

    private static JsonObject answerOf(JsonObject u, long step) {
        return S.first("game_answers", a -> num(a, "user_id") == num(u, "id") && num(a, "step_id") == step);
    }

    static JsonArray steps(JsonObject u, JsonObject c) {
        JsonArray out = new JsonArray();
        boolean previousDone = true;
        for (JsonElement e : arrOf(c, "steps")) {
            JsonObject s = S.find("contents", e.getAsLong()), a = answerOf(u, e.getAsLong());
            out.add(obj("id", num(s, "id"), "title", str(s, "title"), "type", str(s, "type"), "image", str(s, "image"),
                    "contents", obj("is_answered", a != null, "is_successful", a != null && num(a, "successful") == 1, "is_disabled", !previousDone)));
            previousDone = a != null;
        }
        return out;
    }

    static JsonObject count(JsonObject u, long moduleId) {
        int points = 0, answered = 0;
        List<JsonObject> steps = S.all("contents", s -> num(s, "module_id") == moduleId && str(s, "type").startsWith("game_step"));
        for (JsonObject s : steps) {
            JsonObject a = answerOf(u, num(s, "id"));
            if (a == null) continue;
            answered++;
            if (num(a, "successful") == 1) points += num(s, "points");
        }
        return obj("points", points, "questions", steps.size(), "answers", answered);
    }

    static JsonObject step(JsonObject u, JsonObject s) {
        JsonObject a = answerOf(u, num(s, "id"));
        JsonObject out = obj("is_answered", a != null, "is_successful", a != null && num(a, "successful") == 1, "have_clue", s.has("clue"),
                "game_id", num(s, "module_id"), "next_question_id", num(s, "next"), "answer", sub(s, "answer"), "clue", sub(s, "clue"),
                "count", count(u, num(s, "module_id")));
        if (s.has("informations")) out.add("informations", s.get("informations"));
        if (s.has("question")) {
            out.add("question", s.get("question"));
        }
        return out;
    }

    private static JsonElement gameAnswer(Req r) {
        JsonObject u = S.user(r), s = S.need("contents", Long.parseLong(r.s("module_content_id", "0")));
        if (!str(s, "type").startsWith("game_step")) throw new ApiError("unknown_id");
        if (answerOf(u, num(s, "id")) != null) throw new ApiError("already_answered");
        String answer = r.s("answer", "");
        boolean ok = true;
        if (s.has("question")) {
            TreeSet<String> good = new TreeSet<>(), titles = new TreeSet<>();
            for (JsonElement p : arrOf(s.getAsJsonObject("question"), "propositions"))
                if (num(p.getAsJsonObject(), "good_answer") == 1) {
                    good.add(str(p.getAsJsonObject(), "id"));
                    titles.add(str(p.getAsJsonObject(), "title").trim().toLowerCase(Locale.ROOT));
                }
            ok = "free".equals(str(s.getAsJsonObject("question"), "type"))
                    ? titles.contains(answer.trim().toLowerCase(Locale.ROOT)) || good.equals(new TreeSet<>(numbers(answer)))
                    : good.equals(new TreeSet<>(numbers(answer)));
        }
        S.add("game_answers", obj("user_id", num(u, "id"), "step_id", num(s, "id"), "module_id", num(s, "module_id"), "answer", answer, "successful", ok));
        return obj("is_successful", ok, "next_question_id", num(s, "next"), "answer", sub(s, "answer"), "count", count(u, num(s, "module_id")));
    }

    // -- badge reader and reporting ----------------------------------------------------------------

    private static JsonElement scan(Req r) {
        JsonObject u = S.user(r), m = S.need("modules", r.i("module_id"));
        String code = r.s("qr_code_id", "").trim();
        JsonObject badge = S.first("badges", x -> str(x, "qr_code_id").equalsIgnoreCase(code));
        JsonObject ticket = S.first("tickets", t -> str(t, "qr_code_value").equals(code));
        long holder = badge != null ? num(badge, "user_id") : ticket != null ? num(ticket, "user_id") : 0;
        if (holder == 0 || S.find("users", holder) == null) return obj("participant_exist", 0, "message", "Unknown badge");
        JsonObject k = S.first("contacts", x -> num(x, "owner_id") == num(u, "id") && num(x, "module_id") == num(m, "id") && num(x, "user_id") == holder);
        boolean existed = k != null;
        if (k == null) k = S.add("contacts", obj("owner_id", num(u, "id"), "module_id", num(m, "id"), "user_id", holder, "values", new JsonObject(), "date", Store.now()));
        return obj("participant_exist", 1, "contact_id", num(k, "id"), "contact_exist", existed, "message", "");
    }

    static JsonObject contactPage(JsonObject u, JsonObject k) {
        if (num(k, "owner_id") != num(u, "id")) throw new ApiError("unknown_id");
        JsonObject p = S.find("users", num(k, "user_id")), m = S.find("modules", num(k, "module_id"));
        JsonArray identity = new JsonArray();
        for (String[] f : new String[][]{{"name", "Name", name(p)}, {"organization", "Organization", str(p, "organization")},
                {"position", "Position", str(p, "position")}, {"email", "E-mail", str(p, "email")}})
            identity.add(obj("id", f[0], "label", f[1], "value", f[2], "is_hidden", 0, "type", "text"));
        JsonArray parts = new JsonArray();
        parts.add(obj("title", name(p), "fields", identity));
        for (JsonElement part : arrOf(sub(m, "contents"), "contact_parts")) {
            JsonObject copy = part.getAsJsonObject().deepCopy();
            for (JsonElement f : arrOf(copy, "fields")) {
                f.getAsJsonObject().addProperty("value", str(sub(k, "values"), str(f.getAsJsonObject(), "id")));
                f.getAsJsonObject().addProperty("is_hidden", 0);
            }
            parts.add(copy);
        }
        JsonObject page = Modules.page(u, num(k, "id"), "badge_reader_contact", name(p), str(p, "image"), num(m, "id"), obj("parts", parts));
        page.remove("favorite");
        return page;
    }

    private static JsonElement report(Req r) {
        JsonObject u = S.user(r), m = S.need("modules", r.i("module_id"));
        JsonObject conf = sub(sub(m, "contents"), "configurations"), cat = null;
        for (JsonElement c : arrOf(conf, "categories")) if (num(c.getAsJsonObject(), "id") == r.i("category_id")) cat = c.getAsJsonObject();
        if (cat == null) throw new ApiError("unknown_category");
        if (num(conf, "user_mail_is_required") == 1 && r.s("mail", "").isEmpty()) throw new ApiError("mail_required");
        if (r.s("description", "").trim().isEmpty()) throw new ApiError("description_required");
        S.add("reports", obj("user_id", num(u, "id"), "module_id", num(m, "id"), "status", "Received", "description", r.s("description"),
                "category", str(cat, "title"), "address", r.s("address"), "mail", r.s("mail"), "phone", r.s("phone"),
                "latitude", r.s("latitude"), "longitude", r.s("longitude"), "images", r.files.size(), "date", Store.now()));
        return obj("validation_title", "Thank you", "validation_content", "Your report was sent to the organisers.");
    }
}
