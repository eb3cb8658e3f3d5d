/*
 * Shows a reading-menu panel with three style rows (compressed, normal, loose) and keeps their
 * selection icons in step with the chosen style. Callers pass the style maps and the selected key
 * through initStyleInfo before build, because build runs initSelectedState. That method tags each
 * row layout with the ReadThemeItem whose resolved style string matches the publish, fresh or def
 * resource. A row click reads that tag back, repaints the selection through changeStyleSelected
 * and passes the item with CHANGE_STYLE to the item listener. ReadMenuAdapter supplies the icons
 * and text colour in refreshTheme, and close reports a label chosen from whichever row icon is
 * selected.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ReadThemeItem;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.listener.StyleCloseListener;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;

import java.util.Iterator;
import java.util.Map;

public class WindowAdjustStyle extends WindowBase {

    /**
     * Sent as the second argument of onStyleChanged whenever a row is clicked.
     */
    public static final int CHANGE_STYLE = 2;
    private boolean isCustomMode;
    private String selectedStyleKey;
    /**
     * Read only by initSelectedState; when it is null, no row gets a tag.
     */
    private Map<String, ReadThemeItem> themeStyles;
    /**
     * Searched by getStyle2Layout, which needs it to be non-null.
     */
    private Map<String, ReadThemeItem> styleLayouts;

    private ImageView compressedStyleIcon;
    private ImageView compressedStyleSelectIcon;
    private ImageView normalStyleIcon;
    private ImageView normalStyleSelectIcon;
    private ImageView looseStyleIcon;
    private ImageView looseSelectIcon;

    private ImageView returnIcon;
    private TextView titleText;
    private TextView compressedTitle;
    private TextView normalTitle;
    private TextView looseTitle;

    private RelativeLayout compressedLayout;
    private RelativeLayout normalLayout;
    private RelativeLayout looseLayout;

    private StyleCloseListener closeListener;
    private StyleItemListener styleItemListener;

    /**
     * The tag is set only by initSelectedState. If a row was never tagged, styleItem is null:
     * changeStyleSelected then returns without change, and the listener still receives null.
     */
    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ReadThemeItem styleItem = (ReadThemeItem) v.getTag();
            changeStyleSelected(styleItem);
            if (styleItemListener != null) {
                styleItemListener.onStyleChanged(styleItem, CHANGE_STYLE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public WindowAdjustStyle(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public WindowAdjustStyle(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
    }

    public WindowAdjustStyle(Context context) {
        super(context);
    }

    /**
     * Runs at the end of build, after every view is found. All three select icons share one
     * resource, so only their selected state tells the rows apart.
     */
    private void refreshTheme() {
        returnIcon.setImageResource(ReadMenuAdapter.getAdjustStyleBackIconRes());
        int compresssedRes = ReadMenuAdapter.getCompressedRes();
        int normalRes = ReadMenuAdapter.getNormalRes();
        int looseRes = ReadMenuAdapter.getLooseRes();
        int selectRes = ReadMenuAdapter.getAdjustRowSelectRes();
        compressedStyleIcon.setImageResource(compresssedRes);
        normalStyleIcon.setImageResource(normalRes);
        looseStyleIcon.setImageResource(looseRes);

        compressedStyleSelectIcon.setImageResource(selectRes);
        normalStyleSelectIcon.setImageResource(selectRes);
        looseSelectIcon.setImageResource(selectRes);

        int color = ReadMenuAdapter.getMenuTextColor();
        titleText.setTextColor(color);
        compressedTitle.setTextColor(color);
        normalTitle.setTextColor(color);
        looseTitle.setTextColor(color);
    }

    /**
     * Each item's styleKey is looked up through APP.getString with the def string as default, so a
     * lookup that yields that default lands on the compressed row. If two items map to the same
     * row, the one iterated last owns both the tag and the selected state.
     */
    private void initSelectedState() {
        if (themeStyles != null) {
            Iterator<Map.Entry<String, ReadThemeItem>> iterator = themeStyles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ReadThemeItem> entry = iterator.next();
                ReadThemeItem styleItem = entry.getValue();
                String strStyleValue = APP.getString(styleItem.styleKey, APP.getString(R.string.def));
                boolean isSelected = styleItem.themeKey.equals(selectedStyleKey);
                // Custom themes are skipped whatever their style value, so they never tag a row.
                if (styleItem.themeKey.startsWith("theme_user")) {//自定义
                    continue;
                }
                if (strStyleValue.equals(APP.getString(R.string.publish))) {//正常
                    normalLayout.setTag(styleItem);
                    normalStyleSelectIcon.setSelected(isSelected);
                    normalStyleIcon.setSelected(isSelected);
                } else if (strStyleValue.equals(APP.getString(R.string.web))) {
                    continue;
                } else if (strStyleValue.equals(APP.getString(R.string.fresh))) {//宽松
                    looseLayout.setTag(styleItem);
                    looseStyleIcon.setSelected(isSelected);
                    looseSelectIcon.setSelected(isSelected);
                } else if (strStyleValue.equals(APP.getString(R.string.def))) {//默认紧密
                    compressedLayout.setTag(styleItem);
                    compressedStyleSelectIcon.setSelected(isSelected);
                    compressedStyleIcon.setSelected(isSelected);
                }
            }
        }


    }

    /**
     * The order matters: views must be found before initSelectedState and refreshTheme touch them,
     * and the click listeners rely on tags that initSelectedState has already set.
     */
    @Override
    public void build(int paramInt) {
        super.build(paramInt);
        enableAnimation();
        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.read_menu_adjust_style_layout, null);
        returnIcon = (ImageView) root.findViewById(R.id.Id_adjust_style_return_iv);
        titleText = (TextView) root.findViewById(R.id.Id_adjust_style_title);
        compressedTitle = (TextView) root.findViewById(R.id.Id_compressed_title);
        normalTitle = (TextView) root.findViewById(R.id.Id_normal_title);
        looseTitle = (TextView) root.findViewById(R.id.Id_loose_title);

        root.setBackground(ReadMenuAdapter.getAdjustStyleBgRes());

        compressedLayout = (RelativeLayout) root.findViewById(R.id.Id_adjust_style_compressed_layout);
        normalLayout = (RelativeLayout) root.findViewById(R.id.Id_adjust_style_normal_layout);
        looseLayout = (RelativeLayout) root.findViewById(R.id.Id_adjust_style_loose_layout);

        compressedStyleIcon = (ImageView) root.findViewById(R.id.Id_read_menu_compressed_style_iv);
        compressedStyleSelectIcon = (ImageView) root.findViewById(R.id.Id_read_menu_compressed_style_select_iv);
        normalStyleIcon = (ImageView) root.findViewById(R.id.Id_read_menu_normal_style_iv);
        normalStyleSelectIcon = (ImageView) root.findViewById(R.id.Id_read_menu_normal_style_select_iv);
        looseStyleIcon = (ImageView) root.findViewById(R.id.Id_read_menu_loose_style_iv);
        looseSelectIcon = (ImageView) root.findViewById(R.id.Id_read_menu_loose_style_select_iv);
        addButtom(root);


        // Needs initStyleInfo to have run first; otherwise themeStyles is null and every row is
        // left untagged.
        initSelectedState();

        // Adds the shape-specific left inset to the layout's own left padding and keeps the other
        // three sides.
        root.setPadding(DiffShapeScreenUtil.getLeftPadding() + root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());

        compressedLayout.setOnClickListener(styleClickListener);
        normalLayout.setOnClickListener(styleClickListener);
        looseLayout.setOnClickListener(styleClickListener);

        returnIcon.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                close();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        refreshTheme();
    }


    /**
     * Must be called before build, because build reads these fields right away. getStyle2Layout
     * reads themeItems later.
     */
    public void initStyleInfo(boolean isCustomModel, String selectedStyleKey, Map<String, ReadThemeItem> themeInfo, Map<String, ReadThemeItem> themeItems) {
        this.isCustomMode = isCustomModel;
        this.selectedStyleKey = selectedStyleKey;
        this.themeStyles = themeInfo;
        this.styleLayouts = themeItems;
    }

    /**
     * Left empty so this panel draws no extra bottom background; build sets the root background
     * itself.
     */
    @Override
    protected void addBottomBackground() {

    }

    /**
     * Unlike initSelectedState, an unresolved key defaults to "" here, so text that matches none
     * of the three strings clears every row. For example, text equal to fresh gives loose true and
     * the other two false.
     */
    public void changeStyleSelected(ReadThemeItem styleItem) {
        if (styleItem == null || styleItem.styleKey == null) {
            return;
        }
        String styleText = APP.getString(styleItem.styleKey, "");
        LOG.E("lyy_adjustStyle", "selected style is: " + styleText);
        boolean compressedSelected = false;
        boolean looseSelected = false;
        boolean normalSelected = false;
        if (styleText.equals(APP.getString(R.string.publish))) {
            normalSelected = true;
        } else if (styleText.equals(APP.getString(R.string.fresh))) {
            looseSelected = true;
        } else if (styleText.equals(APP.getString(R.string.def))) {
            compressedSelected = true;
        }
        compressedStyleSelectIcon.setSelected(compressedSelected);
        compressedStyleIcon.setSelected(compressedSelected);
        looseStyleIcon.setSelected(looseSelected);
        looseSelectIcon.setSelected(looseSelected);
        normalStyleSelectIcon.setSelected(normalSelected);
        normalStyleIcon.setSelected(normalSelected);

    }

    @Override
    public void close() {
        // The base close runs first. The label is worked out afterwards from icon states that
        // closing leaves unchanged.
        super.close();
        if (closeListener != null) {
            String currStyle = "";
            // The compressed icon is checked first. If no row is selected, the label falls through
            // to "正常".
            if (compressedStyleIcon.isSelected()) {
                currStyle = "紧密";
            } else if (looseStyleIcon.isSelected()) {
                currStyle = "宽松";
            } else {
                currStyle = "正常";
            }
            closeListener.onClose(currStyle);
        }
    }

    /**
     * Runs a linear search over styleLayouts and returns the first item whose themeKey equals
     * strStyleValue, or null if none does. A null strStyleValue throws at the equals call.
     */
    public ReadThemeItem getStyle2Layout(String strStyleValue) {
        ReadThemeItem styleItem = null;
        Iterator<Map.Entry<String, ReadThemeItem>> iterator = styleLayouts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ReadThemeItem> entry = iterator.next();
            styleItem = entry.getValue();
            String curStyleValue = styleItem.themeKey;
            if (strStyleValue.equals(curStyleValue)) {
                return styleItem;
            }
        }
        return null;
    }

    public void setListenerClose(StyleCloseListener listener) {
        this.closeListener = listener;
    }

    public void setListenerStyleItem(StyleItemListener listener) {
        this.styleItemListener = listener;
    }
}
