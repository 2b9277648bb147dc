// Stands in for the IR code database server: answers brand, remote and IR-code queries from the
// data file /ir.json on the class path, and turns the file's short codes into pulse strings.
package com.hzy.tvmao;

import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class IrCodeStore {
    private static IrCodeStore instance;

    private final JSONArray brands;
    private final JSONArray remotes;
    private final JSONArray areas;

    private IrCodeStore(JSONObject root) {
        brands = root.optJSONArray("brands") != null ? root.optJSONArray("brands") : new JSONArray();
        remotes = root.optJSONArray("remotes") != null ? root.optJSONArray("remotes") : new JSONArray();
        areas = root.optJSONArray("areas") != null ? root.optJSONArray("areas") : new JSONArray();
    }

    /** Loads /ir.json once; null if the file is missing or broken. */
    static synchronized IrCodeStore get() {
        if (instance == null) {
            try (InputStream in = IrCodeStore.class.getResourceAsStream("/ir.json")) {
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                instance = new IrCodeStore(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                return null;
            }
        }
        return instance;
    }

    /** The brands of this type sold in this country, hot ones first. */
    BrandList brandList(int type, String country) {
        BrandList hot = new BrandList();
        BrandList other = new BrandList();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.optJSONObject(i);
            if (b.optInt("type") != type || !soldIn(b, country)) {
                continue;
            }
            BrandList.Brand brand = new BrandList.Brand();
            brand.brandId = b.optInt("brandId");
            brand.ename = b.optString("ename");
            brand.cname = b.optString("cname", brand.ename);
            (b.optBoolean("hot") ? hot : other).brandList.add(brand);
        }
        hot.hotCount = hot.brandList.size();
        hot.brandList.addAll(other.brandList);
        return hot;
    }

    /** The remotes of a brand; empty when the brand isn't of this type or isn't sold in the country. */
    RemoteList remoteIds(int type, int brandId, String country) {
        RemoteList list = new RemoteList();
        JSONObject brand = null;
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.optJSONObject(i);
            if (b.optInt("brandId") == brandId && b.optInt("type") == type) {
                brand = b;
            }
        }
        if (brand == null || !soldIn(brand, country)) {
            return list;
        }
        for (int i = 0; i < remotes.length(); i++) {
            JSONObject r = remotes.optJSONObject(i);
            if (r.optInt("brandId") == brandId && r.optInt("type") == type) {
                list.rids.add(r.optInt("rid"));
            }
        }
        return list;
    }

    private static boolean soldIn(JSONObject brand, String country) {
        JSONArray countries = brand.optJSONArray("countries");
        if (countries == null) {
            return true;
        }
        for (int i = 0; i < countries.length(); i++) {
            if (countries.optString(i).equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /** The code set of a remote, or null when the id is unknown or of another device type. */
    IrData irData(int rid, int type) {
        for (int i = 0; i < remotes.length(); i++) {
            JSONObject r = remotes.optJSONObject(i);
            if (r.optInt("rid") == rid && r.optInt("type") == type) {
                return toIrData(r);
            }
        }
        return null;
    }

    private static IrData toIrData(JSONObject r) {
        IrData data = new IrData();
        data.rid = r.optInt("rid");
        data.type = r.optInt("type");
        data.fre = r.optInt("fre", 38000);
        byte[] code = hex(r.optString("code"));
        JSONArray modes = r.optJSONArray("modes");
        if (modes != null) {
            // An AC: one key per state of every mode, and a power-off key.
            data.extJSON = modes.toString();
            data.keys.add(key(0, "power_off", pulse(data.fre, concat(code, 0x00, 0, 0))));
            for (int i = 0; i < modes.length(); i++) {
                JSONObject m = modes.optJSONObject(i);
                int mode = m.optInt("mode");
                JSONObject ext = new JSONObject();
                try {
                    if (m.has("temp")) {
                        ext.put("temp", m.getJSONArray("temp"));
                    }
                    if (m.has("speeds")) {
                        ext.put("speeds", m.getJSONArray("speeds"));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                data.exts.put(mode, ext.toString());
                JSONArray temp = m.optJSONArray("temp");
                JSONArray speeds = m.optJSONArray("speeds");
                int low = temp != null ? temp.optInt(0) : 0;
                int high = temp != null ? temp.optInt(1) : 0;
                int speedCount = speeds != null ? speeds.length() : 0;
                for (int t = low; t <= high; t++) {
                    for (int s = 0; s < Math.max(1, speedCount); s++) {
                        String name = "M" + mode;
                        if (temp != null) {
                            name += "_T" + t;
                        }
                        int speed = speedCount > 0 ? speeds.optInt(s) : 0;
                        if (speedCount > 0) {
                            name += "_S" + speed;
                        }
                        data.keys.add(key(0, name, pulse(data.fre, concat(code, 0x10 | mode, t, speed))));
                    }
                }
            }
        } else {
            JSONArray keys = r.optJSONArray("keys");
            for (int i = 0; keys != null && i < keys.length(); i++) {
                JSONObject k = keys.optJSONObject(i);
                int cmd = Integer.parseInt(k.optString("cmd"), 16);
                IrData.IrKey key = key(k.optInt("fid"), k.optString("fkey"),
                        pulse(data.fre, concat(code, cmd, ~cmd & 0xFF)));
                key.fname = k.optString("fname", key.fkey);
                data.keys.add(key);
            }
        }
        return data;
    }

    private static IrData.IrKey key(int fid, String fkey, String pulse) {
        IrData.IrKey key = new IrData.IrKey();
        key.fid = fid;
        key.fkey = fkey;
        key.fname = fkey;
        key.format = 0;
        key.pulse = pulse;
        return key;
    }

    /** The remote's address bytes followed by the given bytes; with three or more, a checksum too. */
    private static byte[] concat(byte[] code, int... more) {
        int length = code.length + more.length + (more.length > 2 ? 1 : 0);
        byte[] bytes = new byte[length];
        System.arraycopy(code, 0, bytes, 0, code.length);
        int sum = 0;
        for (int i = 0; i < more.length; i++) {
            bytes[code.length + i] = (byte) more[i];
            sum += more[i];
        }
        if (more.length > 2) {
            bytes[length - 1] = (byte) sum;
        }
        return bytes;
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Pulse-distance coding: "frequency,9000,4500" as leader, then per bit (lowest first) a 560 us
     * mark and a 560 us (0) or 1690 us (1) space, then a closing 560 us mark.
     */
    static String pulse(int fre, byte[] bytes) {
        StringBuilder sb = new StringBuilder().append(fre).append(",9000,4500");
        for (byte b : bytes) {
            for (int bit = 0; bit < 8; bit++) {
                sb.append(",560,").append(((b >> bit) & 1) == 1 ? 1690 : 560);
            }
        }
        return sb.append(",560").toString();
    }

    /** The area id for a province/city/area triple (names compared without case), or 0. */
    int areaId(String province, String city, String area) {
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.optJSONObject(i);
            if (a.optString("province").equalsIgnoreCase(province)
                    && a.optString("city").equalsIgnoreCase(city)
                    && a.optString("area").equalsIgnoreCase(area)) {
                return a.optInt("areaId");
            }
        }
        return 0;
    }

    /** The operators of an area; null when the area is unknown. */
    SpList operators(int areaId) {
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.optJSONObject(i);
            if (a.optInt("areaId") != areaId) {
                continue;
            }
            SpList list = new SpList();
            JSONArray ops = a.optJSONArray("operators");
            for (int j = 0; ops != null && j < ops.length(); j++) {
                SpList.Sp sp = new SpList.Sp();
                sp.spId = ops.optJSONObject(j).optInt("spId");
                sp.spName = ops.optJSONObject(j).optString("spName");
                list.spList.add(sp);
            }
            return list;
        }
        return null;
    }

    /** The set-top boxes of an operator; null when the operator is unknown. */
    StbList stbs(int spId) {
        for (int i = 0; i < areas.length(); i++) {
            JSONArray ops = areas.optJSONObject(i).optJSONArray("operators");
            for (int j = 0; ops != null && j < ops.length(); j++) {
                JSONObject op = ops.optJSONObject(j);
                if (op.optInt("spId") != spId) {
                    continue;
                }
                StbList list = new StbList();
                JSONArray boxes = op.optJSONArray("stbs");
                for (int k = 0; boxes != null && k < boxes.length(); k++) {
                    StbList.Stb stb = new StbList.Stb();
                    stb.bname = boxes.optJSONObject(k).optString("bname");
                    JSONArray rids = boxes.optJSONObject(k).optJSONArray("rids");
                    for (int m = 0; rids != null && m < rids.length(); m++) {
                        StbList.Remote remote = new StbList.Remote();
                        remote.rid = rids.optInt(m);
                        stb.remotes.add(remote);
                    }
                    list.stbList.add(stb);
                }
                return list;
            }
        }
        return null;
    }
}
