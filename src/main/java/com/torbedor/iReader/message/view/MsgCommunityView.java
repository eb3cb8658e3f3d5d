/*
 * Builds a message-list row entirely in code. On the left is a 48dp avatar area holding either one
 * large avatar or two overlapping small ones. On the right is a vertical text column with a title
 * and subtitle, a summary, a count badge, a detail line and a hairline divider. Every child is
 * created once in the constructor and exposed as a public field, so callers set text directly,
 * while setAvatars controls avatar size, visibility, border and loading. loadAvatar uses each
 * avatar view's tag as the URL it currently expects, so an image arriving for an older URL is
 * dropped. A touch listener stores the last touch position for callers to read later.
 */
package com.torbedor.iReader.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.cache.BitmapUtil;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

public class MsgCommunityView extends LinearLayout {

    public LinearLayout     textRow;
    public TextView         titleView;
    public TextView         subtitleView;
    public TextView         detailView;
    public TextView         summaryView;
    public TextView         countBadge;
    public View             divider;
    public AvatarWithPointView     avatarView;
    public AvatarWithPointView     secondAvatarView;

    /**
     * Last touch position recorded by the listener: touchX is relative to this view and touchRawY
     * is in screen coordinates. Both read 0 until the first touch.
     */
    private int             touchX;
    private int             touchRawY;

    /**
     * These pixel sizes are converted from dp once, when the class is initialised, and every
     * instance shares them.
     */
    private static final int subtitleLeftMargin  = Util.dipToPixel2(4);
    private static final int badgePadding        = Util.dipToPixel2(5);
    private static final int smallPadding        = Util.dipToPixel2(8);
    private static final int badgeBottomMargin   = Util.dipToPixel2(9);
    private static final int contentPaddingLeft  = Util.dipToPixel2(12);
    private static final int avatarTopMargin     = Util.dipToPixel2(15);
    private static final int titleBottomPadding  = Util.dipToPixel2(16);
    private static final int standardPadding     = Util.dipToPixel2(20);
    private static final int avatarSmallSize     = Util.dipToPixel2(32);
    private static final int avatarLargeSize     = Util.dipToPixel2(48);
    /**
     * Adding 0.5 before the int cast rounds a positive value to the nearest pixel instead of
     * truncating it, so 0.99 becomes 1 rather than 0.
     */
    private static final int dividerHeight       = (int) (Util.dipToPixel4(0.33f) + 0.5f);

    public MsgCommunityView(Context context) {
        this(context, null);
    }

