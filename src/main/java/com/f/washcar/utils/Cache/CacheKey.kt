/*
 * Stores and reads the user id, the user info and a video lookup as strings through CacheUtil,
 * with Gson turning beans to and from JSON. Each read falls back to an empty string or an empty
 * PersionBean when nothing is stored.
 */
package com.f.washcar.utils.Cache

import com.f.washcar.bean.PersionBean
import com.f.washcar.bean.VideoBean
import com.google.gson.Gson

object CacheKey {
    val userId: String
        get() = getKeyStr("userId")

    fun saveUserId(userId: String) {
        putKeyStr("userId", userId)
    }

    val userInfo: PersionBean
        get() {
            val value = CacheUtil.get().getAsString("userInfo")
            if (value.isNullOrEmpty()) {
                return PersionBean()
            }
            return Gson().fromJson(value, PersionBean::class.java)
        }

    fun saveUserInfo(bean: PersionBean) {
        putKeyStr("userInfo", Gson().toJson(bean))
    }

    fun getKeyStr(key: String): String {
        val value = CacheUtil.get().getAsString(key)
        if (value != null) {
            return value
        }
        return ""
    }

    fun putKeyStr(key: String, value: String) {
        CacheUtil.get().put(key, value)
    }

/**
 * Returns the content of the first cached data entry whose bType matches, or an empty string.
 */
fun getVideo(bType:Int): String {
    val value = CacheUtil.get().getAsString("video")
  if (value.isNullOrEmpty()){
      return  ""
  }
       val  mVideo=  Gson().fromJson(value, VideoBean::class.java)
    mVideo.data.forEach { it ->
        if (bType==it.bType){

            return it.content
        }
    }
    return ""



}
}
