package com.torbedor.iReader.ui.view.widget.slidingBar;

/**
 * Style of a sliding tab strip: how the tabs are placed (fixed / scrollable / centred) and which
 * indicator it draws. The value comes from the layout attribute.
 */
public class DialogVisibilityHelper {

    public static final int STYLE_FIXED = 0;
    public static final int STYLE_SCROLLABLE = 1;
    public static final int STYLE_CENTER = 2;

    public static final int INDICATOR_LINE = 0;
    public static final int INDICATOR_ROUND = 1;

    private final int value;

    private DialogVisibilityHelper(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** tab 的排布方式 */
    public static DialogVisibilityHelper fromValue(int value) {
        return new DialogVisibilityHelper(value);
    }

    /** tab 的样式 */
    public static DialogVisibilityHelper fromStyle(int style) {
        return new DialogVisibilityHelper(style);
    }

    /** 指示器的样式 */
    public static DialogVisibilityHelper createIndicator(int indicatorStyle) {
        return new DialogVisibilityHelper(indicatorStyle);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DialogVisibilityHelper && ((DialogVisibilityHelper) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
