package com.torbedor.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Image loading through Glide.
 */
object ZYImageLoader {

    /**
     * Loads url into imageView, center-cropped with corners of radius px.
     */
    @JvmStatic
    fun loadRoundImage(
        imageView: ImageView,
        url: String?,
        radius: Int,
        placeholderResId: Int = 0,
        errorResId: Int = 0
    ) {
        var request = Glide.with(imageView).load(url)
        if (radius > 0) {
            request = request.transform(CenterCrop(), RoundedCorners(radius))
        } else {
            request = request.transform(CenterCrop())
        }
        if (placeholderResId != 0) {
            request = request.placeholder(placeholderResId)
        }
        if (errorResId != 0) {
            request = request.error(errorResId)
        }
        request.into(imageView)
    }
}
