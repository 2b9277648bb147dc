// Stand-in for the app's REST backend (HHApiService: IoT devices, IR sub-devices, channels,
// custom keys, IR code sets, AC states, name check). Keeps everything it is sent in memory.
package com.pelvelin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitenia.agilelink.AppParameters;
import com.pelvelin.stubserver.Router.Call;
import com.pelvelin.stubserver.Router.Reply;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every answer is HTTP 200 with the envelope {"status":code,"msg":text[,"body":...]}; the app
 * reads the status: 200/201 success, 404 unknown id, 601 name already used, 602 bad input,
 * 223 IR code set already stored.
 */
final class RestBackend {

    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> subdevices = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> keys = new LinkedHashMap<>();
    private final Map<String, JsonObject> acStates = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> irdatas = new LinkedHashMap<>();
    private final ImageHost images;
    /** Ids are never given twice, not even by a server started again in the same process. */
    private static final AtomicInteger nextId = new AtomicInteger(1000);

    final Router router = new Router();

    RestBackend(ImageHost images) {
        this.images = images;
        router.add("POST", "devices/register", this::registerDevice)
                .add("GET", "devices", c -> list(devices, null, null))
                .add("PUT", "devices/{device_id}", c -> update(devices, c.p("device_id"), c, "device_id"))
                .add("DELETE", "devices/{device_id}", this::deleteDevice)
                .add("POST", "devices/{device_id}/icon", c -> icon(devices, c.p("device_id"), "icon/device/", c))
                .add("POST", "devices/{device_id}/subdevices", this::addSubdevice)
                .add("GET", "devices/{device_id}/subdevices", c -> list(subdevices, "device_id", c.p("device_id")))
                .add("PUT", "subdevices/{id}", c -> update(subdevices, c.p("id"), c, "subdevice_id"))
                .add("DELETE", "subdevices/{id}", this::deleteSubdevice)
                .add("POST", "subdevices/{id}/icon", c -> icon(subdevices, c.p("id"), "icon/subdevice/", c))
                .add("POST", "subdevices/{id}/channels", c -> addChild(channels, c, false))
                .add("GET", "subdevices/{id}/channels", c -> childList(channels, c))
                .add("PUT", "subdevices/{id}/channels/{cid}", c -> updateChild(channels, c.p("cid"), c))
                .add("DELETE", "subdevices/{id}/channels/{cid}", c -> deleteChild(channels, c.p("cid"), c))
                .add("POST", "subdevices/{id}/ac_states", this::putAcState)
                .add("GET", "subdevices/{id}/ac_states", this::getAcState)
                .add("POST", "subdevices/{id}/custom_keys", c -> addChild(keys, c, false))
                .add("POST", "subdevices/{id}/custom_keys/batch", c -> addChild(keys, c, true))
                .add("GET", "subdevices/{id}/custom_keys", c -> childList(keys, c))
                .add("PUT", "subdevices/{id}/custom_keys/{kid}", c -> updateChild(keys, c.p("kid"), c))
                .add("DELETE", "subdevices/{id}/custom_keys/{kid}", c -> deleteChild(keys, c.p("kid"), c))
                .add("GET", "irdatas/{irdata_id}", this::getIrData)
                .add("POST", "irdatas", this::addIrData)
                .add("GET", "app/verify_name", this::verifyName);
    }

    static Reply result(int status, String msg, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (body != null) {
            o.add("body", body);
        }
        return Reply.json(200, o);
    }

