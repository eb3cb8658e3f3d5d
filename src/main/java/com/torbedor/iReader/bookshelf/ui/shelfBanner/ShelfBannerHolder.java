/*
 * Binds one ShelfBanner to a banner page: the cover image, book name, description and up to two
 * coloured tag labels. It plugs into the Holder base, whose constructor calls initViews, so the
 * views are looked up before bind runs. Each bind hides both tags and then shows one for each
 * non-empty tag among the first two.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.ui.view.SimpleBookCoverView;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.tools.Util;

public class ShelfBannerHolder extends Holder<ShelfBanner> {

    /**
     * 封面
     */
    private SimpleBookCoverView coverView;
    /**
     * 书名
     */
    private TextView nameView;
    /**
     * 简介
     */
    private TextView descView;

    /**
     * 标签1
     */
    private TextView tag1View;
    /**
     * 标签2
     */
    private TextView tag2View;

    /**
     * 最多显示的标签数量
     */
    private final int maxTagCount = 2;
    /**
     * Runs inside the Holder constructor, before this class's own field initializers. The view
     * fields have no initializers, so the values found here survive.
     */
    @Override
    protected void initViews(View itemView) {
        coverView = (SimpleBookCoverView) itemView.findViewById(R.id.Id_book_cover_banner);
        nameView = (TextView) itemView.findViewById(R.id.Id_name_banner);
        tag1View = (TextView) itemView.findViewById(R.id.Id_tag1);
        tag2View = (TextView) itemView.findViewById(R.id.Id_tag2);
        descView = (TextView) itemView.findViewById(R.id.Id_desc_banner);
    }

    public ShelfBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ShelfBanner banner) {
        // A null banner returns without touching any view, so a recycled holder keeps showing its
        // earlier content.
        if (banner != null) {
            Util.setCover(coverView, banner.mCoverUrl);
            nameView.setText(banner.mBookName);
            descView.setText(banner.mBookDesc);

            // Both tags are hidden first so a recycled holder does not keep tags from earlier
            // data.
            tag1View.setVisibility(View.GONE);
            tag2View.setVisibility(View.GONE);

            // Uses the smaller of the stroke dimension and 1dp, so the tag outline is never wider
            // than 1dp.
            int strokeWidth = Math.min(APP.getResources().getDimensionPixelSize(R.dimen.shape_normal_stroke_width), Util.dipToPixel(APP.getResources(), 1));
            if (banner.mTags != null && banner.mTags.size() > 0) {
                // Three tags give 2; one tag gives 1.
                int count = banner.mTags.size() > maxTagCount ? maxTagCount : banner.mTags.size();
                Drawable background;
                for (int i = 0; i < count; i++) {
                    // Slots follow list positions, not a compacted list. Tags ["", "X"] leave tag1
                    // hidden and show X in tag2.
                    if (TextUtils.isEmpty(banner.mTags.get(i))) {
                        continue;
                    }
                    //最多两个标签
                    switch (i) {
                        case 0:
                            tag1View.setVisibility(View.VISIBLE);
                            tag1View.setText(banner.mTags.get(0));
                            // The two tag backgrounds differ only in their stroke colour resource;
                            // corner radius, fill and stroke width are shared.
                            background = Util.getShapeRoundBg(strokeWidth, APP.getResources().getColor(R.color.color_F6897A), APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), APP.getResources().getColor(com.kwad.sdk.R.color.white));
                            tag1View.setBackgroundDrawable(background);
                            break;
                        case 1:
                            tag2View.setVisibility(View.VISIBLE);
                            tag2View.setText(banner.mTags.get(1));
                            background = Util.getShapeRoundBg(strokeWidth, APP.getResources().getColor(R.color.color_79BDF6), APP.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), APP.getResources().getColor(com.kwad.sdk.R.color.white));
                            tag2View.setBackgroundDrawable(background);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
