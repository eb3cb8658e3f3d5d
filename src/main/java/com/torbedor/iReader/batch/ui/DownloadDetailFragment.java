package com.torbedor.iReader.batch.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.adapter.DownloadListAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadDetailPresenter;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded chapters of one comic or album (arguments: id, reqType, title or url): the list,
 * a tap opens the chapter, ticked chapters are deleted from the bottom bar.
 */
public class DownloadDetailFragment extends BaseFragment<DownloadDetailPresenter> {

    private ListView mListView;
    private TextView mHeader;
    private TextView mMessage;
    private ProgressBar mLoading;
    private DeleteView mDeleteView;
    private final ArrayList<DownloadData> mItems = new ArrayList<>();

    public DownloadDetailFragment() {
        setPresenter(new DownloadDetailPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return mPresenter == null || mPresenter.getTitle() == null ? "已下载" : mPresenter.getTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        mHeader = new TextView(context);
        mHeader.setPadding((int) (16 * d), (int) (10 * d), (int) (16 * d), (int) (10 * d));
        root.addView(mHeader);

        FrameLayout body = new FrameLayout(context);
        mListView = new ListView(context);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadData data = mItems.get(position);
                try {
                    int bookId = Integer.parseInt(data.getBookId());
                    mPresenter.updatePlayState(bookId, bookId, data.getChapterId());
                } catch (NumberFormatException ignored) {
                }
            }
        });
        body.addView(mListView);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setVisibility(View.GONE);
        body.addView(mMessage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(View.GONE);
        body.addView(mLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mDeleteView = new DeleteView(context);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteChapters(checkedItems());
            }
        });
        root.addView(mDeleteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * d)));
        setLoadingVisible(true);
        return root;
    }

    private List<DownloadData> checkedItems() {
        ArrayList<DownloadData> list = new ArrayList<>();
        for (DownloadData data : mItems) {
            if (data.mCheckStatus == DownloadData.CHECK_CHECKED) {
                list.add(data);
            }
        }
        return list;
    }

    public void showChapterList(List<? extends DownloadData> chapters, int catalogSize, String albumName) {
        if (mListView == null) {
            return;
        }
        setLoadingVisible(false);
        mMessage.setVisibility(View.GONE);
        mItems.clear();
        mItems.addAll(chapters);
        mHeader.setText((albumName == null || albumName.length() == 0 ? "" : albumName + "  ")
                + "已下载 " + chapters.size() + "/" + catalogSize);
        mListView.setAdapter(new DownloadListAdapter<DownloadData>(getActivity(), mItems));
        mDeleteView.setSelectedCount(0);
    }

    public void showEmpty() {
        showMessageText("暂无已下载的章节");
    }

    public void showLoadError(Exception ex) {
        showMessageText("加载失败");
    }

    private void showMessageText(String text) {
        if (mMessage == null) {
            return;
        }
        setLoadingVisible(false);
        mItems.clear();
        mListView.setAdapter(null);
        mMessage.setText(text);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setLoadingVisible(boolean visible) {
        if (mLoading != null) {
            mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showDeleteLoading(boolean show) {
        if (show) {
            showProgressDialog("正在删除");
        } else {
            hideProgressDialog();
        }
    }

    /** A chapter began downloading: its row shows it. */
    public void showItemDownload(DownloadData data) {
        for (DownloadData item : mItems) {
            if (item.getChapterId() == data.getChapterId() && item.getBookId().equals(data.getBookId())) {
                item.downloadStatus = 4;
                item.mCheckStatus = DownloadData.CHECK_DISABLED;
            }
        }
        if (mListView != null && mListView.getAdapter() instanceof DownloadListAdapter) {
            ((DownloadListAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /** The download state of the whole resource (0 none, 1 downloading, 4 all done). */
    public void applyDownloadState(int state) {
        if (state == 4) {
            APP.showToast("已全部下载");
        }
        if (mPresenter != null) {
            mPresenter.reloadChapters();
        }
    }
}
