// Stand-in for material's AppBarLayout, which the XUI library brings in: SmartRefreshLayout links
// against it (it looks for one inside a CoordinatorLayout); no screen of the app has one.
package com.google.android.material.appbar

import android.content.Context
import android.widget.LinearLayout

class AppBarLayout(context: Context) : LinearLayout(context) {
    fun interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    /** No app bar is ever shown, so its offset never changes. */
    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {}
}
