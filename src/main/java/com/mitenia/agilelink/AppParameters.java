package com.mitenia.agilelink;

import com.sunvalley.sunhome.R;

/**
 * App-wide parameters. Every server address is built from two settings, the system properties
 * "sunhome.server.host" (default 127.0.0.1) and "sunhome.server.port" (default 18080), so the REST
 * backend, the automation server and the image host are all reached on that one machine.
 */
public class AppParameters {

    public static final String SERVER_HOST = System.getProperty("sunhome.server.host", "127.0.0.1");
    public static final int SERVER_PORT = Integer.getInteger("sunhome.server.port", 18080);
    private static final String SERVER_URL = "http://" + SERVER_HOST + ":" + SERVER_PORT + "/";

    /**
     * Base of the HH backend (HHApiService paths are relative to it).
     */
    public static final String HH_BASE_URL = SERVER_URL + "api/";

    /**
     * Base of the automation server (JPAutomationManager appends "automations/...", "types/...").
     */
    public static final String AUTOMATION_URL = SERVER_URL + "automation/";

    /**
     * Base of the image host (device icons under "icon/device/", voice guide pages under "guide/").
     */
    public static final String IMAGE_CLOUD_URL = SERVER_URL + "images/";

    /**
     * Offer the second smart plug in the add-device grid even when the vendor does not list it.
     */
    public static final boolean isShowSO2 = false;

    /**
     * SSID prefixes of the devices' own access points during Wi-Fi setup ("iFut-XXXXXXXX").
     */
    public static final String[] supportVendorWIFI = {"iFut"};

    /**
     * Voice guide pages: bundled images shown until the downloaded ones are saved. The page count
     * follows these arrays, and each downloaded file keeps its name (alexa1.png ...).
     */
    public static final int[] mAlexaVoiceWizardImages = {
            R.drawable.hh_icon_alexa, R.drawable.hh_icon_alexa, R.drawable.hh_icon_alexa,
            R.drawable.hh_icon_alexa, R.drawable.hh_icon_alexa};
    public static final int[] mGoogleVoiceWizardImages = {
            R.drawable.hh_vgooole1, R.drawable.hh_vgooole2, R.drawable.hh_vgooole3,
            R.drawable.hh_vgooole4, R.drawable.hh_vgooole5};

    public static final String[] mAlexaVoiceWizardURLs = guideURLs("guide/alexa/", "alexa");
    public static final String[] mAlexaVoiceWizardURLs_JA = guideURLs("guide/alexa/ja/", "alexa");
    public static final String[] mGoogleVoiceWizardURLs = guideURLs("guide/google/", "google");
    public static final String[] mGoogleVoiceWizardURLs_JA = guideURLs("guide/google/ja/", "google");

    private static String[] guideURLs(String dir, String name) {
        String[] urls = new String[5];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = IMAGE_CLOUD_URL + dir + name + (i + 1) + ".png";
        }
        return urls;
    }
}
