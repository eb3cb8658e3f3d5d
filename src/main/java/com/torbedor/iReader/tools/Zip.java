package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩/解压
 */
public class Zip {

    public static byte[] gZip(String data) {
        if (data == null) {
            return null;
        }
        try {
            return gZip(data.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] gZip(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
            gzip.close();
            return bos.toByteArray();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static byte[] unGZip(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gzip.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            gzip.close();
            return bos.toByteArray();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * 解压 zip 到 destDir
     * @param overwrite 为 false 时已存在的文件不覆盖
     */
    public void unzip(String zipPath, String destDir, boolean overwrite) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        String destCanonical = dest.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
