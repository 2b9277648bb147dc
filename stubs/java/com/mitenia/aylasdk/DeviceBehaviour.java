// Stands in for the devices behind the device cloud: what a device does by itself after the app sets
// one of its properties.
package com.mitenia.aylasdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

final class DeviceBehaviour {
    static final String IR_HUB_MODEL = "hh-irhub";
    /** Time the user takes to press a remote's key at the hub while it learns. */
    static final long LEARN_DELAY_MS = 1500;

    private DeviceBehaviour() {
    }

    static void afterDatapoint(final AylaDevice device, AylaProperty property) {
        // IR hub: with study=1 it listens for a remote's key, then reports the pulse it received
        // in ifracmd_from_dev (hex of gzip of the pulse text) and leaves learning mode.
        if (IR_HUB_MODEL.equals(device.getOemModel()) && "study".equals(property.getName())
                && Integer.valueOf(1).equals(property.getValue())) {
            CloudStore.later(new Runnable() {
                @Override
                public void run() {
                    AylaProperty study = device.getProperty("study");
                    AylaProperty from = device.getProperty("ifracmd_from_dev");
                    if (study == null || from == null || !Integer.valueOf(1).equals(study.getValue())) {
                        return; // learning was cancelled
                    }
                    device.learnCount++;
                    from.set(gzipHex(learnedPulse(device.learnCount)));
                    study.set(0);
                }
            }, LEARN_DELAY_MS);
        }
    }

    /** Timings (microseconds, 38 kHz carrier) of an NEC-style key: leader, 32 bits, stop. */
    static String learnedPulse(int keyCode) {
        int code = keyCode & 0xff;
        int frame = (code << 16) | ((~code & 0xff) << 24) | 0x00ff;
        StringBuilder sb = new StringBuilder("38000,9000,4500");
        for (int bit = 0; bit < 32; bit++) {
            sb.append(",560,").append(((frame >>> bit) & 1) == 1 ? 1690 : 560);
        }
        sb.append(",560");
        return sb.toString();
    }

    static String gzipHex(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(text.getBytes(StandardCharsets.UTF_8));
            gz.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : out.toByteArray()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
