package com.f.washcar.utils.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

class DownloadUtil(private val context: Context) {
    /** Id of the last download handed to the DownloadManager. */
    private var downloadId = -1L

    /**
     * Downloads the APK at url through the system DownloadManager into the app's Downloads
     * folder as "<appName>.apk", with a notification titled appName.
     */
    fun downloadAPK(url: String, appName: String) {
        // A folder inside the app's external files needs no storage permission.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(appName)
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "$appName.apk")
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once. The system service runs the download and carries on beyond this
        // object.
        downloadId = manager.enqueue(request)
    }
}
