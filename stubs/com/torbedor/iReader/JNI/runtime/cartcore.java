// Stand-in for the native comic decoder: reads this stand-in's own chapter container (layout below), not the product's native format.
package com.torbedor.iReader.JNI.runtime;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedInputStream;

/**
 * 漫画章节文件（替身格式，大端）：
 * <pre>
 *   4 字节  魔数 'Z' 'Y' 'C' 'T'
 *   int32   版本，1
 *   int32   头长度 n
 *   n 字节  章节头 JSON（UTF-8）：bookID, bookName, chapID, chapName, readType, openType,
 *           pageList[{index, type, url, width, height, size}]，index 为图片在文件里的序号（从 1 起）
 *   int32   图片数 m
 *   m 个    { int32 长度 L; L 字节图片（PNG/JPEG） }
 * </pre>
 * 魔数、版本或长度不对的文件一律不认（返回 null），调用方按解析失败处理。
 */
public class cartcore {

    private static final byte[] MAGIC = {'Z', 'Y', 'C', 'T'};
    private static final int VERSION = 1;
    /** 头与单张图片的长度上限，超出视为损坏 */
    private static final int MAX_HEADER = 1 << 20;
    private static final int MAX_IMAGE = 64 << 20;

    /**
     * 解出章节头（JSON）；文件头校验不过时返回 null
     */
    public static String decodeHeader(String path) {
        DataInputStream in = null;
        try {
            in = open(path);
            byte[] header = readHeader(in);
            return header == null ? null : new String(header, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 取第 index 张图片（从 1 起）的原始字节；校验不过或序号越界时返回 null
     */
    public static byte[] decodePage(String path, int index) {
        DataInputStream in = null;
        try {
            in = open(path);
            if (readHeader(in) == null) {
                return null;
            }
            int count = in.readInt();
            if (index < 1 || index > count) {
                return null;
            }
            for (int i = 1; i <= count; i++) {
                int len = in.readInt();
                if (len < 0 || len > MAX_IMAGE) {
                    return null;
                }
                if (i == index) {
                    byte[] data = new byte[len];
                    in.readFully(data);
                    return data;
                }
                skipFully(in, len);
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static DataInputStream open(String path) throws IOException {
        InputStream raw = new BufferedInputStream(new FileInputStream(path));
        return new DataInputStream(raw);
    }

    /** 校验魔数与版本并读出头；不符时返回 null */
    private static byte[] readHeader(DataInputStream in) throws IOException {
        byte[] magic = new byte[MAGIC.length];
        in.readFully(magic);
        for (int i = 0; i < MAGIC.length; i++) {
            if (magic[i] != MAGIC[i]) {
                return null;
            }
        }
        if (in.readInt() != VERSION) {
            return null;
        }
        int len = in.readInt();
        if (len <= 0 || len > MAX_HEADER) {
            return null;
        }
        byte[] header = new byte[len];
        in.readFully(header);
        return header;
    }

    private static void skipFully(DataInputStream in, int len) throws IOException {
        int left = len;
        while (left > 0) {
            int skipped = in.skipBytes(left);
            if (skipped <= 0) {
                throw new EOFException();
            }
            left -= skipped;
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
