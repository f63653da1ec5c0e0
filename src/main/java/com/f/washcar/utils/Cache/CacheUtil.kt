package com.f.washcar.utils.Cache

import android.content.Context
import android.content.SharedPreferences

import com.f.washcar.base.MyApplication

/**
 * Key-value strings kept on disk in the app's private preferences, so they outlive the process.
 */
class CacheUtil private constructor(private val prefs: SharedPreferences) {

    fun getAsString(key: String): String? {
        return prefs.getString(key, null)
    }

    fun put(key: String, value: String) {
        // commit writes synchronously, so the value is on disk by the time put returns.
        prefs.edit().putString(key, value).commit()
    }

    /** Removes every stored value (used at logout). */
    fun clear() {
        prefs.edit().clear().commit()
    }

    companion object {
        fun get(): CacheUtil {
            // Every call opens the same "cache" file. MyApplication.appContext must already be
            // set.
            return CacheUtil(MyApplication.appContext!!.getSharedPreferences("cache", Context.MODE_PRIVATE))
        }
    }
}
