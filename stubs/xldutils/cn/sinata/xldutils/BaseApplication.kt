// Stand-in for the xldutils library: BaseApplication, the base class of the app's Application.
package cn.sinata.xldutils

import android.app.Application
import android.content.SharedPreferences

open class BaseApplication : Application() {
    /** The library's shared preferences, stored under the name the subclass gives. */
    lateinit var sharedPreferences: SharedPreferences

    /** Name of the preferences file; null means the package name. */
    open fun setSharedPreferencesName(): String? = null

    override fun onCreate() {
        super.onCreate()
        sharedPreferences = getSharedPreferences(setSharedPreferencesName() ?: packageName, MODE_PRIVATE)
    }
}
