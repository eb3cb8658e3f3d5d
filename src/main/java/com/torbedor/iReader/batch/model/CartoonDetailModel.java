package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Downloaded chapters of a comic: the chapters of its chapter list file (PATH.getPaintListPath)
 * that are on disk.
 */
public class CartoonDetailModel extends DownloadDetailModel {

    public CartoonDetailModel(IDownloadDetailListener listener) {
        super(listener);
    }

    @Override
    protected Loaded load(String cartoonId, int type) throws Exception {
        Loaded loaded = new Loaded();
        String text = CartoonBookUtils.readFileToString(PATH.getPaintListPath(cartoonId));
        if (text.length() == 0) {
            return loaded;
        }
        JSONObject json = new JSONObject(text);
        JSONObject attr = json.optJSONObject(CartoonBookUtils.ATTR_KEY);
        loaded.name = attr == null ? "" : attr.optString(CartoonBookUtils.DISPLAY_NAME_KEY);
        JSONArray chapters = json.optJSONArray(CartoonBookUtils.CHAPTERS_KEY);
        int count = chapters == null ? 0 : chapters.length();
        loaded.catalogSize = count;
        ArrayList<CartoonPaint> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject chapter = chapters.getJSONObject(i);
            CartoonPaint paint = new CartoonPaint(cartoonId, chapter.getInt(CartoonBookUtils.ID_KEY),
                    chapter.optString(CartoonBookUtils.CHAPTER_NAME_KEY), chapter.optInt(CartoonBookUtils.SIZE_KEY));
            if (paint.isDownloaded()) {
                list.add(paint);
            }
        }
        loaded.chapters = list;
        return loaded;
    }

    @Override
    protected boolean delete(DownloadData data) {
        String dir = PATH.getPaintPath(data.getBookId(), String.valueOf(data.getChapterId()));
        FILE.deleteDirectorySafe(dir);
        return !FILE.isDirExist(dir);
    }
}
