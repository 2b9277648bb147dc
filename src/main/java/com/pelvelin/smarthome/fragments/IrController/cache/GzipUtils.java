/*
 * Converts between strings and gzip-compressed bytes in a given charset, and between bytes and
 * lowercase hex text. compress and the two uncompress methods return null for null or empty input.
 * They print any IOException instead of throwing it.
 */
package com.pelvelin.smarthome.fragments.IrController.cache;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static final String GZIP_ENCODE_ISO_8859_1 = "ISO-8859-1";
    public static final String GZIP_ENCODE_UTF_8 = "UTF-8";

    public static byte[] compress(String str, String encoding) {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(encoding));
            // close finishes the gzip stream and writes its trailer, so out holds a complete
            // stream only after this call.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After an IOException, whatever bytes reached out before the failure are returned, not
        // null.
        return out.toByteArray();
    }

    /**
     * 解压缩
     */
    public static byte[] uncompress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream gunzip = null;
        try {
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at the end of the data; until then each call appends up to 256
            // decoded bytes.
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a read failure the bytes decoded so far are still returned.
            e.printStackTrace();
        } finally {
            closeQuietly(gunzip);
        }
        return out.toByteArray();
    }

    /**
     * 解压缩
     */
    public static String uncompressToString(byte[] bytes, String encoding) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream gunzip = null;
        try {
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(encoding);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(gunzip);
        }
        // Reached only after an IOException, so a failure here yields null instead of the partial
        // output that uncompress returns.
        return null;
    }

    private static void closeQuietly(GZIPInputStream gunzip) {
        if (gunzip == null) {
            return;
        }
        try {
            gunzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 二进制转十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so -1 becomes 255 and prints as ff;
            // every byte gives exactly two lowercase digits.
            sb.append(String.format("%02x", new Integer(b & 0xff)));
        }
        return sb.toString();
    }

    /**
     * hex字符串转byte
     */
    public static byte[] hexToBytes(String str) {
        if (TextUtils.isEmpty(str)) {
            return new byte[0];
        }
        // An odd-length string drops its last character: "abc" gives one byte from "ab". Each pair
        // is parsed in base 16 and cast, so "ff" becomes 255 and then byte -1; a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }
}
