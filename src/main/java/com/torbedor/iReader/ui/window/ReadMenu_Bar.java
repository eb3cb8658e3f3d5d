/*
 * Builds the reading menu's top buttons and bottom panel from flags that setters store.
 * buildTopBar and buildBottom read those flags when the views are made. After that, setters that
 * check for their view also change it on screen. Reading progress is kept as absolute values
 * between mMinValue and mMaxValue, while the slider holds only the offset from mMinValue. Bookmark
 * clicks are reported as add (3) or delete (16) depending on hasBookMark. Opening and closing are
 * passed to MenuOpenCloseListener with the menu's view id.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * The reading page menu. Title bar: back, add to shelf, bookmark, listen, more (ids as
 * ListenerMenuBar gets them: 1, 18, 3 or 16, 9, 4). Bottom: a brightness row (shown by the
 * brightness item), the reading progress row (previous chapter, slider, next chapter) and the
 * menu items.
 */
public class ReadMenu_Bar extends WindowMenu_Bar {

    /**
     * Told when the menu has opened and when it closes.
     */
    public interface MenuOpenCloseListener {
        /**
         * menuType is this menu's view id, because onOpen and close both pass getId().
         */
        void menuOpen(int menuType);

        void menuClose(int menuType);
    }

    /**
     * The progress row: the slider was let go at progress, or a chapter button was tapped.
     */
    public interface OnProgressListener {
        void onSeek(int progress);

        void onPrevChap();

        void onNextChap();
    }

    /**
     * These ids go to addBarButton and super.onBarClick. Id 16 has no button of its own and comes
     * only from onBarClick rewriting id 3.
     */
    public static final int MENU_ID_BACK = 1;
    public static final int MENU_ID_ADD_MARK = 3;
    public static final int MENU_ID_MORE = 4;
    public static final int MENU_ID_LISTEN = 9;
    public static final int MENU_ID_DEL_MARK = 16;
    public static final int MENU_ID_ADD_SHELF = 18;
    public static final int MENU_ID_DOWNLOAD = 23;

    /**
     * Absolute progress bounds and position; the slider stores offsets from mMinValue. Example:
     * max 500, min 100, cur 250 gives slider max 400 and slider progress 150.
     */
    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;

    private final int bookId;
    private final boolean canWriteIdea;
    private final boolean isCartoon;

    private boolean hasTask;
    private boolean hasNeedDownChap;
    /**
     * Starts true, and setIsShowListen only changes the field, so the listen button follows it
     * only when the setter runs before buildTopBar.
     */
    private boolean isShowListen = true;
    private boolean isShowFloatWindow;
    private boolean hasVipOrAssets;
    private boolean addBkVisible;
    private boolean hasAddBkStatus;
    private boolean showWriteChapterComment;
    private boolean showPackOrder;
    private boolean cacheGone;
    private boolean hasBookMark;
    /**
     * These seed the brightness slider and the system checkbox once, in buildBottom; initBright
     * does not move those views after they are built.
     */
    private int brightPercent;
    private boolean autoBright;
    private String chapterName;

    private ListenerBright listenerBright;
    private MenuOpenCloseListener menuOpenCloseListener;
    private OnProgressListener progressListener;

    /**
     * Created in buildBottom and null until then, which is why setChapterName, setProgress and
     * onMenuItemClick check them first.
     */
    private LinearLayout brightRow;
    private SeekBar progressBar;
    private TextView chapterText;

    public ReadMenu_Bar(Context context, int bookId, boolean canWriteIdea, boolean isCartoon) {
        super(context);
        this.bookId = bookId;
        this.canWriteIdea = canWriteIdea;
        this.isCartoon = isCartoon;
    }

    public int getBookId() {
        return bookId;
    }

