package com.f.washcar.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.widget.Toast

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object QRCodeUtil {

    /** Side in pixels of the saved image. */
    private const val SAVE_SIZE = 600

    /**
     * A black-on-white QR code of content (UTF-8, one module of margin). A size of 0 gives the
     * code's own smallest size; null when zxing cannot encode the content.
     */
    fun createQRCodeBitmap(content: String, width: Int, height: Int): Bitmap? {
        // MARGIN is the quiet zone counted in modules. 1 is narrower than zxing's default of 4.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = try {
            // zxing scales the code up to width by height and fills the leftover space with white.
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        }
        val w = matrix.width
        val h = matrix.height
        // Pixels are stored row by row: index i is column i % w and row i / w. With w 600, i 601
        // is column 1, row 1.
        val pixels = IntArray(w * h) { if (matrix.get(it % w, it / w)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * Writes the QR code of content as a PNG into the app's pictures folder
     * (qrcode_<time>.png) and toasts where it went, or that saving failed.
     */
    fun save(context: Context, content: String) {
        val bitmap = createQRCodeBitmap(content, SAVE_SIZE, SAVE_SIZE)
        // This folder needs no storage permission, and the files in it are removed when the app is
        // uninstalled.
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "qrcode_${System.currentTimeMillis()}.png"
        )
        // A null bitmap skips the write and is reported as a failure.
        val saved = bitmap != null && try {
            // use closes the stream even when compress throws. compress returning false also
            // counts as a failure.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            false
        }
        val text = if (saved) "二维码已保存到${file.absolutePath}" else "二维码保存失败"
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
