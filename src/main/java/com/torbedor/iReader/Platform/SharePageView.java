package com.torbedor.iReader.Platform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.cihuai.R;

/**
 * One page of the share card (layout share_card_page): book, digest, the sharer or the comment
 * stars, the idea and the QR code, on one of four template backgrounds. Template 2 (and every
 * comment page) gets the blurred book cover as background.
 */
public class SharePageView extends FrameLayout {

    private static final int[] DAY_COLORS = {0xFFFFFFFF, 0xFFF6EFE3, 0xFF5B6B7C, 0xFFE9F1EC};
    private static final int[] NIGHT_COLORS = {0xFF2B2B2B, 0xFF33302B, 0xFF262B31, 0xFF2A302C};

    public TextView digestView;
    public View userInfoLayout;
    public View ideaLayout;
    private DialogVisibilityHelper pageBackground;
    private int templateIndex;

    public SharePageView(Context context) {
        this(context, null);
    }

    public SharePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the page.
     *
     * @param forImage  the page is drawn into the shared image (off screen, no outer margin)
     * @param isComment a book comment instead of an excerpt
     * @param night     night colours
     * @param index     the template, 0 to 3
     */
    public void setupPage(boolean forImage, boolean isComment, boolean night, int index) {
        removeAllViews();
        templateIndex = index;
        LayoutInflater.from(getContext()).inflate(R.layout.share_card_page, this, true);
        digestView = findViewById(R.id.id_share_digest);
        userInfoLayout = findViewById(R.id.id_share_user_info_layout);
        ideaLayout = findViewById(R.id.id_share_idea_layout);
        View comment = findViewById(R.id.id_share_comment);
        if (comment != null) {
            comment.setVisibility(isComment ? View.VISIBLE : View.GONE);
        }
        int[] colors = night ? NIGHT_COLORS : DAY_COLORS;
        int color = colors[Math.max(0, Math.min(colors.length - 1, index))];
        pageBackground = new DialogVisibilityHelper(color);
        setBackgroundDrawable(pageBackground);
        boolean darkPage = night || index == 2 || isComment;
        int textColor = darkPage ? Color.WHITE : 0xFF222222;
        if (digestView != null) {
            digestView.setTextColor(textColor);
        }
        TextView name = findViewById(R.id.id_book_name);
        if (name != null) {
            name.setTextColor(textColor);
        }
        if (!forImage) {
            int margin = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(margin, margin, margin, margin);
        }
    }

    public int getTemplateIndex() {
        return templateIndex;
    }

    /**
     * The page's background, which takes the blurred cover.
     */
    @Override
    public DialogVisibilityHelper getBackground() {
        return pageBackground;
    }
}
