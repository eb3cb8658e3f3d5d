/*
 * Presenter for a download-detail screen that lists the downloaded chapters of one resource,
 * either cartoon or voice. onCreate reads the resource id, title and type from the fragment
 * arguments and builds the matching model. onActivityCreated, deletions and download results each
 * ask that model to reload the chapter list. The model answers through the shared listener, which
 * pushes results into the view. onCreate must therefore run before any method that touches the
 * model, and onDestroy recycles it.
 */
package com.torbedor.iReader.batch.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.cihuai.helper.DialogVisibilityHelper;
import com.torbedor.iReader.batch.model.CartoonDetailModel;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadDetailModel;
import com.torbedor.iReader.batch.model.VoiceDetailModel;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonTaskManager;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

public class DownloadDetailPresenter extends FragmentPresenter<DownloadDetailFragment> {

    public static final String TAG = DownloadDetailPresenter.class.getSimpleName();

    private DownloadDetailModel model;
    private String resourceId, title;
    private int type;
    private boolean selectMode;
    /**
     * Each callback returns early when the view is detached, so a model result that arrives after
     * the fragment is gone is dropped. A successful delete reloads the list and hides the delete
     * loading. A failed delete only hides the loading.
     */
    private DownloadDetailModel.IDownloadDetailListener<CartoonPaint> listener =
            new DownloadDetailModel.IDownloadDetailListener<CartoonPaint>() {

                @Override
                public void deleteFailed() {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().showDeleteLoading(false);
                }

                @Override
                public void deleteSuccessful() {
                    if (!isViewAttached()) {
                        return;
                    }
                    model.loadChapterListById(resourceId, type);
                    getView().showDeleteLoading(false);
                }

                @Override
                public void onLoadChapterList(List<CartoonPaint> chapters, int catalogSize, String albumName) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // An empty list shows the empty state instead of an empty chapter list.
                    if (!chapters.isEmpty()) {
                        getView().showChapterList(chapters, catalogSize, albumName);
                    } else {
                        getView().showEmpty();
                    }
                }

                @Override
                public void onLoadChapterListFailed(Exception ex) {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().showLoadError(ex);
                }

                @Override
                public void refreshView() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // The reload is posted to the UI thread. Attachment is checked again inside
                    // the runnable because the view can detach between posting and running.
                    getView().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isViewAttached()) {
                                return;
                            }
                            model.loadChapterListById(resourceId, type);
                        }
                    });
                }
            };

    public DownloadDetailPresenter(DownloadDetailFragment view) {
        super(view);
    }

    public void updatePlayState(int classId, int oldClassId, int id) {
        if (!isViewAttached()) {
            return;
        }
        // While select mode is on, this call does nothing. Otherwise it opens the cartoon with the
        // final flag set to true.
        if (!selectMode) {
            CartoonBookUtils.openCartoon(classId, oldClassId, id, true);
        }
    }

    public void reloadChapters() {
        model.loadChapterListById(resourceId, type);

    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
    }

    public void showDownloadState(int state) {
        getView().applyDownloadState(state);
    }

    public void openPlayer(int currentChapterId, String downloadIdList) {
        // The download event is recorded before the empty-id check, so it is recorded even when
        // the player is not launched.
        DialogVisibilityHelper.recordDownloadEvent(type, resourceId, title);
        if (STR.isEmptyNull(resourceId)) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("reqType", type);
        // resourceId must be numeric here, or Integer.parseInt throws NumberFormatException. The
        // player is launched with isPlay false.
        params.putInt("albumId", Integer.parseInt(resourceId));
        params.putInt("audioId", currentChapterId);
        params.putBoolean("isPlay", false);
        params.putString("downloadIdList", downloadIdList);
        DynamicPluginLauncher.launchPlugin(getView().getActivity(), DynamicPluginLauncher
                .resolvePluginDir("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", params);
    }

    public void setLoading(boolean state) {
        getView().setLoadingVisible(state);
    }

    public void showDownloadItem(DownloadData downloadData) {
        if (downloadData == null) {
            return;
        }
        getView().showItemDownload(downloadData);
    }

    public void deleteChapter(DownloadData downloadData) {
        if (!this.isViewAttached()) {
            return;
        }
        // A null item returns without showing the loading. Otherwise the loading stays visible
        // until the listener's deleteSuccessful or deleteFailed hides it.
        if (downloadData == null) {
            return;
        }
        getView().showDeleteLoading(true);
        model.deleteChapter(downloadData);
    }


    public String getId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // cartoon paint download result
            case 910003:
                // For this message, msg.obj must be a CartoonDownloadResult. The task manager is
                // notified before the chapter list is reloaded.
                CartoonDownloadResult downloadResult = (CartoonDownloadResult) msg.obj;
                CartoonTaskManager.getInstance().notifyPaintResult(downloadResult);
                model.loadChapterListById(resourceId, type);
                result = true;
                break;
        }
        // Messages this switch does not handle fall through to the superclass handler.
        return result ? result : super.handleMessage(msg);
    }

    public void deleteChapters(List<DownloadData> chapters) {
        if (!this.isViewAttached()) {
            return;
        }
        // An empty selection skips the delete, so no loading indicator is left without a callback
        // to clear it. A null list would throw.
        if (chapters.isEmpty()) {
            return;
        }
        getView().showDeleteLoading(true);
        model.deleteChapterList(chapters);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first chapter load happens here rather than in onCreate. By this point the model
        // built in onCreate exists.
        model.loadChapterListById(resourceId, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getView() != null && getView().getArguments() != null) {
            title = getView().getArguments().getString("title");
            resourceId = getView().getArguments().getString("id");
            type = getView().getArguments().getInt("reqType");
            String url = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(title)) {
                    title = uri.getQueryParameter("name");
                }
                if (STR.isEmptyNull(resourceId)) {
                    resourceId = uri.getQueryParameter("id");
                }
                if (type == 0) {
                    String paramType = uri.getQueryParameter("reqType");
                    if (!TextUtils.isEmpty(paramType)) {
                        // A non-numeric reqType parameter throws NumberFormatException here.
                        type = Integer.parseInt(paramType);
                    }
                }
            }
        }

        // type 28 is the cartoon download list, everything else is voice
        if (28 == type) {
            model = new CartoonDetailModel(listener);
            DialogVisibilityHelper.trackCartoonDetail(resourceId);
        } else {
            // Any type other than 28 gets the voice model, including 0 when no type was supplied
            // at all.
            model = new VoiceDetailModel(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model is released after the superclass teardown.
        model.recycle();
    }

}