    public MsgCommunityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgCommunityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        // 记录触摸位置
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the coordinates of every event type, including down, move and up.
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                touchX = (int) event.getX();
                touchRawY = (int) event.getRawY();
                return false;
            }
        });
    }

    /**
     * Every public field is created here, so this must run before any setter. Children are added
     * in display order. In the avatar container the first avatar is added after the second, so it
     * draws on top where they overlap.
     */
    private void initViews(Context context) {
        // === 头像区域 ===
        RelativeLayout avatarContainer = new RelativeLayout(context);
        avatarContainer.setLayoutParams(new LayoutParams(avatarLargeSize, avatarLargeSize));
        ((LayoutParams) avatarContainer.getLayoutParams()).topMargin = avatarTopMargin;

        // 第二个头像（左下）
        secondAvatarView = new AvatarWithPointView(context);
        secondAvatarView.setId(R.id.id_avatar2);
        secondAvatarView.setLayoutParams(new RelativeLayout.LayoutParams(avatarSmallSize, avatarSmallSize));
        ((RelativeLayout.LayoutParams) secondAvatarView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 第一个头像（右上）
        avatarView = new AvatarWithPointView(context);
        avatarView.setId(R.id.id_avatar);
        avatarView.setLayoutParams(new RelativeLayout.LayoutParams(avatarSmallSize, avatarSmallSize));
        ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        avatarContainer.addView(secondAvatarView);
        avatarContainer.addView(avatarView);

        // Both avatars start hidden, and setAvatars decides which ones show and at what size.
        avatarView.setVisibility(INVISIBLE);
        secondAvatarView.setVisibility(INVISIBLE);

        // === 文字区域 ===
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(0xa5101010);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTextColor(0x58101010);
        subtitleView.setMaxLines(1);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) subtitleView.getLayoutParams()).leftMargin = subtitleLeftMargin;

        textRow = new LinearLayout(context);
        textRow.setOrientation(HORIZONTAL);
        textRow.addView(titleView);
        textRow.addView(subtitleView);
        // The 20dp right padding keeps the text clear of the row's right edge, and the 8dp bottom
        // padding separates this row from the summary.
        textRow.setPadding(0, 0, standardPadding, smallPadding);

        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        summaryView.setTextColor(0xff222222);
        summaryView.setMaxLines(1);
        summaryView.setIncludeFontPadding(false);
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        summaryView.setPadding(0, 0, standardPadding, smallPadding);

        countBadge = new TextView(context);
        countBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countBadge.setTextColor(0x58222222);
        countBadge.setMaxLines(1);
        countBadge.setIncludeFontPadding(false);
        countBadge.setEllipsize(TextUtils.TruncateAt.END);
        countBadge.setBackgroundColor(0x09222222);
        countBadge.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);
        // The badge gets a 20dp right margin, a 9dp bottom margin and a 4dp top margin, so it sits
        // apart from the summary and the detail line.
        countBadge.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) countBadge.getLayoutParams()).rightMargin = standardPadding;
        ((LayoutParams) countBadge.getLayoutParams()).bottomMargin = badgeBottomMargin;
        ((LayoutParams) countBadge.getLayoutParams()).topMargin = subtitleLeftMargin;

        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        detailView.setTextColor(0x59222222);
        detailView.setMaxLines(1);
        detailView.setIncludeFontPadding(false);
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        detailView.setPadding(0, 0, 0, titleBottomPadding);
        detailView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 分割线
        divider = new View(context);
        divider.setBackgroundColor(0x1a222222);
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));

        // === 文字容器 ===
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        contentContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentContainer.setPadding(contentPaddingLeft, standardPadding, 0, 0);
        contentContainer.addView(textRow);
        contentContainer.addView(summaryView);
        contentContainer.addView(countBadge);
        contentContainer.addView(detailView);
        // The divider sits inside the text column. It therefore starts 20dp root padding + 48dp
        // avatar + 12dp column padding = 80dp from the left and never runs under the avatar.
        contentContainer.addView(divider);

        // === 根容器 ===
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);
        // The root has no top padding. Vertical spacing comes from the text column's 20dp top
        // padding and the avatar area's 15dp top margin.
        this.setPadding(standardPadding, 0, 0, 0);

        this.addView(avatarContainer);
        this.addView(contentContainer);

        this.setBackgroundResource(R.drawable.message_list_item_bg);
    }

    /**
     * 设置头像
     * @param avatar1 第一头像/右上头像
     * @param avatar2 第二头像/左下头像
     */
    public void setAvatars(String avatar1, String avatar2) {
        // An empty avatar2 selects the single-avatar layout. The first avatar's size, visibility
        // and border are set in both branches because an earlier call may have left the other
        // layout in place. The second avatar keeps its 32dp size throughout.
        if (STR.isEmpty(avatar2)) {
            // 单头像：铺满头像区域
            ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).width = avatarLargeSize;
            ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).height = avatarLargeSize;
            avatarView.setVisibility(VISIBLE);
            secondAvatarView.setVisibility(GONE);
            // Passes zero colour and width in place of the white 1dp border that the two-avatar
            // branch sets.
            avatarView.setBorder(0, 0);
            loadAvatar(avatarView, avatar1, avatarLargeSize, avatarLargeSize);
        } else {
            // 双头像：第一个小头像在右上，第二个小头像在左下
            ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).width = avatarSmallSize;
            ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).height = avatarSmallSize;
            avatarView.setVisibility(VISIBLE);
            // Two 32dp avatars in a 48dp box overlap by 16dp in each direction, and the white
            // border marks where one ends over the other.
            avatarView.setBorder(0xffffffff, Util.dipToPixel2(1));

            secondAvatarView.setVisibility(VISIBLE);
            secondAvatarView.setBorder(0xffffffff, Util.dipToPixel2(1));

            loadAvatar(avatarView, avatar1, avatarSmallSize, avatarSmallSize);
            loadAvatar(secondAvatarView, avatar2, avatarSmallSize, avatarSmallSize);
        }
    }

    /**
     * 设置小红点
     */
    public void setPointVisible(boolean visible) {
        // Only the first avatar carries the point marker; the second avatar is never touched here.
        if (avatarView != null) {
            avatarView.setPointVisible(visible);
        }
    }

    /**
     * Returns the x of the most recent touch, relative to this view.
     */
    public int getTouchX() {
        return touchX;
    }

    public int getTouchRawY() {
        return touchRawY;
    }

    /**
     * 加载头像
     */
    private void loadAvatar(final AvatarWithPointView imageView, final String url, int w, int h) {
        // The view's tag holds the URL last requested for it. The old bitmap is cleared only when
        // that URL changes, so asking again for the same URL keeps the current image on screen
        // instead of flashing blank.
        Object tag = imageView.getTag();
        // 地址变化时先清空旧图片
        if (tag == null || !tag.equals(url)) {
            imageView.setImageBitmap(null);
        }
        imageView.setTag(url);
        ZyImageLoaderListener listener = new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean fromCache) {
                Object tag = imageView.getTag();
                // Applies the bitmap only if the view still expects this URL and the bitmap is not
                // recycled. A response from an earlier request is dropped. A null url leaves a
                // null tag, so no image is ever applied.
                if (null != tag && tag instanceof String && tag.equals(url) && !BitmapUtil.isRecycled(bitmap)) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // Errors are ignored, so the view stays blank after a URL change, or keeps its earlier
            // image when the URL is unchanged.
            @Override
            public void onError(Exception error, String url, Drawable drawable) {
            }
        };
        // The requested width and height are the pixel size the avatar will occupy: 48dp for a
        // single avatar and 32dp for each of a pair.
        ZyImageLoader.getInstance().get(url, listener, w, h);
    }
}
