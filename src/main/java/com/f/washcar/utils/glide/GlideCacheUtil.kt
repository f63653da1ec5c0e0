package com.f.washcar.utils.glide

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.bumptech.glide.Glide

import java.io.File
import java.text.DecimalFormat

class GlideCacheUtil {

    /** Size of Glide's disk cache as text, e.g. "0KB", "356.5KB", "1.2MB". */
    fun getCacheSize(context: Context?): String {
        return formatSize(folderSize(Glide.getPhotoCacheDir(context!!)))
    }

    /**
     * Empties Glide's memory cache (on the main thread) and its disk cache (on a background
     * thread), then deletes whatever is left in the cache folder.
     */
    fun clearImageAllCache(context: Context?) {
        val appContext = context!!.applicationContext
        // Glide requires clearMemory to run on the main thread.
        Handler(Looper.getMainLooper()).post { Glide.get(appContext).clearMemory() }
        Thread {
            // Glide forbids clearDiskCache on the main thread.
            Glide.get(appContext).clearDiskCache()
            Glide.getPhotoCacheDir(appContext)?.listFiles()?.forEach { it.deleteRecursively() }
        }.start()
    }

    private fun folderSize(dir: File?): Long {
        // Files in all subfolders are counted. A missing folder counts as 0.
        return dir?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
    }

    private fun formatSize(size: Long): String {
        val format = DecimalFormat("0.##")
        // For example, 365,056 bytes is "356.5KB". Sizes under 1024 bytes are shown in KB too.
        val kb = size / 1024.0
        if (kb < 1024) {
            return format.format(kb) + "KB"
        }
        val mb = kb / 1024
        if (mb < 1024) {
            return format.format(mb) + "MB"
        }
        return format.format(mb / 1024) + "GB"
    }

    companion object {
        private val shared = GlideCacheUtil()

        fun getInstance(): GlideCacheUtil {
            return shared
        }
    }
}
