package com.dj.cihuai.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Access to a CHM (ITSF) book. This build reads the archive header only: the pages of a CHM book
 * are stored LZX-compressed, which it has no decoder for, so a CHM book does not open
 * (isOpened stays false and parseIndex fails) and the reader reports that it can't be read.
 */
public class ChmParser {

    private static final String LOCAL_PREFIX = "chm://";

    private String file;
    private boolean opened;
    private boolean validArchive;
    private String charset = "GBK";
    private final Map<String, ChapterNode> nodes = new HashMap<>();
    private ArrayList<ChapterItem> chapters = new ArrayList<>();

    /** Opens the archive; only its header is checked. */
    public void open(String file, String cacheDir) {
        this.file = file;
        opened = false;
        validArchive = false;
        if (file == null || !new File(file).isFile()) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] sig = new byte[4];
            raf.readFully(sig);
            validArchive = sig[0] == 'I' && sig[1] == 'T' && sig[2] == 'S' && sig[3] == 'F';
        } catch (IOException e) {
            validArchive = false;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /** Builds the page index; false when the pages can't be read (always, in this build). */
    public boolean parseIndex(boolean force) {
        return opened;
    }

    public String getCharset() {
        return charset;
    }

    /** Whether the archive has a table of contents (.hhc) that could be read. */
    public boolean hasIndex() {
        return opened && validArchive;
    }

    /** Extracts the table of contents to indexName; false when it can't. */
    public boolean loadIndex(String indexName) {
        return false;
    }

    public void setChapters(ArrayList<ChapterItem> chapters) {
        this.chapters = chapters == null ? new ArrayList<ChapterItem>() : chapters;
    }

    /** Path of the first page, "" when none is known. */
    public String getStartPath() {
        return "";
    }

    public String getPrefix() {
        return LOCAL_PREFIX;
    }

    public int getPrefixLength() {
        return LOCAL_PREFIX.length();
    }

    public String toLocalUrl(String relPath) {
        return LOCAL_PREFIX + (relPath == null ? "" : relPath);
    }

    public ChapterNode findNode(String path) {
        return path == null ? null : nodes.get(path);
    }

    /** Writes a page's bytes; there are no readable pages in this build. */
    public void writeChapter(OutputStream stream, ChapterNode node) throws IOException {
        throw new IOException("CHM page can't be read: " + (node == null ? null : node.path));
    }

    public void close() {
        nodes.clear();
        opened = false;
    }
}
