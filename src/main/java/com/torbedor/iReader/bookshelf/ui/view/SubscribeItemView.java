/*
 * Lays out one subscription row in code: cover on the left, name and progress in a middle column
 * that takes the spare width, and a toggle on the right. setData fills the texts, sets the toggle
 * state and starts an asynchronous cover load through VolleyLoader. coverKey ties each load to the
 * latest bound item, so reused rows ignore late images. A tap on the row goes to the detail
 * listener, while a tap on the toggle first flips the state locally and then tells the toggle
 * listener.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

/**
 * 更新提醒列表的一行：书封、书名、阅读进度，右侧开关。点行看详情，点开关切换提醒。
 */
public class SubscribeItemView extends LinearLayout {

    public interface OnDetailClickListener {
        void onDetailClick();
    }

    public interface OnSubscribeToggleListener {
        void onSubscribeToggle(boolean toSubscribe);
    }

    private final ImageView coverView;
    private final TextView nameView;
    private final TextView progressView;
    private final TextView toggleView;
    private OnDetailClickListener detailClickListener;
    private OnSubscribeToggleListener toggleListener;
    private int status;
    /**
     * Cover path of the most recent loadCover call; responses for any other path are dropped.
     */
    private String coverKey;

    public SubscribeItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, Util.dipToPixel2(10), padding, Util.dipToPixel2(10));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(0xFFEEEEEE);
        addView(coverView, new LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(64)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take whatever the cover and toggle leave,
        // so a long name is ellipsized instead of pushing the toggle off screen.
        LayoutParams textsParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = Util.dipToPixel2(12);
        textsParams.rightMargin = Util.dipToPixel2(12);
        addView(texts, textsParams);

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xFF222222);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameView);

        progressView = new TextView(context);
        progressView.setTextSize(12);
        progressView.setTextColor(0xFF999999);
        progressView.setSingleLine(true);
        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = Util.dipToPixel2(6);
        texts.addView(progressView, progressParams);

        toggleView = new TextView(context);
        toggleView.setTextSize(13);
        toggleView.setGravity(Gravity.CENTER);
        toggleView.setPadding(Util.dipToPixel2(12), Util.dipToPixel2(5), Util.dipToPixel2(12), Util.dipToPixel2(5));
        addView(toggleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailClickListener != null) {
                    detailClickListener.onDetailClick();
                }
            }
        });
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the shown one: 1 becomes 2, and any other value
                // becomes 1. The view updates before the listener is told, so if the listener's
                // work fails, nothing here restores the old state; the caller has to call
                // updateStatus again.
                boolean toSubscribe = status != 1;
                updateStatus(toSubscribe ? 1 : 2);
                if (toggleListener != null) {
                    toggleListener.onSubscribeToggle(toSubscribe);
                }
            }
        });
    }

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.detailClickListener = listener;
    }

    public void setOnSubscribeToggleListener(OnSubscribeToggleListener listener) {
        this.toggleListener = listener;
    }

    public void setData(SubscribeItem item) {
        // A null item leaves the row showing its previous data.
        if (item == null) {
            return;
        }
        nameView.setText(item.getBookName());
        // Missing read progress shows chapter 0. For example, chapter 5 of 120 formats
        // subscribe_read_progress with 5 and 120, and the over text is appended when getOverStatus
        // is Y in any letter case.
        int cur = item.getReadProgress() == null ? 0 : item.getReadProgress().getCurChapIndex();
        String over = "Y".equalsIgnoreCase(item.getOverStatus()) ? APP.getString(R.string.subscribe_book_over) : "";
        progressView.setText(APP.getResources().getString(R.string.subscribe_read_progress, cur, item.getTotalChapCount()) + over);
        updateStatus(item.status);
        loadCover(item);
    }

    /**
     * 1 已开启提醒，其它为未开启
     */
    public void updateStatus(int status) {
        this.status = status;
        boolean on = status == 1;
        toggleView.setText(on ? R.string.subscribe_on : R.string.subscribe_off);
        toggleView.setTextColor(on ? 0xFF999999 : Color.WHITE);
        toggleView.setBackground(ShelfDrawables.createRoundDrawable(on ? 1 : 0, 0xFFDDDDDD,
                Util.dipToPixel2(14), on ? Color.WHITE : 0xFFE8544D));
    }

    private void loadCover(SubscribeItem item) {
        // Clearing the image first stops a reused row from showing the previous book's cover while
        // the new one loads.
        coverView.setImageDrawable(null);
        // Falls back to BookshelfManager.getCoverPath(0, bookId) when the item has no cover path;
        // the download url always comes from getCoverUrl with the book id.
        String path = TextUtils.isEmpty(item.getCoverPath())
                ? BookshelfManager.getCoverPath(0, item.getBookId()) : item.getCoverPath();
        coverKey = path;
        final String key = path;
        VolleyLoader.getInstance().get(BookshelfManager.getCoverUrl(0, item.getBookId()), path, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The key check drops a response that arrives after the row has been rebound to
                // another book, because coverKey then holds the newer path.
                if (response != null && !BM.isRecycle(response.mBitmap) && TextUtils.equals(key, coverKey)) {
                    coverView.setImageBitmap(response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }
}
