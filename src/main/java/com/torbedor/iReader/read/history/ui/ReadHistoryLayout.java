/*
 * Renders one reading-history row as a ConstraintLayout that inflates its children, then fills
 * them from a ReadHistoryModel. bind refreshes the action button, audio icon and checkbox on every
 * call, and sets title and chapter text only when a different model instance arrives. bindAndTrack
 * does the same, and for a new model also sets the subtitle, fills tracking fields on the model
 * and loads the cover image. setCheckBoxVisible switches the row between an action-button mode and
 * a selection mode and rewires the text views' right edges to match.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.voice.media.PlayerController2;

/**
 * 阅读历史记录的List item布局
 *
 */
public class ReadHistoryLayout extends ConstraintLayout {

    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so getResources() is usable here; each value is a dp size converted to pixels.
     */
    int cornerRadiusPx = Util.dipToPixel(getResources(), 3);
    int verticalPadding = Util.dipToPixel(getResources(), 10);
    int buttonCornerRadius = Util.dipToPixel(getResources(), 12);
    int horizontalPadding = Util.dipToPixel(getResources(), 20);
    int coverWidth = Util.dipToPixel(getResources(), 45);
    int coverHeight = Util.dipToPixel(getResources(), 60);

    /**
     * Last bound model; the bind methods compare it by reference, so rebinding the same instance
     * skips the text and cover refresh.
     */
    private ReadHistoryModel model;

    private MultiShapeView bookCover;
    private TextView titleView;
    private TextView subtitleView;
    private TextView chapterView;
    private ImageView voiceIcon;
    private ImageView shortPlayIcon;

    /**
     * Clicks on this button go to onItemClickListener and are then tracked; the row does not
     * handle them itself.
     */
    public TextView actionButton;
    public CheckBox checkBox;

    private View.OnClickListener onItemClickListener;

    private String barTab;

    /**
     * Both fields are assigned before initView because initView reads showActionButton, directly
     * and through setCheckBoxVisible.
     */
    public ReadHistoryLayout(Context context, boolean showActionButton, String barTab) {
        super(context);
        this.showActionButton = showActionButton;
        this.barTab = barTab;
        initView(context);
    }

    /**
     * Items already on the bookshelf get a read-now or watch-now label; otherwise short plays get
     * the favourite label, and other books show either the downloading text or add-to-bookshelf,
     * depending on isDowning.
     */
    private void updateActionButton(ReadHistoryModel model){
        if (model.isExistInBookshelf()) {
            showReadNowButton();
        } else {
            actionButton.setBackground(Util.getShapeRoundBg(0, 0, buttonCornerRadius, -8277450));
            if(model.isShortPlay()) {
                actionButton.setText(R.string.add_duanju_fav);
            } else {
                actionButton.setText(model.isDowning ? R.string.download_text_downloading : R.string.add_to_bookshelf);
            }
        }
    }

    private void initView(Context context) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // Inflating with this as root adds the layout's children to this view, which is what lets
        // the findViewById calls below succeed.
        inflate(context, R.layout.history_item_layout, this);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setBackgroundResource(R.drawable.bg_readhistory_setting_item);

        bookCover = findViewById(R.id.id_history_book);
        bookCover.setCornerRadius(layoutParams.topMargin);
        // The default cover bitmap stays visible until bindAndTrack loads the real cover.
        Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
        bookCover.setBitmap(bitmap);

