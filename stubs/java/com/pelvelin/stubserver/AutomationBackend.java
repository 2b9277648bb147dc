// Stand-in for the automation server (JPAutomationManager): automations with their conditions and
// actions, their on/off status, and the condition types. Keeps what it is sent in memory.
package com.pelvelin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvelin.stubserver.Router.Call;
import com.pelvelin.stubserver.Router.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Success answers carry {"data": ...} with HTTP 200/201. Errors use the HTTP code itself (400 bad
 * input, 404 unknown id or type, 409 name already used) with {"code":..,"msg":..}.
 */
final class AutomationBackend {

    /** Condition types and, per type, the values the user can choose. */
    private static final Map<String, String[]> CONDITION_TYPES = new LinkedHashMap<>();

    static {
        CONDITION_TYPES.put("auto_condition",
                new String[]{"sunstatus", "devices", "timer"});
        CONDITION_TYPES.put("sunstatus", new String[]{"sunrise", "sunset"});
        for (String single : new String[]{"devices", "timer", "sunrise", "sunset"}) {
            CONDITION_TYPES.put(single, new String[]{single});
        }
    }

    private final Map<Integer, JsonObject> automations = new LinkedHashMap<>();
    private int nextId = 1;

    final Router router = new Router();

    AutomationBackend() {
        router.add("GET", "automations", this::list)
                .add("POST", "automations", this::create)
                .add("GET", "automations/{id}", c -> withAutomation(c, a -> data(200, a.deepCopy())))
                .add("PUT", "automations/{id}", this::update)
                .add("DELETE", "automations/{id}", c -> withAutomation(c, a -> {
                    automations.remove(a.get("id").getAsInt());
                    return data(200, a);
                }))
                .add("PUT", "automations/{id}/{status}", this::setStatus)
                .add("GET", "types/{type}", this::types);
    }

    private interface AutomationHandler {
        Reply handle(JsonObject automation);
    }

    static Reply data(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Reply.json(code, o);
    }

    static Reply error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return Reply.json(code, o);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private Reply withAutomation(Call c, AutomationHandler handler) {
        JsonObject a = null;
        try {
            a = automations.get(Integer.parseInt(c.p("id")));
        } catch (NumberFormatException ignored) {
        }
        return a == null ? error(404, "automation not found: " + c.p("id")) : handler.handle(a);
    }

    private Reply list(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject o : automations.values()) {
            a.add(o.deepCopy());
        }
        return data(200, a);
    }

    /** Checks the sent automation: a name that no other automation uses. Null when it is fine. */
    private Reply check(JsonObject sent, int ownId) {
        JsonElement name = sent == null ? null : sent.get("name");
        if (name == null || name.isJsonNull() || name.getAsString().trim().isEmpty()) {
            return error(400, "name required");
        }
        for (JsonObject o : automations.values()) {
            if (o.get("id").getAsInt() != ownId && o.get("name").getAsString().equals(name.getAsString().trim())) {
                return error(409, "automation name already exists: " + name.getAsString());
            }
        }
        return null;
    }

    /** Fills what the server owns (id, dates) and what a new automation lacks. */
    private static void fill(JsonObject a, int id, String createdOn) {
        a.addProperty("id", id);
        a.addProperty("name", a.get("name").getAsString().trim());
        a.addProperty("createdOn", createdOn);
        a.addProperty("modifiedOn", now());
        if (!a.has("status") || a.get("status").isJsonNull()) {
            a.addProperty("status", "1");
        }
        if (!a.has("delFlag") || a.get("delFlag").isJsonNull()) {
            a.addProperty("delFlag", "0");
        }
        if (!a.has("conditions") || !a.get("conditions").isJsonArray()) {
            a.add("conditions", new JsonArray());
        }
        if (!a.has("actions") || !a.get("actions").isJsonArray()) {
            a.add("actions", new JsonArray());
        }
    }

    private Reply create(Call c) {
        JsonObject sent = c.json();
        Reply bad = check(sent, 0);
        if (bad != null) {
            return bad;
        }
        int id = nextId++;
        fill(sent, id, now());
        automations.put(id, sent);
        return data(201, sent.deepCopy());
    }

    private Reply update(Call c) {
        return withAutomation(c, old -> {
            int id = old.get("id").getAsInt();
            JsonObject sent = c.json();
            Reply bad = check(sent, id);
            if (bad != null) {
                return bad;
            }
            fill(sent, id, old.get("createdOn").getAsString());
            automations.put(id, sent);
            return data(200, sent.deepCopy());
        });
    }

    /** Status "1" enables, "0" disables. */
    private Reply setStatus(Call c) {
        String status = c.p("status");
        if (!"0".equals(status) && !"1".equals(status)) {
            return error(400, "status must be 0 or 1");
        }
        return withAutomation(c, a -> {
            a.addProperty("status", status);
            a.addProperty("modifiedOn", now());
            return data(200, a.deepCopy());
        });
    }

    private Reply types(Call c) {
        String[] values = CONDITION_TYPES.get(c.p("type"));
        if (values == null) {
            return error(404, "condition type not found: " + c.p("type"));
        }
        JsonArray a = new JsonArray();
        for (String v : values) {
            JsonObject o = new JsonObject();
            o.addProperty("value", v);
            a.add(o);
        }
        return data(200, a);
    }
}
