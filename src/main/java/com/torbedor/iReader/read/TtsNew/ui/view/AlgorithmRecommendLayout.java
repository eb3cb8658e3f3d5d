/*
 * Builds, in code, a vertical card for a voice recommendation section: a translucent background
 * with rounded top corners, a one-line title row, and below it a container holding a vertical
 * RecyclerView. The one-argument constructor chains down to the LinearLayout constructor and then
 * runs initViews, which creates every child view. setRecommended later puts the section name into
 * the title. The RecyclerView gets a LinearLayoutManager but no adapter here, and the field is
 * public.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;
import com.torbedor.utils.Util;

public class AlgorithmRecommendLayout extends LinearLayout {

    private TextView titleView;
    private int spacing;
    VoiceRecommended recommended;
    public RecyclerView recyclerView;
    private LinearLayout listContainer;
    private Context context;
    int edgeMargin=Util.dipToPixel2(getContext(),20);

    /**
     * Child views are created only on this path, after the chained constructors return. initViews
     * must run before setRecommended, because updateTitle writes to titleView.
     */
    public AlgorithmRecommendLayout(Context context) {
        this(context, null);


        this.context=context;
        initViews(context);

    }

    private void updateTitle(VoiceRecommended recommended) {
        if (recommended == null || recommended.getBooks().isEmpty()) {
            return;
        }
        titleView.setText(recommended.getSectionName());
    }

    /**
     * Uses a 12dp radius converted to pixels; of the eight radius values passed, only the first
     * four carry it and the last four are zero.
     */
    private Drawable createBackground() {
        int radius = Util.dipToPixel(getContext(), 12);
        return Util.getShapeRoundBg(0,0, new float[] {radius, radius, radius, radius,0,0,0,0},getResources().getColor(R.color.color_0DFFFFFF) );

    }

    private void initViews(Context context) {
        int padding = Util.dipToPixel(context, 16);
        int vSpace = Util.dipToPixel(context, 8);
        int hSpace = Util.dipToPixel(context, 12);
        // View.setBackground exists only from API 16, so on older devices the card has no
        // background.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(createBackground());
        }
        // Margins are 12dp on the left, top and right and zero at the bottom, and the params are
        // RecyclerView's own type.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lp.setMargins(hSpace, hSpace, hSpace, 0);
        setLayoutParams(lp);
        setPadding(hSpace,padding,hSpace,padding);
        setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        addView(relativeLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The title sits at the left, vertically centred in the header row, at 18sp, and a long
        // section name is cut to one line ending in an ellipsis.
        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setLayoutParams(titleLp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(this.getResources().getColor(R.color.color_white));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        relativeLayout.addView(titleView);

        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView=new RecyclerView(context);

        listContainer.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    /**
     * A null argument throws NullPointerException at getBooks. An empty book list returns early,
     * so the stored section and title keep their earlier values.
     */
    public void setRecommended(VoiceRecommended recommended) {
        recommended.getBooks();
        if (recommended.getBooks().isEmpty()) {
            return;
        }
        this.recommended = recommended;
        updateTitle(recommended);
    }

    public AlgorithmRecommendLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AlgorithmRecommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
