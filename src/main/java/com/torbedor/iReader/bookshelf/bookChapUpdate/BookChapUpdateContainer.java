/*
 * Bookshelf card that tells the reader a followed book has new chapters, shows its name, chapter
 * count and cover, and reports the user's choice. bind stores the BookChapUpdate, fills the texts,
 * starts the cover download and records a popup event. When the cover arrives, its dominant color
 * is extracted asynchronously and applyThemeColor recolors the card. Clicks on the close and
 * continue buttons go to the listener set by setActionListener and are tracked with the bound
 * book's name and id, while hide and show toggle visibility through the wasHidden flag.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONObject;

/**
 * 书架书籍更新提示View
 */
public class BookChapUpdateContainer extends ConstraintLayout implements View.OnClickListener {

    private ImageView closeButton;
    private TextView nameView;
    private TextView descView;
    private TextView continueButton;
    private MultiShapeView coverView;

    private BookChapUpdate bookUpdate;
    private boolean wasHidden;
    private ChapUpdateListener actionListener;

    public BookChapUpdateContainer(Context context) {
        super(context); this.initViews();
    }

    public BookChapUpdateContainer(Context context, AttributeSet attrs) {
        super(context, attrs); this.initViews();
    }

    public BookChapUpdateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); this.initViews();
    }

    /**
     * Every constructor ends here, so the layout is inflated and the child views exist before any
     * setter runs. The card itself is also a click target, but onClick only acts on the two
     * buttons.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.book_chap_update_layout, this);
        this.coverView = findViewById(R.id.cover_iv);
        coverView.setCornerRadius(Util.dipToPixel2(2));

        this.closeButton = findViewById(R.id.close_iv);
        this.nameView = findViewById(R.id.book_name_tv);
        this.descView = findViewById(R.id.book_des_tv);
        this.continueButton = findViewById(R.id.read_continue_tv);

        this.closeButton.setOnClickListener(this);
        this.continueButton.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    /**
     * Reads bookUpdate, so bind must run first; any exception, including one from a null
     * bookUpdate, is caught so tracking does not break the click.
     */
    private void trackClick(String content) {
        try {
            JSONObject data = new JSONObject();
            data.put("window_name", "阅读更新提醒");
            data.put("content", content);
            data.put("book_name", bookUpdate.getBookName());
            data.put("book_id", bookUpdate.getBookId());
            SensorsDataHelper.trackEvent("click_window", data);
        } catch (Exception e) {}
    }

    private void trackPopWindow() {
        // Records the popup only when the view and its ancestors are visible, so binding while
        // hidden logs nothing.
        if (this.isShown()) {
            try {
                JSONObject data = new JSONObject();
                data.put("window_name", "阅读更新提醒");
                SensorsDataHelper.trackEvent("pop_window", data);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    public void setBookName(String bookName) {
        nameView.setText(bookName);
    }

    private boolean coverLoaded;
    private String extraInfo;
    /**
     * Downloads the cover by book id and caches it under the local cover path with its extension
     * removed. A recycled bitmap is ignored, and failures leave the current cover in place.
     */
    public void loadCover(final BookChapUpdate chapUpdate) {
        String bookfilePath = FILE.getNameNoPostfix(PATH.getBookCoverPath(chapUpdate.getFilePath()));
        LOG.E("阅读更新提醒", "setCover bookfilePath = " + bookfilePath);
        String url = URL.URL_COVER_DOWNLOAD + chapUpdate.getBookId();
        url = URL.appendURLParam(url);
        LOG.E("阅读更新提醒", "url = " + url);
        VolleyLoader.getInstance().get(url, bookfilePath, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (!BM.isRecycle(response.mBitmap)) {
                    coverView.setBitmapInstant(response.mBitmap);
                    // The color found is handed to applyThemeColor once the palette work finishes.
                    PluginRely.getColorFromPaletteAsync(response.mBitmap,
                            PluginRely.PaletteEnumColor.DOMINANT_COLOR, -2078, new PluginRely.PaletteAsyncCallback() {
                                @Override
                                public void onGenerated(int color) {
                                    applyThemeColor(color);
                                }
                            });
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    public void setUpdatedChapterNum(int chaptersNum) {
        descView.setText("你追更的书籍，已更新" + chaptersNum + "章");
    }

    public void bind(BookChapUpdate chapUpdate) {
        this.bookUpdate = chapUpdate;
        this.setBookName(chapUpdate.getBookName());
        this.setUpdatedChapterNum(chapUpdate.getUpdatedChapterNum());
        LOG.E("阅读更新提醒", "bookfilePath = " + chapUpdate.getFilePath());
        this.loadCover(chapUpdate);
        this.trackPopWindow();
    }

    /**
     * Only undoes a hide() call; a card that was never hidden through hide() stays as it is, even
     * if it is not visible.
     */
    public void show() {
        if (this.wasHidden) {
            this.wasHidden = false;
            this.setVisibility(View.VISIBLE);
        }
    }

    public void setActionListener(ChapUpdateListener listener) {
        this.actionListener = listener;
    }

    /**
     * Derives every color from one source color. The background and title colors come from
     * Util.adjustColor with different parameters, and the description uses the title color with
     * 0.55 transparency applied.
     */
    public void applyThemeColor(int color) {
        int bgColor = Util.adjustColor(color, 5.0f, 96.0f);
        int titleColor = Util.adjustColor(color, 30.0f, 30.0f);
        int descColor = Util.addTransparency(0.55f, titleColor);
        this.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8),  bgColor));
        this.nameView.setTextColor(titleColor);
        this.descView.setTextColor(descColor);
        this.continueButton.setTextColor(titleColor);
    }

    /**
     * Acts only when the card is shown, and sets wasHidden so a later show() restores it.
     */
    public void hide() {
        if (this.isShown()) {
            this.wasHidden = true;
            this.setVisibility(View.GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // actionListener must be set before either button is clicked, since it is called without a
        // null check.
        if (closeButton == view) {
            actionListener.onAction(ChapUpdateListener.ACTION_CLOSE, bookUpdate);
            trackClick("关闭");
        } else if (continueButton == view){
            actionListener.onAction(ChapUpdateListener.ACTION_CONTINUE, bookUpdate);
            trackClick("继续读");
        }

        // Runs for every click, including taps on the card body that trigger no action.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Receives ACTION_CLOSE or ACTION_CONTINUE together with the bound update.
     */
    public interface ChapUpdateListener {
        int ACTION_CLOSE    = 1;
        int ACTION_CONTINUE = 2;
        void onAction(int action, BookChapUpdate update);
    }
}
