package com.f.washcar.utils.glide

import android.content.Context
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object GlideUtil {

    /**
     * Loads url into iv. mode 1 crops to fill the view, 5 crops with rounded corners, anything
     * else leaves the scaling to the view. placeholderRes (0 for none) shows while loading.
     */
    fun load(ctx: Context, url: String?, iv: ImageView?, mode: Int, placeholderRes: Int = 0) {
        if (iv == null) {
            return
        }
        Glide.with(ctx).load(url).apply(options(ctx, mode, placeholderRes)).into(iv)
    }

    /** Like load, but the whole image fits inside the view. */
    fun loadFit(ctx: FragmentActivity?, url: String?, iv: ImageView, mode: Int, placeholderRes: Int) {
        // fitCenter comes after the options, so it replaces the crop from mode 1 or 5.
        Glide.with(ctx!!).load(url).apply(options(ctx, mode, placeholderRes)).fitCenter().into(iv)
    }

    /** Loads url cropped to a circle (avatars). */
    fun loadCircle(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).circleCrop().into(iv)
    }

    private fun options(ctx: Context, mode: Int, placeholderRes: Int): RequestOptions {
        // A placeholderRes of 0 sets no placeholder.
        val options = RequestOptions().placeholder(placeholderRes)
        return when (mode) {
            1 -> options.centerCrop()
            // The radius is 5 dp in pixels, for example 15 at density 3. CenterCrop runs first, so
            // the corners are rounded on the cropped image.
            5 -> options.transform(CenterCrop(), RoundedCorners((5 * ctx.resources.displayMetrics.density).toInt()))
            else -> options
        }
    }
}
