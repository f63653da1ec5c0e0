/*
 * Shows one vehicle's position on an AMap map. The coordinates and two address strings come from
 * the launching intent. onCreate creates the map, centres it on the point and adds a single
 * marker. Two buttons either re-centre the camera or pass the point to AMapKit.toGaode.
 */
package com.f.washcar.ui.main

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.utils.clickDelay
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.base.gaode.AMapKit
import com.f.washcar.netUtls.createView

/**
 *车辆位置
 */
class CarSiteActivity : MyBaseActivity() {
    /**
     * Missing extras fall back to -1.0, so a launch without lat or lon still centres and marks the
     * map at (-1.0, -1.0).
     */
    val lat by lazy { intent.getDoubleExtra("lat", -1.0) }
    val lon by lazy { intent.getDoubleExtra("lon", -1.0) }
    val address by lazy { intent.getStringExtra("address") }
    val addressDetail by lazy { intent.getStringExtra("addressDetail") }
    override fun setContentView() {
        setContentView(R.layout.activity_car_site)
    }

    override fun initView() {
        setTitleText("车辆位置")

    }

    /**
     * Stays null until onCreate assigns it; addMark and both click handlers dereference it with
     * !!.
     */
    var map: AMap ?= null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map = AMapKit.initMap(savedInstanceState, findViewById<MapView>(R.id.map_view))
        AMapKit.moveCamera(map!!, LatLng(lat, lon))
        addMark()
        findViewById<TextView>(R.id.tv_start_site).text = addressDetail
        findViewById<TextView>(R.id.tv_end_site).text = address
    }

    private fun addMark() {
        AMapKit.addMarker(
            map!!,
            lat,
            lon,
            createView(R.layout.item_site, this),
            "1"
        )
    }

    override fun setOnclick() {
        findViewById<ImageView>(R.id.iv_move).clickDelay {
            AMapKit.moveCamera(map!!, LatLng(lat, lon))
        }
        findViewById<ImageView>(R.id.iv_togaode).clickDelay {
            AMapKit.toGaode(this, LatLng(lat, lon))
        }
    }

}
