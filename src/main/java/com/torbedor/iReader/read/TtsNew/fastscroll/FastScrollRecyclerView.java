/*
 * A RecyclerView with a vertical linear layout that also builds, in code, a header row with a
 * single-line title and a down arrow. The header sits inside stickyContainer, which is added to
 * the list's parent just before the list when the view is attached. The header starts hidden;
 * outside code fills in the title and arrow and shows it.
 */
package com.torbedor.iReader.read.TtsNew.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 听书目录列表：带一个吸顶的卷标题（headerLayout，放在 stickyContainer 里，挂到列表的上方），
 * 卷标题的文字和展开箭头由目录控制器填写
 */
public class FastScrollRecyclerView extends RecyclerView {

    public FrameLayout stickyContainer;
    public RelativeLayout headerLayout;
    public TextView headerTitle;
    public ImageView arrowIcon;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setVerticalScrollBarEnabled(true);
        // 16dp in pixels; for example, density 3 gives 48px side padding and 24px top and bottom
        // padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        stickyContainer = new FrameLayout(context);
        headerLayout = new RelativeLayout(context);
        headerLayout.setPadding(pad, pad / 2, pad, pad / 2);
        headerTitle = new TextView(context);
        headerTitle.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        headerLayout.addView(headerTitle, titleParams);
        arrowIcon = new ImageView(context);
        // Uses a platform drawable, so no app resource is needed.
        arrowIcon.setImageResource(android.R.drawable.arrow_down_float);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        headerLayout.addView(arrowIcon, arrowParams);
        stickyContainer.addView(headerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // GONE so the header takes no space until it is shown.
        headerLayout.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 卷标题挂到列表所在的容器里，紧挨在列表前面
        if (stickyContainer.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            // Inserting at the list's own index moves the list down one place, so the container
            // comes first. The null-parent check keeps a reattach from adding it twice, and a
            // parent that is not a ViewGroup gets no header.
            parent.addView(stickyContainer, parent.indexOfChild(this), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