    public boolean isCanWriteIdea() {
        return canWriteIdea;
    }

    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }

    public void setHasNeedDownChap(boolean need) {
        this.hasNeedDownChap = need;
    }

    public void setIsShowListen(boolean show) {
        this.isShowListen = show;
    }

    public void setIsShowFloatWindow(boolean show) {
        this.isShowFloatWindow = show;
    }

    public void setHasVipOrAssets(boolean has) {
        this.hasVipOrAssets = has;
    }

    public void setAddBkVisible(boolean visible) {
        this.addBkVisible = visible;
        // Keeps the flag for a later buildTopBar and also updates the button if it already exists.
        setBarButtonVisible(MENU_ID_ADD_SHELF, visible);
    }

    /**
     * The book is on the shelf already.
     */
    public void setHasAddBkStatus(boolean added) {
        this.hasAddBkStatus = added;
    }

    public void setShowWriteChapterComment(boolean show) {
        this.showWriteChapterComment = show;
    }

    /**
     * The current page has a bookmark: the bookmark button then deletes it (16), otherwise it
     * adds one (3).
     */
    public void setHasBookMark(boolean has) {
        this.hasBookMark = has;
        // getBarButton gives null before the top bar is built; the flag above is still stored, so
        // buildTopBar chooses the matching label.
        TextView button = getBarButton(MENU_ID_ADD_MARK);
        if (button != null) {
            button.setText(has ? "删除书签" : "书签");
        }
    }

    public void setChapterName(String name) {
        this.chapterName = name;
        if (chapterText != null) {
            chapterText.setText(name == null ? "" : name);
        }
    }

    /**
     * Slider range and position; the slider shows progress - min out of max - min.
     */
    public void setProgress(int max, int min, int cur) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = cur;
        if (progressBar != null) {
            // Math.max(0, ...) keeps the range and position from going negative. With min 10 and
            // cur 5 the slider shows 0, while mCurProgress keeps the raw 5.
            progressBar.setMax(Math.max(0, mMaxValue - mMinValue));
            progressBar.setProgress(Math.max(0, mCurProgress - mMinValue));
        }
    }

    public void initBright(int percent, boolean auto) {
        // Only stored here; these values reach the views only through buildBottom.
        this.brightPercent = percent;
        this.autoBright = auto;
    }

    public void setListenerBright(ListenerBright listener) {
        this.listenerBright = listener;
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        this.menuOpenCloseListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Offers ordering the whole pack (books of types 10 and 24).
     */
    public void VISIBLEPackOrder() {
        showPackOrder = true;
        // The download button then stays visible even after setCacheGone, in either call order.
        setBarButtonVisible(MENU_ID_DOWNLOAD, true);
    }

    /**
     * No chapter download entry for this book.
     */
    public void setCacheGone() {
        cacheGone = true;
        // Uses the same rule as buildTopBar, (!cacheGone || showPackOrder), with cacheGone now
        // true. So the download entry survives only for pack orders.
        setBarButtonVisible(MENU_ID_DOWNLOAD, showPackOrder);
    }

    /**
     * Redraws the chapter name and progress after the chapter changed under the open menu.
     */
    public void refreshChapUI() {
        // Runs the stored values back through the setters so the existing views match the fields.
        setChapterName(chapterName);
        setProgress(mMaxValue, mMinValue, mCurProgress);
    }

    @Override
    protected void buildTopBar(LinearLayout bar) {
        // These visibilities are read only at build time; later changes go through
        // setBarButtonVisible. The bookmark button is always shown, and the more button is hidden
        // for comics.
        addBarButton(MENU_ID_ADD_SHELF, "加入书架", addBkVisible);
        addBarButton(MENU_ID_DOWNLOAD, "下载", !cacheGone || showPackOrder);
        addBarButton(MENU_ID_ADD_MARK, hasBookMark ? "删除书签" : "书签", true);
        addBarButton(MENU_ID_LISTEN, "听书", isShowListen);
        addBarButton(MENU_ID_MORE, "更多", !isCartoon);
    }

    @Override
    protected void onBarClick(int id, int x) {
        // The bookmark button has the single id 3; while the page has a bookmark, a click is
        // reported as 16 so the listener deletes it.
        if (id == MENU_ID_ADD_MARK && hasBookMark) {
            id = MENU_ID_DEL_MARK;
        }
        super.onBarClick(id, x);
    }

    @Override
    protected void buildBottom(LinearLayout bottom) {
        // 12 dp converted to pixels, shared by all rows of the panel.
        int pad = Util.dipToPixel2(getContext(), 12);
        int textColor = ReadMenuAdapter.getMenuTextColor();

        brightRow = new LinearLayout(getContext());
        brightRow.setOrientation(LinearLayout.HORIZONTAL);
        brightRow.setGravity(Gravity.CENTER_VERTICAL);
        brightRow.setPadding(pad, pad, pad, 0);
        // Starts hidden; only the brightness item in onMenuItemClick toggles it.
        brightRow.setVisibility(GONE);
        final SeekBar brightBar = new SeekBar(getContext());
        brightBar.setMax(100);
        brightBar.setProgress(brightPercent);
        brightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listenerBright != null) {
                    // Live changes are clamped to at least 1, so dragging to 0 reports 1.
                    // onSeekBright on release gets the raw value, which may be 0.
                    listenerBright.onChangeBright(Math.max(1, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listenerBright != null) {
                    listenerBright.onSeekBright(seekBar.getProgress());
                }
            }
        });
        brightRow.addView(brightBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        CheckBox system = new CheckBox(getContext());
        system.setText("系统");
        system.setTextColor(textColor);
        // Checked before the listener is attached, so setting the initial state does not fire
        // onSwitchSys.
        system.setChecked(autoBright);
        system.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listenerBright != null) {
                    listenerBright.onSwitchSys(isChecked);
                }
            }
        });
        brightRow.addView(system);
        bottom.addView(brightRow);

        chapterText = new TextView(getContext());
        chapterText.setTextColor(textColor);
        chapterText.setTextSize(13);
        chapterText.setPadding(pad, pad, pad, 0);
        chapterText.setText(chapterName == null ? "" : chapterName);
        bottom.addView(chapterText);

        LinearLayout progressRow = new LinearLayout(getContext());
        progressRow.setOrientation(LinearLayout.HORIZONTAL);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        progressRow.setPadding(pad, 0, pad, 0);
        TextView prev = new TextView(getContext());
        prev.setText("上一章");
        prev.setTextColor(textColor);
        prev.setPadding(pad, pad, pad, pad);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onPrevChap();
                }
            }
        });
        progressRow.addView(prev);
        progressBar = new SeekBar(getContext());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress moves the slider with fromUser false, which leaves mCurProgress as
                // the caller set it; only drags rewrite it.
                if (fromUser) {
                    mCurProgress = progress + mMinValue;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts back to an absolute value: slider 150 + min 100 gives onSeek(250).
                mCurProgress = seekBar.getProgress() + mMinValue;
                if (progressListener != null) {
                    progressListener.onSeek(mCurProgress);
                }
            }
        });
        progressRow.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView next = new TextView(getContext());
        next.setText("下一章");
        next.setTextColor(textColor);
        next.setPadding(pad, pad, pad, pad);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onNextChap();
                }
            }
        });
        progressRow.addView(next);
        bottom.addView(progressRow);
        // Applies the range and position stored before the slider existed.
        setProgress(mMaxValue, mMinValue, mCurProgress);
    }

    /**
     * The brightness item opens or closes the brightness row in the menu itself.
     */
    @Override
    protected void onMenuItemClick(MenuItem item, View view) {
        // item may be null, and brightRow is null before buildBottom; either case skips the
        // toggle.
        if (item != null && item.mId == IMenu.MENU_ID_READ_BRIGHT && brightRow != null) {
            brightRow.setVisibility(brightRow.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        // Still passed up, so the brightness item also reaches the normal item handling.
        super.onMenuItemClick(item, view);
    }

    @Override
    public void onOpen() {
        super.onOpen();
        if (menuOpenCloseListener != null) {
            // The listener is told after super.onOpen has run.
            menuOpenCloseListener.menuOpen(getId());
        }
    }

    @Override
    public void close() {
        if (menuOpenCloseListener != null) {
            // The listener is told before super.close, while the menu is still open.
            menuOpenCloseListener.menuClose(getId());
        }
        super.close();
    }
}
