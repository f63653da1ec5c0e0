// Stand-in for the CityPickerView library: a plain dialog offering the province, city and district its config names.
package com.lljjcoder.style.citypickerview

import android.app.AlertDialog
import android.content.Context
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig

class CityPickerView {
    private lateinit var context: Context
    private var config = CityConfig()
    private var listener: OnCityItemClickListener? = null

    fun init(ctx: Context) {
        context = ctx
    }

    fun setConfig(cityConfig: CityConfig) {
        config = cityConfig
    }

    fun setOnCityItemClickListener(l: OnCityItemClickListener) {
        listener = l
    }

    /** Shows the configured place, cut to the wheel type's levels; confirming reports it, cancelling reports the cancel. */
    fun showCityPicker() {
        // Offers only the configured place as its single choice, where the library's wheels let
        // the user pick any province, city and district.
        val withCity = config.wheelType != CityConfig.WheelType.PRO
        val withDistrict = config.wheelType == CityConfig.WheelType.PRO_CITY_DIS
        val label = listOfNotNull(config.province, config.city.takeIf { withCity }, config.district.takeIf { withDistrict })
            .joinToString(" ")
        AlertDialog.Builder(context)
            .setTitle(config.title)
            .setSingleChoiceItems(arrayOf(label), 0, null)
            .setPositiveButton(config.confirmText) { _, _ ->
                listener?.onSelected(
                    ProvinceBean(config.province),
                    if (withCity) CityBean(config.city) else null,
                    if (withDistrict) DistrictBean(config.district) else null
                )
            }
            .setNegativeButton(config.cancelText) { _, _ -> listener?.onCancel() }
            .setOnCancelListener { listener?.onCancel() }
            .show()
    }
}
