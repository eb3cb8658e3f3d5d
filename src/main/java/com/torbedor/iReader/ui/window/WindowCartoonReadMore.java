/*
 * Builds the comic settings panel: a brightness line over a row of five buttons, each tagged,
 * placed in the bottom panel of WindowBase. Brightness values from initBrightInfo and the
 * orientation from setScreenPortrait must be set before build, which reads them once. Button
 * clicks go through a wrapper to menuClickListener, so the listener may be set before or after
 * build. setReadModeByPage can restyle the mode buttons at any time after build. refreshLayout
 * acts once for each setNeedRefresh(true), re-reading the orientation and the brightness settings
 * from the read config.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_BrightSetting;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The settings panel of the comic reader: brightness with eye protection, the paging mode (left
 * and right, or up and down), landscape, and more settings. Its buttons report to the menu click
 * listener by their tags: PROTECT_EYES, LEFT_RIGHT, UP_DOWN, ADJUST_SCREEN_LL, SETTING.
 */
public class WindowCartoonReadMore extends WindowBase {

    /**
     * build sets each of these as its button's view tag, so one shared click listener can tell the
     * buttons apart.
     */
    public static final String TAG_PROTECT_EYES = "PROTECT_EYES";
    public static final String TAG_LEFT_RIGHT = "LEFT_RIGHT";
    public static final String TAG_UP_DOWN = "UP_DOWN";
    public static final String TAG_ADJUST_SCREEN = "ADJUST_SCREEN_LL";
    public static final String TAG_SETTING = "SETTING";

    private boolean isBookVip;
    private String bookId;
    private boolean needRefresh;
    private boolean readByPage;
    /**
     * Defaults true, so the mode buttons stay fully opaque until setReadModeByPage says otherwise.
     */
    private boolean modeAllowed = true;
    private OnClickListener menuClickListener;

    /**
     * Used only by build's setupBrightness; changing them after build leaves the brightness line
     * as it was.
     */
    private int brightMax;
    private int brightMin;
    private int brightCur;
    private boolean autoBright;
    private ListenerBright brightListener;
    private ListenerEye eyeListener;

    private Line_BrightSetting brightSettingView;
    private TextView leftRightView;
    private TextView upDownView;
    private TextView screenView;

    public WindowCartoonReadMore(Context context) {
        super(context);
    }

    public void setScreenPortrait(boolean portrait) {
        // build chooses the screen button's label from this inherited field.
        mIsScreenPortrait = portrait;
    }

    public void setBookVip(boolean isVip, String bookId) {
        this.isBookVip = isVip;
        this.bookId = bookId;
    }

    public void setOnMenuOnClickListener(OnClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * @param max      highest slider value
     * @param min      lowest slider value
     * @param current  current value
     * @param autoBright the system brightness is followed
     */
    public void initBrightInfo(int max, int min, int current, boolean autoBright, ListenerBright listener, ListenerEye eyeListener) {
        this.brightMax = max;
        this.brightMin = min;
        this.brightCur = current;
        this.autoBright = autoBright;
        this.brightListener = listener;
        this.eyeListener = eyeListener;
    }

    /**
     * Marks the paging mode in use: by page (left and right) or scrolled (up and down). allowed
     * tells whether that mode can be chosen in this orientation; the mode buttons are dimmed when
     * it cannot.
     */
    public void setReadModeByPage(boolean byPage, boolean allowed) {
        readByPage = byPage;
        modeAllowed = allowed;
        // Before build, applyReadMode returns early; build calls it again, so the stored mode
        // still appears.
        applyReadMode();
    }

    /** The next refreshLayout takes the orientation and the brightness anew. */
    public void setNeedRefresh(boolean need) {
        needRefresh = need;
    }

    public void refreshLayout() {
        // One-shot guard: each setNeedRefresh(true) allows a single re-read.
        if (!needRefresh) {
            return;
        }
        needRefresh = false;
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        mIsScreenPortrait = getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (screenView != null) {
            screenView.setText(mIsScreenPortrait ? "横屏" : "竖屏");
        }
        if (brightSettingView != null) {
            boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
            // Night mode has its own brightness and auto fields. The 0–1 brightness becomes a
            // truncated percent: 0.456 gives 45.
            float bright = night ? ConfigMgr.getInstance().getReadConfig().mBrightnessForNight : ConfigMgr.getInstance().getReadConfig().mBrightness;
            boolean auto = night ? ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight : ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightSettingView.updateState(auto, (int) (bright * 100));
        }
        applyReadMode();
    }

    public void updateEyeStatus() {
        if (brightSettingView != null) {
            brightSettingView.updateSysIcon(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }

    private void applyReadMode() {
        // Both views are null until build, so calls made earlier only record the mode.
        if (leftRightView == null || upDownView == null) {
            return;
        }
        leftRightView.setSelected(readByPage);
        upDownView.setSelected(!readByPage);
        int selected = ReadMenuAdapter.getMenuTextColor();
        // Keeps the RGB of the selected color and sets alpha to 0x80: 0xFF333333 becomes
        // 0x80333333.
        int normal = (selected & 0x00ffffff) | 0x80000000;
        leftRightView.setTextColor(readByPage ? selected : normal);
        upDownView.setTextColor(readByPage ? normal : selected);
        // A disallowed mode dims both buttons to 0.4 alpha; they still send clicks to the
        // listener.
        leftRightView.setAlpha(modeAllowed ? 1f : 0.4f);
        upDownView.setAlpha(modeAllowed ? 1f : 0.4f);
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        // The panel paints its own background; addButtom also colors the outer bottom layout
        // through addBottomBackground.
        panel.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
        int pad = Util.dipToPixel2(getContext(), 12);
        panel.setPadding(pad, pad, pad, pad);

        brightSettingView = new Line_BrightSetting(getContext());
        Aliquot reduce = new Aliquot(0, R.drawable.icon_read_menu_reduce_bright, 1);
        Aliquot add = new Aliquot(0, R.drawable.icon_read_menu_add_bright, 0);
        reduce.mAliquotValue = -1;
        add.mAliquotValue = 1;
        brightSettingView.setupBrightness(brightMax, brightMin, brightCur, reduce, add, autoBright);
        brightSettingView.setBrightListener(brightListener);
        brightSettingView.setEyeListener(eyeListener);
        panel.addView(brightSettingView);

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        addButton(row, "护眼", TAG_PROTECT_EYES);
        leftRightView = addButton(row, "左右翻页", TAG_LEFT_RIGHT);
        upDownView = addButton(row, "上下翻页", TAG_UP_DOWN);
        // The label reflects mIsScreenPortrait at build time; refreshLayout relabels it later.
        screenView = addButton(row, mIsScreenPortrait ? "横屏" : "竖屏", TAG_ADJUST_SCREEN);
        addButton(row, "更多设置", TAG_SETTING);
        panel.addView(row);
        // Called here because leftRightView and upDownView exist only from this point.
        applyReadMode();
        // The first addButtom call creates the bottom layout that WindowBase animates and uses for
        // its touch hit test.
        addButtom(panel);
    }

    private TextView addButton(LinearLayout row, String text, String tag) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setTextSize(13);
        button.setTextColor(ReadMenuAdapter.getMenuTextColor());
        button.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(getContext(), 10);
        button.setPadding(0, pad, 0, pad);
        // menuClickListener is read at click time, so a listener set after build still gets
        // clicks; while it is null, clicks are ignored.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 gives each of the five buttons an equal column.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }
}
