package com.pelvelin.config.rtkconfig;

import com.pelvelin.config.SmartConfigHandler;
import com.realtek.simpleconfiglib.SCLibrary;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

/**
 * State shared by the floor-lamp setup screens (the home AP picked and its password) and the
 * packets that find and control configured devices over the library.
 */
public class SCCtlOps {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte PACKET_CONTROL = 0x20;
    private static final byte PACKET_CONFIRM = 0x30;

    /** The home AP the phone joined for setup, its BSSID and the password typed for it. */
    public static String ConnectedSSID;
    public static String ConnectedBSSID;
    public static String ConnectedPasswd;
    /** The password saved for the picked AP. */
    public static String StoredPasswd;
    public static boolean isHiddenSSID = false;
    public static boolean addNewNetwork = false;
    /** An open network gets no password in the profile. */
    public static boolean IsOpenNetwork = false;

    /** Forgets the devices found by earlier discover packets. */
    public static void rtk_sc_control_reset() {
        SmartConfigHandler.getInstance().getSCLib().rtk_sc_clear_discovered_devices();
    }

    /** Asks every configured device to answer with its MAC, IP and name. */
    public static byte[] rtk_sc_gen_discover_packet(String defaultPin) {
        return packet(SCLibrary.PACKET_DISCOVER, null, defaultPin);
    }

    /** A command for one device, allowed by its PIN; newName is only sent with a rename. */
    public static byte[] rtk_sc_gen_control_packet(int cmd, String defaultPin, String pin, String newName) {
        return packet(PACKET_CONTROL, cmd, defaultPin, pin, newName);
    }

    /** Confirms a control step to a device (state as the library's messages give it). */
    public static byte[] rtk_sc_gen_control_confirm_packet(int state, String defaultPin, String pin) {
        return packet(PACKET_CONFIRM, state, defaultPin, pin);
    }

    /** Adds one map per device that answered: "MAC", "IP", "Name". */
    public static void rtk_sc_get_discovered_dev_info(List<HashMap<String, Object>> list) {
        list.addAll(SmartConfigHandler.getInstance().getSCLib().rtk_sc_get_discovered_devices());
    }

    public static int rtk_sc_get_discovered_dev_num() {
        return SmartConfigHandler.getInstance().getSCLib().rtk_sc_get_discovered_devices().size();
    }

    /** Type byte, optional argument byte, then the fields as UTF-8 text, each ended by a 0 byte. */
    private static byte[] packet(byte type, Integer arg, String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        if (arg != null) {
            out.write(arg);
        }
        for (String field : fields) {
            if (field != null) {
                byte[] bytes = field.getBytes(UTF8);
                out.write(bytes, 0, bytes.length);
            }
            out.write(0);
        }
        return out.toByteArray();
    }
}
