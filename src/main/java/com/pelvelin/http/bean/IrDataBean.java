/*
 * Carries one set of infrared code data: an irdata_id, a list of Key entries, and the values fre,
 * type, extra, extJSON and format. Each Key pairs an fid, fkey, format and fname with its pulse
 * string. All fields are fixed at construction and read back only through getters.
 */
package com.pelvelin.http.bean;

import android.text.TextUtils;

import java.util.List;

public class IrDataBean {
    /**
     * One entry of the key list. Its own format field is kept apart from the outer bean's format.
     */
    public static class Key {
        private int fid;
        private String fkey;
        private int format;
        private String fname;
        private String pulse;

        public Key(int fid, String fkey, int format, String fname, String pulse) {
            this.fid = fid;
            this.fkey = fkey;
            this.format = format;
            this.fname = fname;
            this.pulse = pulse;
        }

        public int getFid() {
            return fid;
        }

        public String getFkey() {
            return fkey;
        }

        public int getFormat() {
            return format;
        }

        public String getFname() {
            return fname;
        }

        public String getPulse() {
            return pulse;
        }
    }


    private int irdata_id;
    private List<Key> keys;
    private int fre;
    private int type;
    private String extra;
    private String extJSON;

    private int format;

    public IrDataBean(int irdata_id, List<Key> keys, int fre, int type, String extra, String extJSON, int format) {
        this.irdata_id = irdata_id;
        this.keys = keys;
        this.fre = fre;
        this.type = type;
        // TextUtils.isEmpty is true both for null and for an empty string, so in either case extra
        // and extJSON stay null; their getters never return an empty string.
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
        if (!TextUtils.isEmpty(extJSON)) {

            this.extJSON = extJSON;
        }
        this.format = format;
    }

    public int getIrdata_id() {
        return irdata_id;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getFre() {
        return fre;
    }

    public int getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtJSON() {
        return extJSON;
    }

    public int getFormat() {
        return format;
    }
}
