package com.pelvelin;

import com.mitenia.agilelink.AgileLinkApplication;

import java.io.File;

/**
 * Vendor settings of this build: the device types it sells, how a device's OEM model maps to a
 * type, and the local folders where the app keeps device icons, camera shots, voice-guide images
 * and logs.
 */
public class OEMInfo {

    public enum HHDeviceType {
        Plug, Plug2, PlugMini, Socket, Socket2, WallSwitch,
        Lamp, FloorLamp, FloorLampEU, FloorLamp2,
        Humidifier, Humidifier023, IrController, None
    }

    // The vendor this build is made for
    public static final String mVendorName = "sunhomeUS";

    // OEM model of a device -> device type
    private static final String[][] OEM_MODELS = {
            {"hh-plug", "Plug"}, {"hh-plug2", "Plug2"}, {"hh-plugmini", "PlugMini"},
            {"hh-socket", "Socket"}, {"hh-socket2", "Socket2"}, {"hh-wallswitch", "WallSwitch"},
            {"hh-lamp", "Lamp"}, {"hh-floorlamp", "FloorLamp"}, {"hh-floorlampeu", "FloorLampEU"},
            {"hh-floorlamp2", "FloorLamp2"}, {"hh-humidifier", "Humidifier"},
            {"hh-humidifier023", "Humidifier023"}, {"hh-irhub", "IrController"}
    };

    // Types this vendor offers in the add-device grid
    private static final HHDeviceType[] VENDOR_TYPES = {
            HHDeviceType.Plug, HHDeviceType.Plug2, HHDeviceType.PlugMini, HHDeviceType.Socket,
            HHDeviceType.IrController, HHDeviceType.Socket2, HHDeviceType.FloorLamp,
            HHDeviceType.FloorLamp2, HHDeviceType.FloorLampEU, HHDeviceType.Humidifier,
            HHDeviceType.Humidifier023
    };

    /** The device type of an OEM model; an unknown or missing model gives None, never null. */
    public static HHDeviceType deviceTypeFromOEMMode(String oemModel) {
        if (oemModel != null) {
            for (String[] m : OEM_MODELS) {
                if (m[0].equalsIgnoreCase(oemModel.trim())) {
                    return HHDeviceType.valueOf(m[1]);
                }
            }
        }
        return HHDeviceType.None;
    }

    public static boolean vendorSupportDeviceType(HHDeviceType type) {
        for (HHDeviceType t : VENDOR_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** True if a newly found device of this OEM model may be registered by this app. */
    public static boolean fiterSupportDevice(String oemModel) {
        HHDeviceType type = deviceTypeFromOEMMode(oemModel);
        return type != HHDeviceType.None;
    }

    // Folders under the app's files dir; each path ends with a separator

    public static String getDeviceImagePath() {
        return folder("deviceimage");
    }

    public static String getAPPCameraPath() {
        return folder("camera");
    }

    public static String getVoiceGuideAlexaImagePath() {
        return folder("voiceguide" + File.separator + "alexa");
    }

    public static String getVoiceGuideGoogleImagePath() {
        return folder("voiceguide" + File.separator + "google");
    }

    public static String getLogPath() {
        return folder("log");
    }

    private static String folder(String name) {
        File dir = new File(AgileLinkApplication.getAppContext().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }
}
