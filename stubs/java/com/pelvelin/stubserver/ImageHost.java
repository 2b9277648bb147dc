// Stand-in for the image host (device icons, voice-guide pictures): answers every image path with
// the icon uploaded for it, or else with a generated placeholder PNG (a small solid square).
package com.pelvelin.stubserver;

import com.pelvelin.stubserver.Router.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class ImageHost {

    private static final int SIZE = 48;
    private static final int COLOR = 0x9E9E9E;

    private final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();
    private final byte[] placeholder = solidSquarePng(SIZE, COLOR);

    void put(String path, byte[] png) {
        uploaded.put(path, png);
    }

    void remove(String path) {
        uploaded.remove(path);
    }

    Reply get(String path) {
        byte[] bytes = uploaded.get(path);
        return new Reply(200, "image/png", bytes != null ? bytes : placeholder);
    }

    /** An RGB PNG of size x size pixels, all of one color. */
    static byte[] solidSquarePng(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(idat);
            raw.writeTo(z);
            z.close();

            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, size);
            writeInt(ihdr, size);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
