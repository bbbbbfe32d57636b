// Small working replacement for Walle (not served): reads the channel block from a v2-signed APK.
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The channel is an entry of the APK Signing Block (the block before the ZIP central directory in
 * a v2-signed APK) with ID 0x71777777 whose value is UTF-8 JSON: {"channel": "...", other keys...}.
 * get() returns null when the file cannot be read, is not v2-signed or has no such entry.
 */
public final class ChannelReader {

    static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    public static ChannelInfo get(File apkFile) {
        String json;
        try {
            json = readChannelBlock(apkFile);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String channel = null;
            Map<String, String> extra = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("channel".equals(key)) {
                    channel = object.getString(key);
                } else {
                    extra.put(key, object.getString(key));
                }
            }
            return new ChannelInfo(channel, extra);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String readChannelBlock(File apkFile) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
            long fileSize = apk.length();
            if (fileSize < EOCD_MIN_SIZE) {
                return null;
            }
            // The End of Central Directory record ends the file, after a comment of up to 65535 bytes.
            int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xFFFF);
            ByteBuffer tail = read(apk, fileSize - tailSize, tailSize);
            int eocd = -1;
            for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE
                        && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
            if (centralDirOffset < 32 || centralDirOffset > fileSize) {
                return null;
            }
            // Block layout: size (8), entries, size again (8), magic (16), then the central directory.
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            if (footer.getLong(8) != SIG_BLOCK_MAGIC_LO || footer.getLong(16) != SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockSize > Integer.MAX_VALUE || blockStart < 0) {
                return null;
            }
            ByteBuffer block = read(apk, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // Entries: length (8, counting the ID), ID (4), value.
            int pos = 8;
            int end = block.capacity() - 24;
            while (pos + 12 <= end) {
                long length = block.getLong(pos);
                if (length < 4 || length > end - pos - 8) {
                    return null;
                }
                int id = block.getInt(pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + (int) length;
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
