// Stand-in for the CityPickerView library: the listener told of the picked place or of cancelling.
package com.lljjcoder.Interface

import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

interface OnCityItemClickListener {
    fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?)

    fun onCancel()
}
