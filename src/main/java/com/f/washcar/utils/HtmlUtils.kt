package com.f.washcar.utils

import androidx.core.text.HtmlCompat

object HtmlUtils {

    /**
     * The styled text of an HTML fragment; null gives an empty text.
     */
    fun getTextFromHtml(html: String?): CharSequence {
        if (html == null) {
            return ""
        }
        // Legacy mode puts a blank line between block elements such as paragraphs.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
