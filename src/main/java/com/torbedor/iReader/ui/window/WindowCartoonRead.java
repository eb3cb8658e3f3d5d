package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * The comic reading menu: the menu bar with buttons for the shelf, downloads (with their count),
 * the danmaku switch, the gift and the audio edition. Ids as ListenerMenuBar gets them: 18 add to
 * shelf, 23 download, 15 danmaku, 38 gift, 39 audio, 36 more.
 */
public class WindowCartoonRead extends WindowMenu_Bar {

    public static final int ID_ADD_SHELF = 18;
    public static final int ID_DOWNLOAD = 23;
    public static final int ID_DANMU = 15;
    public static final int ID_MORE = 36;
    public static final int ID_GIFT = 38;
    public static final int ID_AUDIO = 39;
    public static final int ID_ADD_MARK = 3;

    private final String bookId;
    private final boolean giftAvailable;
    private boolean danmuOn;
    private int downloadNum;
    private PlayTrendsView.AudioShowClickListener audioShowClickListener;
    private ListenerSeek listenerSeek;

    /** Pages of the chapter shown and the page the slider is on (one-based). */
    private int pageCount = 1;
    private int minPage = 1;
    private int curPage = 1;
    private TextView remindView;
    private SeekBar pageBar;
    private String chapName;
    private boolean addBkVisible;
    private boolean resetEnabled;
    private TextView resetView;
    private OnClickListener chapClickListener;

    public WindowCartoonRead(Activity activity, String bookId, boolean giftAvailable) {
        super(activity);
        this.bookId = bookId;
        this.giftAvailable = giftAvailable;
    }

    @Override
    protected void buildTopBar(LinearLayout bar) {
        addBarButton(ID_ADD_SHELF, "加入书架", !isInShelf());
        addBarButton(ID_ADD_MARK, "书签", addBkVisible);
        addBarButton(ID_DOWNLOAD, downloadText(), true);
        addBarButton(ID_DANMU, danmuOn ? "弹幕开" : "弹幕关", true);
        addBarButton(ID_GIFT, "打赏", giftAvailable);
        addBarButton(ID_AUDIO, "听", audioShowClickListener != null);
        if (audioShowClickListener != null) {
            audioShowClickListener.onExposed();
        }
        addBarButton(ID_MORE, "更多", true);
    }

    /**
     * A row above the menu items: where the slider will jump (chapter name, page x/y), and the
     * page slider. The slider reports page * 100 and count * 100, as ListenerSeek expects.
     */
    @Override
    protected void buildBottom(LinearLayout bottom) {
        int pad = Util.dipToPixel2(getContext(), 12);
        remindView = new TextView(getContext());
        remindView.setTextColor(ReadMenuAdapter.getMenuTextColor());
        remindView.setPadding(pad, pad, pad, 0);
        remindView.setVisibility(GONE);
        bottom.addView(remindView);
        pageBar = new SeekBar(getContext());
        pageBar.setPadding(pad * 2, pad, pad * 2, pad);
        pageBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listenerSeek != null) {
                    listenerSeek.adjust(seekBar, (progress + minPage) * 100, pageCount * 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listenerSeek != null) {
                    listenerSeek.onSeek(seekBar, (seekBar.getProgress() + minPage) * 100, pageCount * 100);
                }
            }
        });
        bottom.addView(pageBar);
        applyProgress();
        // Previous chapter, back to where the menu opened, next chapter; their tags tell them
        // apart to the click listener.
        LinearLayout chapRow = new LinearLayout(getContext());
        chapRow.setOrientation(LinearLayout.HORIZONTAL);
        addChapButton(chapRow, "上一章", "Pre");
        resetView = addChapButton(chapRow, "撤销", "Reset");
        resetView.setEnabled(resetEnabled);
        addChapButton(chapRow, "下一章", "Next");
        bottom.addView(chapRow);
    }

    private TextView addChapButton(LinearLayout row, String text, String tag) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setTextColor(ReadMenuAdapter.getMenuTextColor());
        button.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(getContext(), 10);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(chapClickListener);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * The listener hears the chapter buttons (tags Pre, Reset, Next).
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        chapClickListener = listener;
        if (resetView != null) {
            LinearLayout row = (LinearLayout) resetView.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnClickListener(listener);
            }
        }
    }

    /**
     * The reset button is enabled while the reader is away from where the menu opened.
     */
    public void setResetButtonStatus(boolean enabled) {
        resetEnabled = enabled;
        if (resetView != null) {
            resetView.setEnabled(enabled);
            resetView.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    public void setAddBkVisible(boolean visible) {
        addBkVisible = visible;
        setBarButtonVisible(ID_ADD_MARK, visible);
    }

    public void setListenerSeek(ListenerSeek listener) {
        this.listenerSeek = listener;
    }

    /**
     * @param max  pages of the chapter
     * @param min  first page (1)
     * @param cur  current page
     * @param step pages a slider step moves (1)
     */
    public void initWindowReadProgress(int max, int min, int cur, int step) {
        setProgressParam(max, min, cur);
    }

    public void setProgressParam(int max, int min, int cur) {
        pageCount = Math.max(1, max);
        minPage = min;
        curPage = cur;
        applyProgress();
    }

    private void applyProgress() {
        if (pageBar != null) {
            pageBar.setMax(Math.max(0, pageCount - minPage));
            pageBar.setProgress(Math.max(0, curPage - minPage));
        }
    }

    public void setRemindVisible(int visibility) {
        if (remindView != null) {
            remindView.setVisibility(visibility);
        }
    }

    public void setChapName(String name) {
        chapName = name;
    }

    /**
     * Shows "chapter  page/count" in the remind line.
     */
    public void setPagePercent(int page, int count) {
        if (remindView != null) {
            remindView.setText((chapName == null ? "" : chapName + "  ") + page + "/" + count);
        }
    }

    @Override
    protected void onBarClick(int id, int x) {
        if (id == ID_AUDIO && audioShowClickListener != null) {
            audioShowClickListener.onClick();
            return;
        }
        super.onBarClick(id, x);
    }

    private boolean isInShelf() {
        try {
            return DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId)) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String downloadText() {
        return downloadNum > 0 ? "下载(" + downloadNum + ")" : "下载";
    }

    public boolean isGiftShown() {
        View gift = getBarButton(ID_GIFT);
        return gift != null && giftAvailable && gift.isShown();
    }

    public void setAudioShowClickListener(PlayTrendsView.AudioShowClickListener listener) {
        this.audioShowClickListener = listener;
        setBarButtonVisible(ID_AUDIO, listener != null);
    }

    public void setCartoonDanmuCheck(boolean on) {
        danmuOn = on;
        TextView button = getBarButton(ID_DANMU);
        if (button != null) {
            button.setText(on ? "弹幕开" : "弹幕关");
        }
    }

    /**
     * downloads of the comic are queued or running.
     */
    public void changeDownloadNum(int downloads) {
        downloadNum = downloads;
        TextView button = getBarButton(ID_DOWNLOAD);
        if (button != null) {
            button.setText(downloadText());
        }
    }

    /**
     * Hides the shelf button once the comic is on the shelf.
     */
    public void updateIvAddBookshelf() {
        setBarButtonVisible(ID_ADD_SHELF, !isInShelf());
    }
}
