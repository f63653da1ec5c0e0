/*
 * Displays one image whose URL arrives in the "url" argument that HeadActivity sets on each
 * instance.
 */
package com.f.washcar.base.local.ImageListActivity

import cn.sinata.xldutils.fragment.BaseFragment
import com.f.washcar.R
import com.f.washcar.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.item_image_up.*

class ImageFragment : BaseFragment() {
    // Read once on first access, so the "url" argument must be set before then.
    val url by lazy {
        arguments!!.getString("url")
    }

    override fun onFirstVisibleToUser()  {
    }

    override fun onVisibleToUser() {
    }

    override fun onInvisibleToUser() {
    }

    override fun getContentViewLayoutID(): Int = R.layout.item_image_up
    override fun onResume() {
        super.onResume()
        // Loading happens in onResume rather than the visibility callbacks, so the image loads
        // again each time the fragment resumes.
        GlideUtil.loadFit(activity, url, iv_img, 0, R.color.gray)
    }
}
