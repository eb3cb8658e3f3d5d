/*
 * Plain mutable holder with no logic of its own: each private field has one setter that stores the
 * argument exactly as given and one getter that returns it, so nothing is validated, clamped or
 * converted on the way in or out. Until its setter runs, a number reads as 0, a flag as false and
 * a string as null, and a reader of this object must cope with those values. The fields are not
 * linked: changing one never updates another, and there is no locking, so sharing an instance
 * between threads is up to the callers.
 */
package com.torbedor.iReader.read.Core;

/**
 * What the layout engine needs to lay out and draw pages: font, colours, spacing, margins and info
 * bars. Sizes are pixels; spacings are multiples of the font size. Config_Read fills it.
 */
public class RenderConfig {

    private String themeName;
    private int infobarFontSize;
    /**
     * fontSize and defFontSize are two separate values; setting either one leaves the other as it
     * was.
     */
    private int fontSize;
    private int defFontSize;
    private int fontColor;
    private int bgColor;
    /**
     * Storing a path does not switch the image on by itself; useBgImgPath is a separate flag that
     * must be set on its own.
     */
    private String bgImgPath;
    private String horiBgImgPath;
    /**
     * Three independent strings; none of them is filled in from another.
     */
    private String fontFamily;
    private String fontEnFamily;
    private String fontFamilyShowName;
    /**
     * These three are floats, unlike the int pixel fields below, so fractional values are kept;
     * sectSapce keeps that spelling in its setter and getter names.
     */
    private float lineSpace;
    private float sectSapce;
    private float indentWidth;
    /**
     * Written by setIsShowLastLine and read by isShowLastLine.
     */
    private boolean isShowLastLine;
    private boolean enableIndent;
    /**
     * Each show flag is stored apart from its bar height, so a height can be nonzero while its bar
     * is switched off.
     */
    private boolean enableShowTopInfoBar;
    private boolean enableShowBottomInfoBar;
    private int topInfoBarHeight;
    private int bottomInfoBarHeight;
    /**
     * Padding and margin are kept as two separate sets of four ints; this class neither adds them
     * together nor checks that they fit the page.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * Backing field for the setter isUseBgImgPath and the getter isUseBgImg.
     */
    private boolean useBgImgPath;
    private boolean realBookMode;

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setInfobarFontSize(int infobarFontSize) {
        this.infobarFontSize = infobarFontSize;
    }

    public int getInfobarFontSize() {
        return infobarFontSize;
    }

    /**
     * The value is stored as passed, including zero or a negative number; defFontSize is not
     * touched.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setDefFontSize(int defFontSize) {
        this.defFontSize = defFontSize;
    }

    public int getDefFontSize() {
        return defFontSize;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * A null or empty path is stored as it is, and this call does not change the image flag.
     */
    public void setBgImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public void setHoriBgImgPath(String horiBgImgPath) {
        this.horiBgImgPath = horiBgImgPath;
    }

    public String getHoriBgImgPath() {
        return horiBgImgPath;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontEnFamily(String fontEnFamily) {
        this.fontEnFamily = fontEnFamily;
    }

    public String getFontEnFamily() {
        return fontEnFamily;
    }

    public void setFontFamilyShowName(String fontFamilyShowName) {
        this.fontFamilyShowName = fontFamilyShowName;
    }

    public String getFontFamilyShowName() {
        return fontFamilyShowName;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setSectSapce(float sectSapce) {
        this.sectSapce = sectSapce;
    }

    public float getSectSapce() {
        return sectSapce;
    }

    public void setIndentWidth(float indentWidth) {
        this.indentWidth = indentWidth;
    }

    public float getIndentWidth() {
        return indentWidth;
    }

    /**
     * This setter keeps the is prefix in its name; the value is read back through isShowLastLine.
     */
    public void setIsShowLastLine(boolean isShowLastLine) {
        this.isShowLastLine = isShowLastLine;
    }

    public boolean isShowLastLine() {
        return isShowLastLine;
    }

    public void setEnableIndent(boolean enableIndent) {
        this.enableIndent = enableIndent;
    }

    public boolean isEnableIndent() {
        return enableIndent;
    }

    public void setEnableShowTopInfoBar(boolean enableShowTopInfoBar) {
        this.enableShowTopInfoBar = enableShowTopInfoBar;
    }

    public boolean isEnableShowTopInfoBar() {
        return enableShowTopInfoBar;
    }

    public void setEnableShowBottomInfoBar(boolean enableShowBottomInfoBar) {
        this.enableShowBottomInfoBar = enableShowBottomInfoBar;
    }

    public boolean isEnableShowBottomInfoBar() {
        return enableShowBottomInfoBar;
    }

    /**
     * These are whole pixels; a fractional height has to be rounded before it is passed in.
     */
    public void setTopInfoBarHeight(int topInfoBarHeight) {
        this.topInfoBarHeight = topInfoBarHeight;
    }

    public int getTopInfoBarHeight() {
        return topInfoBarHeight;
    }

    public void setBottomInfoBarHeight(int bottomInfoBarHeight) {
        this.bottomInfoBarHeight = bottomInfoBarHeight;
    }

    public int getBottomInfoBarHeight() {
        return bottomInfoBarHeight;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    /**
     * Draw the theme's background image (bgImgPath) instead of the plain bgColor.
     */
    public void isUseBgImgPath(boolean use) {
        // Despite its is prefix, the method above only writes the flag; read it back with
        // isUseBgImg.
        this.useBgImgPath = use;
    }

    public boolean isUseBgImg() {
        return useBgImgPath;
    }

    /**
     * Page-curl ("real book") drawing.
     */
    public void IsRealBookMode(boolean realBookMode) {
        // This is also a setter despite its capitalised Is prefix; isRealBookMode reads the value
        // back.
        this.realBookMode = realBookMode;
    }

    public boolean isRealBookMode() {
        return realBookMode;
    }
}
