/*
 * Static sizing and category data for the book-selection screens. Scaled sizes stay zero until
 * initialize reads the display size and converts design units through SizeCalculator against a
 * 360-by-640 layout; views such as CatgImageView read them afterwards. The arrays are fixed lookup
 * tables matched by index.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class SelectBookConfig {

    public static final float designWidth = 640.f;
    public static final float unitScale = 1.0f;
    public static final float smallScale = 0.6f;
    public static final float mediumScale = 0.9f;
    public static final float designDensityWidth = 360.f;

    /**
     * Computed at class load with Util.dipToPixel2, not scaled to screen width like the fields set
     * in initialize.
     */
    public static final int dp50 = Util.dipToPixel2(50);

    public static float screenHeight;
    public static float screenWidth;
    public static int paddedWidth;//两侧加padding
    public static int topOffset;//向上加定位偏移

    public static int dp200Start;
    public static int dp60;
    public static int dp35;
    public static int dp100;
    public static int dp200End;
    public static int dp40;
    public static int dp80;
    public static int dp7;

    public static int dp86;
    public static int dp44;

    public static int dp98;
    public static int dp268;

    public static float baseSize;
    public static float baseSizeAlias;
    public static float diagonalSize;

    public static float[] sinOffsets;
    public static float[] cosOffsets;

    /**
     * Parallel to mediaTypeNames and mediaTypeCodes by index; each value is one FlagSet bit, and
     * together they sum to 0x1f, FLAG_MASK_ALL.
     */
    public static final int[] bookTypeFlags = {0x8, 0x4, 0x1, 0x10, 0x2};

    public static final String[] mediaTypeNames =
            {"漫画", "出版", "男频", "音频", "女频"};

    public static final int[] mediaTypeCodes =
            {436, 78, 1, 5, 3};

    public static final String[] boyCategoryNames = {
            "恋爱物语", "热血冒险", "玄幻魔幻", "小说改编", "搞笑日常", "青春校园", "悬疑猎奇", "儿童漫画"
    };

    /**
     * Holds 1 to 21, one per name in categoryNames21 at the same index.
     */
    public static final int[] ids21 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    public static final String[] categoryNames21 = {
            "小说传记", "青春励志", "文学社科", "少儿亲子", "历史名著", "国学养生",
            "考试教辅", "哲学心理", "两性孕产", "经济管理", "休闲美食", "外文", "医学",
            "理财", "计算机", "健身时尚", "艺术", "政治军事", "宗教", "科普", "旅游"
    };

    public static final int[] ids8 = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final String[] genreNames = {
            "都市", "玄幻仙侠", "悬疑", "历史军事", "科幻", "校园", "游戏竞技", "武侠奇幻"
    };
    public static final int[] ids8Alt = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] genreIds = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] subGenreNames = {
            "现代言情", "古代言情", "惊悚/恐怖", "幻想言情", "青春校园", "推理悬疑", "轻小说", "同人作品"
    };
    public static final int[] subGenreIds = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] tagNames = {
            "言情小说", "文学社科", "悬疑推理", "穿越武侠", "都市玄幻", "亲子儿童", "官场商战", "历史军事"
    };

    /**
     * Raw list of String arrays; readers must cast, and the order of the adds fixes each index.
     */
    public static ArrayList allCategoryLists = new ArrayList();

    static {
        // Static initializers run in text order, so the arrays above are already set when this
        // block fills the list.
        allCategoryLists.add(boyCategoryNames);
        allCategoryLists.add(categoryNames21);
        allCategoryLists.add(genreNames);
        allCategoryLists.add(tagNames);
        allCategoryLists.add(subGenreNames);
    }

    public static void initialize() {
        // Screen size must be stored first, because every SizeCalculator call below scales by
        // these values.
        screenHeight = DeviceInfor.DisplayHeight();
        screenWidth = DeviceInfor.DisplayWidth();
        paddedWidth = DeviceInfor.DisplayWidth() + Util.dipToPixel2(100);
        topOffset = SizeCalculator.toHeightPx(56);

        dp100 = SizeCalculator.toWidthPx(100);
        // The shift doubles: on a 1080-wide screen dp100 is 300, so dp200Start is 600.
        dp200Start = dp100 << 1;
        dp60 = SizeCalculator.toHeightPx(60);
        dp200End = dp200Start;
        dp40 = SizeCalculator.toWidthPx(40);
        dp80 = dp40 << 1;

        dp86 = SizeCalculator.toWidthPx(86);
        dp98 = SizeCalculator.toWidthPx(98);
        dp268 = SizeCalculator.toWidthPx(268);
        dp7 = SizeCalculator.toWidthPx(7);
        dp44 = SizeCalculator.toWidthPx(44);
        dp35 = SizeCalculator.toWidthPx(35);

        // On a 1080×1920 screen: 180 − 30 + 120 = 270, and diagonalSize ≈ 210.3.
        baseSize = dp60 - SizeCalculator.toHeightPx(10) + dp40;
        baseSizeAlias = baseSize;
        diagonalSize = baseSize * 0.77894735f;

        // Index i of cosOffsets and sinOffsets gives an x and y offset; the pairs step through
        // eight directions, from (baseSize, 0) to (0, baseSize) and round, with diagonals using
        // diagonalSize.
        sinOffsets = new float[]{0.0f, diagonalSize, baseSize, diagonalSize, 0, -diagonalSize, -baseSize, -diagonalSize};
        cosOffsets = new float[]{baseSize, diagonalSize, 0, -diagonalSize, -baseSize, -diagonalSize, 0, diagonalSize};
    }

}