    private static JsonArray one(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Reply list(Map<String, JsonObject> store, String field, String value) {
        JsonArray a = new JsonArray();
        for (JsonObject o : store.values()) {
            if (field == null || value.equals(str(o, field))) {
                a.add(o.deepCopy());
            }
        }
        return result(200, "ok", a);
    }

    /** Copies the sent fields over the stored ones; the id field keeps its value. */
    private Reply update(Map<String, JsonObject> store, String id, Call c, String idField) {
        JsonObject stored = store.get(id);
        JsonObject sent = c.json();
        if (stored == null) {
            return result(404, "not found: " + id, null);
        }
        if (sent == null) {
            return result(602, "body required", null);
        }
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        stored.addProperty(idField, id);
        return result(200, "updated", null);
    }

    private Reply registerDevice(Call c) {
        JsonObject d = c.json();
        String id = d == null ? null : str(d, "device_id");
        if (id == null || id.isEmpty()) {
            return result(602, "device_id required", null);
        }
        JsonObject old = devices.get(id);
        if (old != null && str(old, "icon") != null && !"null".equals(str(old, "icon"))) {
            d.add("icon", old.get("icon"));
        }
        devices.put(id, d);
        return result(201, "registered", d.deepCopy());
    }

    /** Deleting a device also drops its sub-devices; an unknown device is already gone. */
    private Reply deleteDevice(Call c) {
        String id = c.p("device_id");
        devices.remove(id);
        images.remove("icon/device/" + id + ".png");
        Iterator<JsonObject> it = subdevices.values().iterator();
        while (it.hasNext()) {
            JsonObject s = it.next();
            if (id.equals(str(s, "device_id"))) {
                dropChildren(str(s, "subdevice_id"));
                it.remove();
            }
        }
        return result(200, "deleted", null);
    }

    private Reply icon(Map<String, JsonObject> store, String id, String dir, Call c) {
        JsonObject o = store.get(id);
        byte[] file = c.files.get("file");
        if (o == null) {
            return result(404, "not found: " + id, null);
        }
        if (file == null || file.length == 0) {
            return result(602, "file required", null);
        }
        String path = dir + id + ".png";
        images.put(path, file);
        o.addProperty("icon", AppParameters.IMAGE_CLOUD_URL + path);
        return result(200, "uploaded", null);
    }

    private Reply addSubdevice(Call c) {
        JsonObject s = c.json();
        if (s == null || str(s, "subdevice_name") == null) {
            return result(602, "subdevice_name required", null);
        }
        String id = String.valueOf(nextId.getAndIncrement());
        s.addProperty("subdevice_id", id);
        s.addProperty("device_id", c.p("device_id"));
        subdevices.put(id, s);
        return result(201, "created", one(s.deepCopy()));
    }

    private Reply deleteSubdevice(Call c) {
        String id = c.p("id");
        if (subdevices.remove(id) == null) {
            return result(404, "not found: " + id, null);
        }
        dropChildren(id);
        return result(200, "deleted", null);
    }

    private void dropChildren(String subdeviceId) {
        channels.values().removeIf(o -> subdeviceId.equals(str(o, "subdevice_id")));
        keys.values().removeIf(o -> subdeviceId.equals(str(o, "subdevice_id")));
        acStates.remove(subdeviceId);
        images.remove("icon/subdevice/" + subdeviceId + ".png");
    }

    /** A channel or key (or a batch {"create":[...]} of keys) gets an id and its sub-device. */
    private Reply addChild(Map<String, JsonObject> store, Call c, boolean batch) {
        String sid = c.p("id");
        JsonObject sent = c.json();
        if (!subdevices.containsKey(sid)) {
            return result(404, "not found: " + sid, null);
        }
        if (sent == null) {
            return result(602, "body required", null);
        }
        JsonArray items = batch ? sent.getAsJsonArray("create") : one(sent);
        JsonArray created = new JsonArray();
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject o = e.getAsJsonObject();
            String id = String.valueOf(nextId.getAndIncrement());
            o.addProperty("id", id);
            o.addProperty("subdevice_id", sid);
            store.put(id, o);
            created.add(o.deepCopy());
        }
        if (batch) {
            JsonObject body = new JsonObject();
            body.add("create", created);
            return result(201, "created", body);
        }
        return result(201, "created", created);
    }

    private Reply childList(Map<String, JsonObject> store, Call c) {
        if (!subdevices.containsKey(c.p("id"))) {
            return result(404, "not found: " + c.p("id"), null);
        }
        return list(store, "subdevice_id", c.p("id"));
    }

    private boolean ownedBy(Map<String, JsonObject> store, String id, Call c) {
        JsonObject o = store.get(id);
        return o != null && c.p("id").equals(str(o, "subdevice_id"));
    }

    private Reply updateChild(Map<String, JsonObject> store, String id, Call c) {
        if (!ownedBy(store, id, c)) {
            return result(404, "not found: " + id, null);
        }
        Reply r = update(store, id, c, "id");
        store.get(id).addProperty("subdevice_id", c.p("id"));
        return r;
    }

    private Reply deleteChild(Map<String, JsonObject> store, String id, Call c) {
        if (!ownedBy(store, id, c)) {
            return result(404, "not found: " + id, null);
        }
        store.remove(id);
        return result(200, "deleted", null);
    }

    /** The sub-device keeps one AC state: the last one sent. */
    private Reply putAcState(Call c) {
        String sid = c.p("id");
        JsonObject state = c.json();
        if (!subdevices.containsKey(sid)) {
            return result(404, "not found: " + sid, null);
        }
        if (state == null) {
            return result(602, "body required", null);
        }
        state.addProperty("subdevice_id", sid);
        acStates.put(sid, state);
        return result(201, "saved", null);
    }

    private Reply getAcState(Call c) {
        String sid = c.p("id");
        if (!subdevices.containsKey(sid)) {
            return result(404, "not found: " + sid, null);
        }
        JsonObject state = acStates.get(sid);
        return result(200, "ok", state == null ? new JsonArray() : one(state.deepCopy()));
    }

    private Reply getIrData(Call c) {
        JsonObject d;
        try {
            d = irdatas.get(Integer.parseInt(c.p("irdata_id")));
        } catch (NumberFormatException e) {
            d = null;
        }
        if (d == null) {
            return result(404, "IR data not found: " + c.p("irdata_id"), null);
        }
        return result(200, "ok", d.deepCopy());
    }

    private Reply addIrData(Call c) {
        JsonObject d = c.json();
        int id = d == null || d.get("irdata_id") == null ? 0 : d.get("irdata_id").getAsInt();
        if (id <= 0) {
            return result(602, "irdata_id required", null);
        }
        if (irdatas.containsKey(id)) {
            return result(223, "IR data already exists: " + id, null);
        }
        irdatas.put(id, d);
        return result(201, "created", null);
    }

    /** 601 when one of the user's sub-devices already has the name. */
    private Reply verifyName(Call c) {
        String user = c.query.get("user_id");
        String name = c.query.get("subdevice_name");
        if (name == null || name.trim().isEmpty()) {
            return result(602, "subdevice_name required", null);
        }
        for (JsonObject s : subdevices.values()) {
            if (name.trim().equals(str(s, "subdevice_name")) && (user == null || user.equals(str(s, "userid")))) {
                return result(601, "name already exists: " + name, null);
            }
        }
        return result(200, "ok", null);
    }
}
