package com.f.washcar.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log

class AudioRecoderUtils {

    /**
     * Plays the sound at url once; the player is released when it ends or fails. An empty url
     * (no sound cached for that event) plays nothing.
     */
    fun startplayMusic(context: Context?, url: String) {
        if (url.isEmpty()) {
            return
        }
        val player = MediaPlayer()
        // prepareAsync does not block, so playback starts from this callback.
        player.setOnPreparedListener { it.start() }
        player.setOnCompletionListener { it.release() }
        player.setOnErrorListener { mp, _, _ ->
            mp.release()
            // Returning true marks the error as handled, so the completion listener does not
            // release the player a second time.
            true
        }
        try {
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e("AudioRecoderUtils", "cannot play $url", e)
            player.release()
        }
    }
}
