package com.f.washcar.utils.EasePopup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow set up by chained calls and built by apply(). While shown it can dim the window
 * behind it with a coloured overlay, removed again on dismiss.
 */
class EasyPopup private constructor() {

    private lateinit var view: View
    val contentView: View
        get() = view
    private lateinit var popupWindow: PopupWindow
    private var outsideTouch = false
    private var focusAndOutside = false
    private var dimEnable = false
    private var dimAlpha = 0.7f
    private var dimRgb = Color.BLACK
    private var dimParent: ViewGroup? = null
    private var dimDrawable: ColorDrawable? = null

    fun setContentView(view: View): EasyPopup {
        this.view = view
        return this
    }

    fun setOutsideTouchable(touchable: Boolean): EasyPopup {
        outsideTouch = touchable
        return this
    }

    /** Focusable, and a touch outside closes it. */
    fun setFocusAndOutsideEnable(enable: Boolean): EasyPopup {
        focusAndOutside = enable
        return this
    }

    fun setBackgroundDimEnable(enable: Boolean): EasyPopup {
        dimEnable = enable
        return this
    }

    /** Opacity of the dim, 0 to 1. */
    fun setDimValue(value: Float): EasyPopup {
        dimAlpha = value
        return this
    }

    fun setDimColor(color: Int): EasyPopup {
        dimRgb = color
        return this
    }

    /** Builds the window from the settings above; call after them and before showing. */
    fun apply(): EasyPopup {
        // Call setContentView first. popupWindow is lateinit, so showing or dismissing before
        // apply throws.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Turning on focusAndOutside alone is enough to let a touch outside close the popup.
        popupWindow.isOutsideTouchable = outsideTouch || focusAndOutside
        popupWindow.isFocusable = focusAndOutside
        // A background is what lets a touch outside close the window.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Every dismissal, whether from a touch or from dismiss(), takes the dim away.
        popupWindow.setOnDismissListener { removeDim() }
        return this
    }

    /** Shows it in the middle of anchor's window. */
    fun showCenter(anchor: View) {
        addDim(anchor)
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    /** Shows it full width at the bottom of anchor's window. */
    fun showDown(anchor: View) {
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        addDim(anchor)
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    private fun addDim(anchor: View) {
        if (!dimEnable) {
            return
        }
        // The dim sits on the anchor's root view, and the popup's own window stays above it.
        val parent = anchor.rootView as? ViewGroup ?: return
        val dim = ColorDrawable(dimRgb)
        // The bounds take the root's size at show time.
        dim.setBounds(0, 0, parent.width, parent.height)
        // For example, a dimAlpha of 0.7 gives an alpha of 178 out of 255.
        dim.alpha = (dimAlpha * 255).toInt()
        // An overlay draws over the views without changing their layout.
        parent.overlay.add(dim)
        dimParent = parent
        dimDrawable = dim
    }

    private fun removeDim() {
        // This does nothing when no dim was added, for example when dimming is off.
        dimDrawable?.let { dimParent?.overlay?.remove(it) }
        dimParent = null
        dimDrawable = null
    }

    companion object {
        /** The popup's views come from setContentView, so context is not kept. */
        fun create(context: Context): EasyPopup {
            return EasyPopup()
        }
    }
}
