/*
 * Ticketing part of the backend stand-in (see BackendServer): ticket choice, account, attendee forms, payment and
 * summary steps, the user's tickets and badge. Payment is a stand-in that never gets paid: a card transaction stays
 * unpaid, and cheque or transfer orders wait for a payment that never arrives; only free orders are confirmed.
 */
package backend;

import static backend.Api.S;
import static backend.Api.arrOf;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;
import static backend.Store.sub;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Registration {

    static final long CATEGORY = 2401, ACCOUNT = 2402, FORM = 2403, PAYMENT = 2404, SUMMARY = 2405;

    static void register(BackendServer b) {
        b.route("POST", "registration/step", Registration::step);
        b.route("POST", "registration/order/fail", r -> {
            JsonObject o = order(r, r.i("order_id"));
            o.addProperty("status", "failed");
            return obj("order_fail", 1);
        });
        b.route("POST", "registration/ticket/delete", r -> {
            JsonObject t = ticket(S.user(r), r.i("ticket_id"));
            S.arr("tickets").remove(t);
            return new JsonObject();
        });
        b.route("POST", "registration/ticket/edit", r -> {
            JsonObject u = S.user(r), t = ticket(u, r.i("module_content_id"));
            JsonElement data = Store.parse(r.s("data"));
            Map<String, String> values = new java.util.LinkedHashMap<>();
            Store.collectAnswers(sub(data.getAsJsonObject(), "ticket").get("parts"), values);
            Modules.put(values, t.getAsJsonObject("values"));
            S.uploads(r).forEach((k, v) -> t.getAsJsonObject("values").addProperty(k.replaceAll(".*/", ""), v));
            for (String k : new String[]{"first_name", "last_name"}) {
                String v = str(sub(data.getAsJsonObject(), "ticket"), k);
                if (!v.isEmpty()) t.addProperty(k, v);
            }
            return ticketJson(t);
        });
        b.route("GET", "registration/payment/method", r -> {
            JsonObject o = order(r, r.i("order_id"));
            String price = java.math.BigDecimal.valueOf(price(o, "price")).stripTrailingZeros().toPlainString();
            switch (r.s("method", "")) {
                case "credit_card":
                    return obj("display", 1, "currency", "EUR", "total_price", price, "payment_provider", "stand-in",
                            "url", "{base}payment/" + num(o, "id") + ".html");
                case "check":
                    return obj("display", 1, "currency", "EUR", "total_price", price, "check_order", "Tech Summit",
                            "address", "1 Rue de Rivoli, Paris", "date_limit", "2026-06-01");
                case "transfer":
                    return obj("display", 1, "currency", "EUR", "total_price", price, "date_limit", "2026-06-01",
                            "transfer_prefix", "ORDER-" + num(o, "id"), "transfer_rib", "FR76 0000 0000 0000 0000 0000 000", "transfer_rib_ext", "");
                default:
                    throw new ApiError("unknown_method");
            }
        });
        b.route("GET", "registration/payment/status", r -> {
            JsonObject o = order(r, r.i("order_id"));
            long left = Math.max(0, num(o, "attempts") - 1);
            o.addProperty("attempts", left);
            if (left == 0) o.addProperty("status", "failed");
            return obj("order_fail", left == 0, "error_message", "The payment was not received: nothing was charged.", "remaining_attempts", left, "next_step_id", -1);
        });
        b.route("GET", "payment/{file}", r -> {
            r.contentType = "text/html";
            // The provider sends the payer back to the app's failure address: nothing can be paid here. The way back is a
            // form post, which a WebView loads without asking shouldOverrideUrlLoading, so the app sees it in onPageFinished.
            return new com.google.gson.JsonPrimitive("<html><body><h1>Payment</h1><p>The payment service is a stand-in: nothing can be paid here.</p>"
                    + "<form id=\"back\" method=\"post\" action=\"https://app.payportal.local.example/failure-redirect?order=" + r.s("file").replace(".html", "")
                    + "\"><button type=\"submit\">Back to the app</button></form></body></html>");
        });
    }

    private static JsonObject registration() {
        return S.first("modules", m -> "registration".equals(str(m, "type")));
    }

    private static JsonObject draft(JsonObject u) {
        return S.first("orders", o -> num(o, "user_id") == num(u, "id") && "draft".equals(str(o, "status")));
    }

    private static JsonObject order(Req r, long id) {
        JsonObject u = S.user(r), o = id > 0 ? S.find("orders", id) : draft(u);
        if (o == null || num(o, "user_id") != num(u, "id")) throw new ApiError("unknown_order");
        return o;
    }

    private static JsonObject ticket(JsonObject u, long id) {
        JsonObject t = S.find("tickets", id);
        if (t == null || num(t, "user_id") != num(u, "id")) throw new ApiError("unknown_id");
        return t;
    }

    private static JsonObject ticketType(long id) {
        for (JsonElement c : arrOf(sub(registration(), "contents"), "categories"))
            for (JsonElement t : arrOf(c.getAsJsonObject(), "tickets")) if (num(t.getAsJsonObject(), "id") == id) return t.getAsJsonObject();
        return null;
    }

    private static JsonArray breadcrumb(long current) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arrOf(sub(registration(), "contents"), "steps")) {
            JsonObject s = S.find("contents", e.getAsLong());
            a.add(obj("id", num(s, "id"), "title", str(s, "title"), "icon", "", "is_selected", num(s, "id") == current));
        }
        return a;
    }

    private static JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement c : arrOf(sub(registration(), "contents"), "categories")) {
            JsonObject copy = c.getAsJsonObject().deepCopy();
            for (JsonElement t : arrOf(copy, "tickets")) {
                JsonObject to = t.getAsJsonObject();
                long sold = S.all("tickets", x -> num(x, "ticket_type_id") == num(to, "id")).size();
                to.addProperty("available_label", Math.max(0, 100 - sold) + " left");
            }
            out.add(copy);
        }
        return out;
    }

    static JsonObject ticketJson(JsonObject t) {
        JsonObject type = ticketType(num(t, "ticket_type_id"));
        JsonArray parts = arrOf(sub(registration(), "contents"), "ticket_parts").deepCopy();
        Store.applyAnswers(parts, "fields", Store.answersOf(t), "answer");
        return obj("id", num(t, "id"), "first_name", str(t, "first_name"), "last_name", str(t, "last_name"), "mail", str(t, "mail"),
                "qr_code_url", "{base}media/qr-" + str(t, "qr_code_value") + ".png", "qr_code_value", str(t, "qr_code_value"), "display_qr_code", 1,
                "ticket", obj("id", num(type, "id"), "title", str(type, "title"), "first_name", str(t, "first_name"), "last_name", str(t, "last_name"),
                        "parts", parts, "is_editable", 1, "is_deletable", 1));
    }

    static JsonObject module(JsonObject u, JsonObject m, JsonObject c) {
        JsonArray tickets = new JsonArray();
        JsonObject badge = new JsonObject();
        for (JsonObject t : S.all("tickets", t -> num(t, "user_id") == num(u, "id"))) {
            tickets.add(ticketJson(t));
            if (badge.size() == 0) badge = obj("qr_code_url", "{base}media/qr-" + str(t, "qr_code_value") + ".png", "title", "My badge",
                    "first_name", str(t, "first_name"), "last_name", str(t, "last_name"), "mail", str(t, "mail"), "qr_code_value", num(t, "qr_code_value"));
        }
        return obj("new_registration", obj("categories", categories(), "description", str(c, "description"),
                        "configurations", obj("current_step_id", CATEGORY, "next_step_id", ACCOUNT, "breadcrumb_steps", breadcrumb(CATEGORY), "limit_total", 10),
                        "payment", obj("currency", str(c, "currency"))),
                "badge", badge, "order_tickets", obj("tickets", tickets),
                "configurations", obj("menu_selected", tickets.size() > 0 ? "order_tickets" : "new_registration", "is_display_order_tickets", tickets.size() > 0,
                        "is_display_badge", tickets.size() > 0, "is_display_new_registration", 1));
    }

    /** The module's banner while an order is in progress, with the way back to its next step. */
    static JsonObject message(JsonObject u) {
        JsonObject d = draft(u);
        if (d == null) return null;
        long next = num(d, "step") == 0 ? ACCOUNT : num(d, "step");
        return obj("title", "Order in progress", "content", "Your order is not finished yet.", "color", obj("background", "#fff4e0", "border", "#f39c12"),
                "action", obj("content_id", next, "content_type", "module_content", "title", "Continue", "color", "#f39c12", "text_button_color", "#ffffff"));
    }

    private static JsonObject orderJson(JsonObject u, JsonObject o, long step, long next) {
        JsonArray orderTickets = new JsonArray();
        int index = 0;
        for (JsonElement it : arrOf(o, "attendees")) {
            JsonObject a = it.getAsJsonObject(), type = ticketType(num(a, "ticket_type_id"));
            JsonArray parts = arrOf(sub(registration(), "contents"), "ticket_parts").deepCopy();
            Store.applyAnswers(parts, "fields", Store.answersOf(a), "answer");
            orderTickets.add(obj("id", ++index, "first_name", str(a, "first_name"), "last_name", str(a, "last_name"), "mail", str(a, "mail"),
                    "ticket", obj("id", num(type, "id"), "title", str(type, "title"), "parts", parts, "is_editable", 1)));
        }
        boolean paidLater = "awaiting_payment".equals(str(o, "status"));
        JsonObject buyer = sub(o, "buyer").size() > 0 ? sub(o, "buyer").deepCopy() : obj("first_name", str(u, "first_name"), "last_name", str(u, "last_name"), "email", str(u, "email"));
        buyer.add("country_proposals", arrOf(sub(registration(), "contents"), "countries"));
        return obj("configurations", obj("registration_id", num(registration(), "id"), "next_step_id", next, "order_id", num(o, "id"),
                        "currency", "EUR", "order_price", price(o, step == FORM ? "tickets_price" : "price"), "order_fail", "failed".equals(str(o, "status")),
                        "display_main_email", 1, "registration_timer", 1, "remaining_time", 900, "breadcrumb_steps", breadcrumb(step)),
                "order_tickets", orderTickets, "main_email", str(u, "email"), "user_email", str(u, "email"),
                "additional_conditions", arrOf(sub(registration(), "contents"), "additional_conditions"),
                "buyer_information", buyer,
                "confirmation_message", step == SUMMARY ? obj("title", paidLater ? "Order awaiting payment" : "Order confirmed",
                        "content", paidLater ? "Your tickets are issued once the payment is received." : "Your tickets are in My tickets.") : new JsonObject());
    }

    static JsonObject stepPage(JsonObject u, JsonObject c) {
        long id = num(c, "id");
        JsonObject o = draft(u), body;
        if (id == CATEGORY) {
            body = obj("categories", categories(), "description", str(sub(registration(), "contents"), "description"),
                    "configurations", obj("registration_id", num(registration(), "id"), "next_step_id", ACCOUNT, "order_id", o == null ? 0 : num(o, "id"),
                            "step_required", 1, "limit_total", 10, "breadcrumb_steps", breadcrumb(id)));
        } else if (id == ACCOUNT) {
            if (o == null) throw new ApiError("no_order");
            body = obj("message", num(u, "anonymous") == 1 ? "Sign in or create an account to continue." : "Signed in as " + str(u, "email"),
                    "required_step", num(u, "anonymous") == 1,
                    "configurations", obj("next_step_id", FORM, "order_id", num(o, "id"), "registration_id", num(registration(), "id"), "breadcrumb_steps", breadcrumb(id)));
        } else if (id == FORM) {
            if (o == null) throw new ApiError("no_order");
            body = orderJson(u, o, id, price(o, "price") > 0 ? PAYMENT : SUMMARY);
        } else if (id == PAYMENT) {
            if (o == null) throw new ApiError("no_order");
            body = obj("check", obj("display", 1, "icon_link", ""), "credit_card", obj("display", 1, "icon_link", ""), "transfer", obj("display", 1, "icon_link", ""),
                    "configurations", obj("current_step_id", PAYMENT, "next_step_id", SUMMARY, "previous_step_id", FORM, "order_id", num(o, "id"),
                            "registration_id", num(registration(), "id"), "remaining_attempts", num(o, "attempts"), "remaining_time", 900,
                            "user_locale", str(u, "language"), "order_fail", "failed".equals(str(o, "status")), "breadcrumb_steps", breadcrumb(id)));
        } else {
            JsonObject last = null;
            for (JsonObject x : S.all("orders", x -> num(x, "user_id") == num(u, "id") && !"draft".equals(str(x, "status")))) last = x;
            if (last == null) throw new ApiError("no_order");
            body = orderJson(u, last, id, 0);
        }
        JsonObject page = Modules.page(u, id, str(c, "type"), str(c, "title"), "", num(c, "module_id"), body);
        page.remove("favorite");
        return page;
    }

    private static JsonElement step(Req r) {
        JsonObject u = S.user(r);
        long step = Long.parseLong(r.s("step_id", "0"));
        JsonElement data = Store.parse(r.s("data", ""));
        if (step == CATEGORY) {
            JsonArray items = new JsonArray();
            double price = 0;
            int total = 0;
            for (JsonElement e : arrOf(data.getAsJsonObject(), "tickets")) {
                JsonObject t = e.getAsJsonObject(), type = ticketType(num(t, "id"));
                int count = (int) num(t, "count");
                if (type == null) throw new ApiError("unknown_ticket");
                if (count <= 0) continue;
                if (!str(type, "code").isEmpty() && !str(type, "code").equals(str(t, "code"))) throw new ApiError("invalid_code");
                if (count > num(type, "limit")) throw new ApiError("unavailable_ticket", obj("error_type", "unavailable_ticket", "message", "Only " + num(type, "limit") + " " + str(type, "title") + " per order"));
                total += count;
                price += count * type.get("ticket_price").getAsDouble();
                items.add(obj("ticket_type_id", num(type, "id"), "count", count));
            }
            if (total == 0 || total > 10) throw new ApiError("invalid_count");
            JsonObject o = draft(u);
            if (o == null) o = S.add("orders", obj("user_id", num(u, "id"), "module_id", num(registration(), "id"), "status", "draft", "attempts", 3));
            o.add("items", items);
            o.addProperty("attempts", 3);
            o.addProperty("tickets_price", price);
            o.addProperty("price", price);
            o.addProperty("step", ACCOUNT);
            JsonArray attendees = new JsonArray();
            for (JsonElement it : items)
                for (int i = 0; i < num(it.getAsJsonObject(), "count"); i++)
                    attendees.add(obj("ticket_type_id", num(it.getAsJsonObject(), "ticket_type_id"), "first_name", str(u, "first_name"),
                            "last_name", str(u, "last_name"), "mail", str(u, "email"), "values", new JsonObject()));
            o.add("attendees", attendees);
            return obj("order_id", num(o, "id"), "next_step_id", ACCOUNT);
        }
        // An order begun as a guest passes to the account that the guest creates or signs in with at the account step.
        JsonObject begun = S.find("orders", r.i("order_id")), owner = begun == null ? null : S.find("users", num(begun, "user_id"));
        if (step == ACCOUNT && owner != null && num(owner, "anonymous") == 1 && num(u, "anonymous") != 1) begun.addProperty("user_id", num(u, "id"));
        JsonObject o = order(r, r.i("order_id"));
        if (step == ACCOUNT) {
            if (num(u, "anonymous") == 1) throw new ApiError("account_required");
            o.addProperty("step", FORM);
            return obj("order_id", num(o, "id"), "next_step_id", FORM);
        }
        if (step == FORM) {
            JsonObject d = data.getAsJsonObject();
            JsonArray attendees = arrOf(o, "attendees");
            JsonArray sent = arrOf(d, "order_tickets");
            for (int i = 0; i < sent.size() && i < attendees.size(); i++) {
                JsonObject a = attendees.get(i).getAsJsonObject(), s = sent.get(i).getAsJsonObject();
                for (String k : new String[]{"first_name", "last_name", "mail"}) if (!str(s, k).isEmpty()) a.addProperty(k, str(s, k));
                Map<String, String> values = new java.util.LinkedHashMap<>();
                Store.collectAnswers(sub(s, "ticket").get("parts"), values);
                Modules.put(values, a.getAsJsonObject("values"));
            }
            S.uploads(r).forEach((k, v) -> {
                int i = k.contains("/") ? Integer.parseInt(k.replaceAll("/.*", "")) - 1 : 0;
                if (i >= 0 && i < attendees.size()) attendees.get(i).getAsJsonObject().getAsJsonObject("values").addProperty(k.replaceAll(".*/", ""), v);
            });
            if (d.has("buyer_information")) o.add("buyer", d.get("buyer_information"));
            o.addProperty("price", total(o, arrOf(d, "additional_conditions")));
            if (price(o, "price") > 0) {
                o.addProperty("step", PAYMENT);
                return obj("order_id", num(o, "id"), "next_step_id", PAYMENT);
            }
            confirm(u, o);
            return obj("order_id", num(o, "id"), "next_step_id", SUMMARY);
        }
        if (step == PAYMENT) {
            String method = str(data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(), "method_type");
            if (!method.equals("check") && !method.equals("transfer")) throw new ApiError("unknown_method");
            o.addProperty("status", "awaiting_payment");
            o.addProperty("method", method);
            return obj("order_fail", 0, "next_step_id", SUMMARY, "remaining_attempts", num(o, "attempts"));
        }
        throw new ApiError("unknown_step");
    }

    static double price(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    /**
     * The total the attendee form shows: the tickets, the priced options answered in each attendee's form, then the
     * extra conditions checked in the sent ones, a price_type 1 condition being a percentage of the total before them.
     */
    private static double total(JsonObject o, JsonArray sentConditions) {
        double price = price(o, "tickets_price");
        for (JsonElement a : arrOf(o, "attendees"))
            for (JsonElement part : arrOf(sub(registration(), "contents"), "ticket_parts"))
                for (JsonElement f : arrOf(part.getAsJsonObject(), "fields")) {
                    String answer = str(sub(a.getAsJsonObject(), "values"), str(f.getAsJsonObject(), "id"));
                    for (JsonElement p : arrOf(f.getAsJsonObject(), "proposals"))
                        if (java.util.Arrays.asList(answer.split(",")).contains(str(p.getAsJsonObject(), "id"))) price += price(p.getAsJsonObject(), "price");
                }
        double base = price;
        for (JsonElement e : arrOf(sub(registration(), "contents"), "additional_conditions")) {
            JsonObject c = e.getAsJsonObject(), sent = null;
            for (JsonElement x : sentConditions) if (num(x.getAsJsonObject(), "id") == num(c, "id")) sent = x.getAsJsonObject();
            boolean checked = sent != null && num(sent, "checked") == 1;
            if (num(c, "required") == 1 && !checked) throw new ApiError("condition_required");
            if (checked && num(c, "price_type") == 1)
                price += java.math.BigDecimal.valueOf(price(c, "price") * base / 100).setScale(2, java.math.RoundingMode.HALF_EVEN).doubleValue();
            else if (checked) price += price(c, "price");
        }
        return price;
    }

    private static void confirm(JsonObject u, JsonObject o) {
        o.addProperty("status", "confirmed");
        for (JsonElement it : arrOf(o, "attendees")) {
            JsonObject a = it.getAsJsonObject();
            int id = S.newId();
            S.add("tickets", obj("id", id, "order_id", num(o, "id"), "user_id", num(u, "id"), "ticket_type_id", num(a, "ticket_type_id"),
                    "first_name", str(a, "first_name"), "last_name", str(a, "last_name"), "mail", str(a, "mail"),
                    "qr_code_value", String.valueOf(100000 + id), "values", a.get("values").deepCopy()));
        }
    }

    static JsonObject ticketPage(JsonObject u, long id, boolean edit) {
        JsonObject t = ticket(u, id), body = ticketJson(t);
        JsonObject page = Modules.page(u, id, edit ? "registration_order_ticket_edit" : "registration_order_ticket",
                str(body.getAsJsonObject("ticket"), "title"), "", num(registration(), "id"), edit ? obj("ticket", body.get("ticket")) : body);
        page.remove("favorite");
        return page;
    }
}
