package com.pelvelin.config.rtkconfig;

import android.content.Context;

import com.mitenia.agilelink.AgileLinkApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small record files of floor-lamp setup in the app's private storage. Records are "key,value;"
 * like the files HHConfigNewDeviceFragment keeps itself.
 */
public class FileOps {
    /** Written by HHConfigNewDeviceFragment: "ssid,password;" per home AP joined. */
    private static final String SSID_PASSWD_FILE = "preAPInfoFile";
    /** "phone MAC,PIN;": the PIN the last configured devices were given from this phone. */
    private static final String CFG_PIN_FILE = "cfgPinFile";

    private String key = "";

    /** The phone's Wi-Fi MAC; the PIN record is kept under it. */
    public void SetKey(String key) {
        this.key = key != null ? key : "";
    }

    /**
     * Looks up the saved password of ssid, stores it in SCCtlOps.StoredPasswd and returns it; ""
     * when none is saved.
     */
    public String ParseSsidPasswdFile(String ssid) {
        String passwd = find(read(SSID_PASSWD_FILE), ssid);
        SCCtlOps.StoredPasswd = passwd != null ? passwd : "";
        return SCCtlOps.StoredPasswd;
    }

    /** Saves the PIN under the current key, replacing an older one. */
    public void UpdateCfgPinFile(String pin) {
        StringBuilder records = new StringBuilder();
        for (String record : read(CFG_PIN_FILE).split(";")) {
            if (record.length() > 0 && !record.split(",")[0].equals(key)) {
                records.append(record).append(';');
            }
        }
        records.append(key).append(',').append(pin).append(';');
        write(CFG_PIN_FILE, records.toString());
    }

    private static String find(String records, String key) {
        for (String record : records.split(";")) {
            String[] fields = record.split(",", 2);
            if (fields.length == 2 && fields[0].equals(key)) {
                return fields[1];
            }
        }
        return null;
    }

    private static String read(String file) {
        Context context = AgileLinkApplication.getAppContext();
        try (FileInputStream in = context.openFileInput(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static void write(String file, String content) {
        Context context = AgileLinkApplication.getAppContext();
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
