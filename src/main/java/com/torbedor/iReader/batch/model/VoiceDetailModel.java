package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.core.download.logic.DownloadLogicManager;
import com.torbedor.iReader.core.download.logic.PathProvider;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded chapters of an album or a book read aloud: the chapter files in its folder.
 */
public class VoiceDetailModel extends DownloadDetailModel {

    public VoiceDetailModel(IDownloadDetailListener listener) {
        super(listener);
    }

    /** A downloaded audio chapter. */
    public static class VoiceChapter extends DownloadData {
        final String albumId;
        final int chapterId;
        final int type;

        VoiceChapter(String albumId, int chapterId, int type) {
            this.albumId = albumId;
            this.chapterId = chapterId;
            this.type = type;
        }

        @Override
        public String getBookId() {
            return albumId;
        }

        @Override
        public int getChapterId() {
            return chapterId;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    @Override
    protected Loaded load(String albumId, int type) {
        Loaded loaded = new Loaded();
        PathProvider pp = DownloadLogicManager.getInstance().getPathProvider(type);
        List<Integer> ids = pp.getChapterIds(albumId);
        ArrayList<VoiceChapter> list = new ArrayList<>();
        if (ids != null) {
            for (Integer id : ids) {
                if (FILE.isExist(pp.getFilePath(albumId, id))) {
                    list.add(new VoiceChapter(albumId, id, type));
                }
            }
        }
        loaded.chapters = list;
        loaded.catalogSize = list.size();
        loaded.name = "";
        return loaded;
    }

    @Override
    protected boolean delete(DownloadData data) {
        DownloadLogicManager.getInstance().getDownloadService(data.getType())
                .deleteAudioFiles(data.getBookId(), data.getChapterId());
        PathProvider pp = DownloadLogicManager.getInstance().getPathProvider(data.getType());
        return !FILE.isExist(pp.getFilePath(data.getBookId(), data.getChapterId()));
    }
}
