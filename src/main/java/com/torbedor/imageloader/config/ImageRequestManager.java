package com.torbedor.imageloader.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's Glide request manager. Glide hands it out when it is built with FACTORY (the app's
 * Glide module sets it with GlideBuilder.setRequestManagerFactory).
 */
public class ImageRequestManager extends RequestManager {

    public static final RequestManagerRetriever.RequestManagerFactory FACTORY = new RequestManagerRetriever.RequestManagerFactory() {
        @NonNull
        @Override
        public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                    @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
            return new ImageRequestManager(glide, lifecycle, treeNode, context);
        }
    };

    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
