/*
 * Loads a remote icon into this item line through VolleyLoader, keyed by a string derived from the
 * URL. The key is stored as a view tag before the request, and the response checks it again, so a
 * late reply for an earlier URL cannot replace the icon of a reused row.
 */
package com.torbedor.iReader.ui.view.discover;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dj.cihuai.R;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

public class DiscoverItemLineView extends ItemLineView {
    public DiscoverItemLineView(Context context) {
        super(context);
    }

    public DiscoverItemLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void loadImage(String url) {
        // A null or empty URL returns at once, leaving both the tag and the current icon
        // unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String bitmapStrKey = FileDownloadConfig.getDownloadFullIconPathHashCode(url);
        setTag(R.id.bitmap_str_key, bitmapStrKey);
        VolleyLoader.getInstance().get(url, bitmapStrKey, new ImageListener() {
            @Override
            public void onResponse(ImageContainer imageContainer, boolean z) {
                // Drop the response when the BM check on the bitmap fails, or when its cache key
                // differs from the key most recently tagged on this view.
                if (BM.isRecycle(imageContainer.mBitmap) || !imageContainer.mCacheKey.equals(getTag(R.id.bitmap_str_key))) {
                    return;
                }
                DiscoverItemLineView.this.setIconDrawable(new BitmapDrawable(imageContainer.mBitmap));
            }

            // Load errors are ignored, so the row keeps whatever icon it already shows.
            @Override
            public void onErrorResponse(ErrorVolley errorVolley) {
            }
        });
    }
}
