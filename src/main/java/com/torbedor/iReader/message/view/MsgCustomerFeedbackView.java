/*
 * Builds a message-list row in code. A content row holds a 41.33dp avatar with a point marker, a
 * weighted column with a title and a subtitle, and a right-pointing arrow, and a divider sits
 * below it. Every child is created in the constructor, and titleView and subtitleView are public
 * fields for callers to fill. Only the avatar image and its point marker have setters. As in
 * MsgCommunityView, a touch listener stores the last touch position for later reads.
 */
package com.torbedor.iReader.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.message.MessageImageLoader;
import com.torbedor.iReader.tools.Util;

public class MsgCustomerFeedbackView extends LinearLayout {

    public TextView        titleView;
    public TextView        subtitleView;
    public AvatarWithPointView    avatarView;
    public View            divider;

    private int            touchX;
    private int            touchRawY;

    /**
     * The int cast truncates the converted 41.33dp value. getAvatarSize returns this same number,
     * so callers can request images at the exact displayed size.
     */
    private static final int avatarSize     = (int) Util.dipToPixel4(41.33f);
    /**
     * Adding 0.75 before truncation rounds up any fraction of 0.25 or more, so 0.3 becomes 1
     * rather than 0.
     */
    private static final int dividerHeight  = (int) (Util.dipToPixel4(0.33f) + 0.75f);
    private static final int horizontalPadding = Util.dipToPixel2(20);
    private static final int subtitleTopMargin = Util.dipToPixel2(5);
    private static final int dividerTopMargin  = Util.dipToPixel2(17);
    private static final int arrowWidth       = Util.dipToPixel2(7);
    private static final int arrowHeight      = Util.dipToPixel2(12);
    private static final int textPadding      = Util.dipToPixel2(12);

    public MsgCustomerFeedbackView(Context context) {
        this(context, null);
    }

    public MsgCustomerFeedbackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgCustomerFeedbackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        // 记录触摸位置
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stores x relative to this view and y in screen coordinates. Returning false
                // leaves the event for normal click handling.
                touchX = (int) event.getX();
                touchRawY = (int) event.getRawY();
                return false;
            }
        });
    }

    private void initViews(Context context) {
        // === 内容行 ===
        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setOrientation(HORIZONTAL);
        contentRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) contentRow.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

        // 头像
        avatarView = new AvatarWithPointView(context);
        avatarView.setId(R.id.id_avatar);
        // A bundled icon is shown until setAvatarUrl loads a remote image.
        avatarView.setImageResource(R.drawable.icon_msg_message);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setLayoutParams(new LayoutParams(avatarSize, avatarSize));

        // 文字容器
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(VERTICAL);
        textContainer.setPadding(textPadding, 0, textPadding, 0);
        // Weight 1 gives the text column all width left after the avatar and arrow. The arrow
        // stays at the right edge, and long titles ellipsize instead of pushing it out.
        textContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) textContainer.getLayoutParams()).weight = 1;

        // 标题
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(0xff333333);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textContainer.addView(titleView);

        // 副标题
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        subtitleView.setTextColor(0xff999999);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) subtitleView.getLayoutParams()).topMargin = subtitleTopMargin;
        textContainer.addView(subtitleView);

        // 箭头
        ImageView arrowView = new ImageView(context);
        arrowView.setLayoutParams(new LayoutParams(arrowWidth, arrowHeight));
        // The arrow bitmap is fetched directly from VolleyLoader when each row is constructed.
        Bitmap arrowBitmap = VolleyLoader.getInstance().get(context, R.drawable.icon_msg_arrow_next);
        arrowView.setImageBitmap(arrowBitmap);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        ((LayoutParams) arrowView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

        contentRow.addView(avatarView);
        contentRow.addView(textContainer);
        contentRow.addView(arrowView);

        // 分割线
        divider = new View(context);
        divider.setBackgroundColor(0xfff2f2f2);
        // The 17dp top margin matches the root's 17dp top padding, so the content row sits between
        // equal gaps above and below.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
        ((LayoutParams) divider.getLayoutParams()).topMargin = dividerTopMargin;

        // === 根容器 ===
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        this.setPadding(horizontalPadding, dividerTopMargin, horizontalPadding, 0);

        this.addView(contentRow);
        this.addView(divider);

        this.setBackgroundResource(R.drawable.message_list_item_bg);
    }

    /**
     * 加载头像
     */
    public void setAvatarUrl(String avatarUrl) {
        // The avatar is loaded at avatarSize for both width and height.
        MessageImageLoader.loadAvatar(avatarView, avatarUrl, avatarSize, avatarSize);
    }

    /**
     * 设置小红点
     */
    public void setPointVisible(boolean visible) {
        if (avatarView != null) {
            avatarView.setPointVisible(visible);
        }
    }

    /**
     * Returns the avatar's side length in pixels, the same value used for its layout and image
     * requests.
     */
    public int getAvatarSize() {
        return avatarSize;
    }

    public int getTouchX() {
        return touchX;
    }

    public int getTouchRawY() {
        return touchRawY;
    }
}
