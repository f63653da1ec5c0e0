package com.f.washcar.base.gaode

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

/**
 * AMap helpers: continuous location, the map view, markers and navigation in the AMap app.
 */
object AMapKit {
    private var locationClient: AMapLocationClient? = null

    /** Starts continuous location (every 15 s, like the heartbeat); each fix goes to listener. */
    fun initLocation(context: Context, listener: AMapLocationListener) {
        try {
            locationClient?.onDestroy()
            // The hall starts location only after the privacy dialog was agreed to (refusing closes the app).
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
            val client = AMapLocationClient(context.applicationContext)
            client.setLocationOption(AMapLocationClientOption().setInterval(15 * 1000L))
            client.setLocationListener(listener)
            client.startLocation()
            locationClient = client
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initMap(savedInstanceState: Bundle?, mapView: MapView): AMap {
        mapView.onCreate(savedInstanceState)
        return mapView.map
    }

    fun moveCamera(map: AMap, latLng: LatLng) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
    }

    /** Adds a marker drawn from view at (lat, lon). */
    fun addMarker(map: AMap, lat: Double, lon: Double, view: View, tag: String): Marker {
        return map.addMarker(
            MarkerOptions().position(LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromView(view)).title(tag)
        )
    }

    /** Opens route planning to latLng in the AMap app. */
    fun toGaode(context: Context, latLng: LatLng) {
        val uri = Uri.parse("amapuri://route/plan/?dlat=${latLng.latitude}&dlon=${latLng.longitude}&dev=0&t=0")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.autonavi.minimap")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show()
        }
    }
}
