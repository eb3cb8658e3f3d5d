/*
 * Builds one banner page layout in code and wraps it in a ShelfBannerHolder; viewType is ignored,
 * so every type gets the same holder. The layout is a padded horizontal row: a 60x80 dp cover,
 * then a weighted text column holding the name, a two-line description and a row of two tags. The
 * ids set on the cover, texts and tags are the only handles to these children, so they must match
 * what the holder looks up.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.batch.ui.view.SimpleBookCoverView;
import com.torbedor.iReader.tools.Util;

/**
 * 按 view type 创建轮播 Holder。广告类型不会有数据填充，所有类型都用书籍轮播页 {@link ShelfBannerHolder}
 */
public class BannerHolderFactory {

    @SuppressWarnings("unchecked")
    public static <Data extends IMultiData> Holder<Data> createHolder(ViewGroup parent, int viewType) {
        // The raw cast lets one concrete holder serve any Data type; the caller's Data type is not
        // checked, hence the suppressed warning.
        return (Holder) new ShelfBannerHolder(createBannerView(parent.getContext()));
    }

    /**
     * 书籍轮播页：左侧封面，右侧书名、简介和两个标签
     */
    private static LinearLayout createBannerView(Context context) {
        // One 12 dp value serves as root padding on all four sides and as the gap between the
        // cover and the text column.
        int padding = Util.dipToPixel(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SimpleBookCoverView cover = new SimpleBookCoverView(context);
        cover.setId(R.id.Id_book_cover_banner);
        root.addView(cover, new LinearLayout.LayoutParams(Util.dipToPixel(context, 60), Util.dipToPixel(context, 80)));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the text column all the width left after the cover and
        // padding, so long text truncates instead of overflowing.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        infoParams.leftMargin = padding;
        root.addView(info, infoParams);

        TextView name = new TextView(context);
        name.setId(R.id.Id_name_banner);
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        info.addView(name);

        TextView desc = new TextView(context);
        desc.setId(R.id.Id_desc_banner);
        // The description wraps to at most two lines and ends with an ellipsis, while the name
        // above stays on one line.
        desc.setMaxLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        info.addView(desc);

        LinearLayout tags = new LinearLayout(context);
        tags.setOrientation(LinearLayout.HORIZONTAL);
        info.addView(tags);
        // The same 4 dp is used for each tag's horizontal inner padding and for the right margin
        // between tags.
        int tagPadding = Util.dipToPixel(context, 4);
        int[] tagIds = {R.id.Id_tag1, R.id.Id_tag2};
        for (int id : tagIds) {
            TextView tag = new TextView(context);
            tag.setId(id);
            tag.setPadding(tagPadding, 0, tagPadding, 0);
            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagParams.rightMargin = tagPadding;
            tags.addView(tag, tagParams);
        }
        return root;
    }
}
