package com.torbedor.iReader.message;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BM;

/**
 * Pictures of the message rows (avatars, covers): loaded through the image cache and set only if
 * the view still waits for that url (rows are reused).
 */
public class MessageImageLoader {

    /**
     * The list's scrolling goes to listener (the preloading of the next page).
     */
    public static void bindScroll(RecyclerView recyclerView, RecyclerView.OnScrollListener listener) {
        if (recyclerView != null && listener != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    public static void loadAvatar(ImageView view, String url, int width, int height) {
        loadImage(view, url, width, height);
    }

    public static void loadImage(final ImageView view, final String url, int width, int height) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null || !tag.equals(url)) {
            view.setImageBitmap(null);
        }
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        VolleyLoader.getInstance().get(url, PATH.getCover(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response != null && url.equals(view.getTag()) && !BM.isRecycle(response.mBitmap)) {
                    view.setImageBitmap(response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, width, height);
    }
}
