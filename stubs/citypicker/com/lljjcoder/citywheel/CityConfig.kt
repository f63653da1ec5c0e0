// Stand-in for the CityPickerView library: CityConfig, the picker's settings, made by its Builder.
package com.lljjcoder.citywheel

class CityConfig {
    /** How many levels the picker offers: province; province and city; or all three. */
    enum class WheelType { PRO, PRO_CITY, PRO_CITY_DIS }

    /**
     * Of these settings, the stub picker uses only the title, button texts, wheel type and place,
     * while the library also applies the styling ones.
     */
    var title = ""
    var titleTextSize = 0
    var titleTextColor = ""
    var titleBackgroundColor = ""
    var confirmTextColor = ""
    var confirmText = "OK"
    var confirmTextSize = 0
    var cancelTextColor = ""
    var cancelText = "Cancel"
    var cancelTextSize = 0
    var wheelType = WheelType.PRO_CITY_DIS
    var showBackground = false
    var visibleItemsCount = 0
    var province = ""
    var city = ""
    var district = ""
    var provinceCyclic = false
    var cityCyclic = false
    var districtCyclic = false
    var drawShadows = false
    var lineColor = ""
    var lineHeight = 0
    var showGAT = false

    class Builder {
        private val c = CityConfig()

        fun title(v: String) = apply { c.title = v }
        fun titleTextSize(v: Int) = apply { c.titleTextSize = v }
        fun titleTextColor(v: String) = apply { c.titleTextColor = v }
        fun titleBackgroundColor(v: String) = apply { c.titleBackgroundColor = v }
        fun confirTextColor(v: String) = apply { c.confirmTextColor = v }
        fun confirmText(v: String) = apply { c.confirmText = v }
        fun confirmTextSize(v: Int) = apply { c.confirmTextSize = v }
        fun cancelTextColor(v: String) = apply { c.cancelTextColor = v }
        fun cancelText(v: String) = apply { c.cancelText = v }
        fun cancelTextSize(v: Int) = apply { c.cancelTextSize = v }
        fun setCityWheelType(v: WheelType) = apply { c.wheelType = v }
        fun showBackground(v: Boolean) = apply { c.showBackground = v }
        fun visibleItemsCount(v: Int) = apply { c.visibleItemsCount = v }
        fun province(v: String) = apply { c.province = v }
        fun city(v: String) = apply { c.city = v }
        fun district(v: String) = apply { c.district = v }
        fun provinceCyclic(v: Boolean) = apply { c.provinceCyclic = v }
        fun cityCyclic(v: Boolean) = apply { c.cityCyclic = v }
        fun districtCyclic(v: Boolean) = apply { c.districtCyclic = v }
        fun drawShadows(v: Boolean) = apply { c.drawShadows = v }
        fun setLineColor(v: String) = apply { c.lineColor = v }
        fun setLineHeigh(v: Int) = apply { c.lineHeight = v }
        fun setShowGAT(v: Boolean) = apply { c.showGAT = v }
        /**
         * Returns the builder's own config, so later setter calls still change it, where the
         * library builds a new CityConfig.
         */
        fun build(): CityConfig = c
    }
}