        voiceIcon = findViewById(R.id.id_voice_view);
        shortPlayIcon = findViewById(R.id.id_shorplay_view);
        titleView = findViewById(R.id.id_history_tv_title);
        subtitleView = findViewById(R.id.id_history_tv_koc);
        chapterView = findViewById(R.id.id_history_tv_chapterName);
        actionButton = findViewById(R.id.id_history_tv_action);
        actionButton.setClickable(true);
        checkBox = findViewById(R.id.id_history_select);
        // Because the checkbox is neither focusable nor clickable, touches pass through to the
        // row, and its checked state changes only through the bind methods.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        // Besides hiding the checkbox, this sets the action button's visibility and anchors the
        // text views to it.
        setCheckBoxVisible(false);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        actionButton.setVisibility(showActionButton ? VISIBLE : GONE);
    }

    /**
     * This field has no initializer, so the value assigned in the first constructor survives; the
     * XML constructors leave it false, which keeps the action button hidden.
     */
    private boolean showActionButton;

    /**
     * A lighter bind that never loads a cover, touches the subtitle or sets tracking fields;
     * isEink, contentStyle and searchWord are not read.
     */
    public void bind(ReadHistoryModel model, boolean selected, String keyword, boolean isEink, String contentStyle, String searchWord){

        boolean isNew = this.model != model;
        this.model = model;

        updateActionButton(model);
        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(VISIBLE);
            // A play state of 3 for this book id selects the pause icon; any other state shows the
            // play icon.
            if (PlayerController2.getInstance().getPlayState(model.getBookIdInt()) == 3) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else {
            voiceIcon.setVisibility(GONE);
        }
        checkBox.setChecked(selected);

        // The text is reset only when the model instance changed, so repeated binds with the same
        // object only refresh the button, icon and checkbox.
        if(isNew){
            titleView.setText(highlightKeyword(model.bookName, keyword));
            chapterView.setText(model.getHistoryDesc());

        }
    }

    /**
     * Reads this.model, so it must run after a model has been bound; on a fresh layout model is
     * still null.
     */
    public void showReadNowButton() {
        actionButton.setBackground(Util.getShapeRoundBg(0, 0, buttonCornerRadius, -8277450));
        if(model.isShortPlay()){
            actionButton.setText(R.string.read_history_watch_shortplay_right_now);
        } else {
            actionButton.setText(R.string.read_history_read_right_now);
        }
    }

    /**
     * The action button shows only when the checkbox is hidden and showActionButton is true. For
     * example, visible=false with showActionButton=true shows the button and anchors the texts to
     * it, while visible=true hides it and anchors them to the checkbox.
     */
    public void setCheckBoxVisible(boolean visible) {
        actionButton.setVisibility(!visible && showActionButton ? VISIBLE : GONE);
        // Cloning the current constraints keeps everything else as laid out and changes only the
        // three right-edge connections.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        if (actionButton.getVisibility() == VISIBLE) {
            set.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
            set.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
            set.connect(R.id.id_history_tv_koc, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
        } else {
            set.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
            set.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
            set.connect(R.id.id_history_tv_koc, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
        }
        set.applyTo(this);
        if (visible) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    /**
     * Full bind used by the list; on a new model instance it also sets tracking data and starts an
     * asynchronous cover load keyed by the book.
     */
    public void bindAndTrack(final ReadHistoryModel model, boolean selected, String keyword, boolean isEink, String contentStyle, String searchWord) {

        boolean isNew = this.model != model;
        this.model = model;

        updateActionButton(model);
        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(VISIBLE);
            if (PlayerController2.getInstance().getPlayState(model.getBookIdInt()) == 3) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else {
            voiceIcon.setVisibility(GONE);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the neighbouring layout does not
        // shift between short plays and books.
        shortPlayIcon.setVisibility(model.isShortPlay() ? VISIBLE : INVISIBLE);

        checkBox.setChecked(selected);

        if(isNew){

            // With no kocValue the book name is the highlighted title and the subtitle is hidden;
            // otherwise kocValue becomes the title and the book name moves to the subtitle with a
            // prefix.
            if (TextUtils.isEmpty(model.kocValue)) {
                titleView.setText(highlightKeyword(model.bookName, keyword));
                subtitleView.setVisibility(GONE);
            } else {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText("书名：" + model.bookName);
                titleView.setText(highlightKeyword(model.kocValue, keyword));
            }

            chapterView.setText(model.getHistoryDesc());

            // Short plays carry the exposure event type, bar tab, book name and search word, while
            // other items carry a fixed resource style, their list position and the content style.
            if(model.isShortPlay()) {
                model.setEvent_type("event_history_shortplay_expose");
                model.setBarTab(barTab);
                model.setResStyle(model.bookName);
                model.setSearchWord(searchWord);
            } else {
                model.setResStyle("history_new");
                model.setResId(model.position);
                model.setContentStyle(contentStyle);
            }
            model.setContent(model.kocValue);
            bookCover.setModel(model);

            // The rounded foreground drawable, sized to the cover, acts as a placeholder while the
            // image loads, and the error callback puts it back.
            bookCover.reset();
            String bookKey;
            final GradientDrawable coverForeground = new GradientDrawable();
            coverForeground.setShape(GradientDrawable.RECTANGLE);
            coverForeground.setCornerRadius(cornerRadiusPx);
            coverForeground.setColor(220340770);
            coverForeground.setStroke(0, 0);
            coverForeground.setSize(coverWidth, coverHeight);
            bookCover.setForegroundDrawable(coverForeground);
            // Short plays are keyed by type and playId, and other books by type and bookId parsed
            // as an Integer.
            if (model.isShortPlay()) {
                bookKey = BookshelfManager.getShortPlayKey(model.type, model.isShortPlay() ? (long) model.playId : Long.valueOf(model.bookId));
            } else {
                bookKey = BookshelfManager.getBookKey(model.type, Integer.valueOf(model.bookId));
            }
            // The key stored on the cover lets the callbacks ignore a late result for an earlier
            // model when this recycled row has since been bound to another book.
            bookCover.setTag(R.id.tag_key, bookKey);
            PluginRely.loadImage(bookKey, new ZyImageLoaderListener() {

                @Override
                public void onError(Exception error, String url, Drawable errorDrawable) {
                    // The placeholder is restored only when the failing key still matches the
                    // cover's current tag.
                    if (TextUtils.equals(url, (String) bookCover.getTag(R.id.tag_key))) {
                        bookCover.setForegroundDrawable(coverForeground);
                    }
                }

                @Override
                public void onResponse(Bitmap response, String imageUrl, boolean isImmediate) {
                    // The bitmap is shown only if the returned key still matches the current tag,
                    // so a stale load never overwrites a newer cover.
                    if (TextUtils.equals(imageUrl, (String) bookCover.getTag(R.id.tag_key))) {
                        bookCover.setBitmapInstant(response);
                    }
                }
            }, coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        }

    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onItemClickListener = onClickListener;
    }

    /**
     * String.replace wraps every literal occurrence of the keyword in the formatted highlight
     * string, and the result is parsed as HTML. For example, value "abcab" with keyword "ab" has
     * both "ab" runs wrapped. With an empty value or keyword, the value is returned unchanged.
     */
    public CharSequence highlightKeyword(String value, String keyword) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(keyword)) {
            value = value.replace(keyword, String.format(APP.getString(R.string.cloud_search_text), keyword));
            return Html.fromHtml(value);
        }
        return value;
    }

    /**
     * These XML-path constructors call initView without setting barTab or showActionButton.
     */
    public ReadHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
