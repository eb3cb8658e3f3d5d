/*
 * Collects a cartoon's metadata and its chapters in the order they are added, and presents the
 * whole book to the batch download code as one DownloadData item.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.batch.model.DownloadData;

import java.util.ArrayList;

/**
 * 一本漫画的章节列表（paints.list）：书名、作者、总话数、状态，以及每一话
 */
public class ParserPaints extends DownloadData {
    public int mVersion;
    public String mCartoonId;
    public String mCartoonAuthor;
    public String mCartoonName;
    public int mCartoonTotalPaint;
    public String mCartoonStatus;
    public long timeStamp;
    /** 已下载的话数（下载管理页用） */
    public int count;
    /** 已下载占用的空间（字节） */
    public long storageSpace;

    /**
     * getPaints hands out this same list rather than a copy, so a caller that changes it changes
     * the book's chapter list.
     */
    private final ArrayList<CartoonPaint> paints = new ArrayList<>();

    public void add(CartoonPaint paint) {
        paints.add(paint);
    }

    public int getSize() {
        return paints.size();
    }

    public CartoonPaint get(int index) {
        // Any index outside the list, negatives included, gives null instead of an exception; for
        // example get(3) on a two-chapter list returns null.
        return index >= 0 && index < paints.size() ? paints.get(index) : null;
    }

    public ArrayList<CartoonPaint> getPaints() {
        return paints;
    }

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public int getChapterId() {
        // The whole-book item has no single chapter, so it reports 0.
        return 0;
    }

    @Override
    public int getType() {
        return 28;
    }

    @Override
    public String getTitle() {
        return mCartoonName;
    }
}
