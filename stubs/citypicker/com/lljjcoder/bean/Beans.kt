// Stand-in for the CityPickerView library: the province, city and district beans handed to the listener.
package com.lljjcoder.bean

class ProvinceBean(val name: String)

class CityBean(val name: String)

class DistrictBean(val name: String)
