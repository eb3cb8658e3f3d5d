package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

/**
 * Local storage for downloaded album audio: per-chapter token and URL assets, audio presence
 * checks, album info refresh and deletion. Ids arrive as int or String depending on the method.
 */
public interface AlbumDownloadService {
    /**
     * 迁移旧版下载数据
     */
    @Deprecated
    void migrateLegacyData();

    /**
     * 获取本地保存的音频资源信息
     * @param albumId 资源id
     * @param audioId 音频id
     */
    AlbumAssetBean getAlbumAsset(int albumId, int audioId);

    /**
     * 判断音频是否存在
     */
    boolean hasAudioFile(int albumId, int audioId) throws Exception;

    /**
     * 更新专辑信息的时间戳
     */
    void refreshAlbumInfo(String albumIdStr, BatchDownloaderManager.RefreshListener waiter);

    /**
     * 保存音频资源信息
     * @param bean 实体
     */
    void saveAlbumAsset(AlbumAssetBean bean);

    /**
     * 删除专辑
     * @param albumIdStr 资源ID
     */
    void deleteAlbum(String albumIdStr);

    /**
     * 删除章节音频
     * @param albumIdStr 资源id
     * @param audioId 音频id
     */
    void deleteAudioFiles(String albumIdStr, int audioId);

    /**
     * 过滤已下载的章节
     * @param albumId 资源id
     * @param chapterIds 章节列表
     */
    List<Integer> filterExistingChapters(int albumId, List<Integer> chapterIds);
}
