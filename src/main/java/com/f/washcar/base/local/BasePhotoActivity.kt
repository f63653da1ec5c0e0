package com.f.washcar.base.local

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.HttpManager
import com.f.washcar.netUtls.MyObserver
import org.json.JSONObject
import java.io.File

/**
 * Screens that take photos: openCamera() / showSelectPhone() hand the chosen photo's local path to
 * getPath; savePhone uploads local files and hands back their URLs.
 */
abstract class BasePhotoActivity : MyBaseActivity() {
    private val requestCamera = 2001
    private val requestAlbum = 2002
    private var photoFile: File? = null

    abstract fun getPath(path: String)

    open fun getPhoneUrl(url: String, type: Int) {}

    private fun newPhotoFile(): File =
        File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")

    fun openCamera() {
        val file = newPhotoFile()
        photoFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, requestCamera)
    }

    /** Lets the user take a photo or pick one from the album. */
    fun showSelectPhone() {
        AlertDialog.Builder(this).setItems(arrayOf("拍照", "从相册选择")) { _, which ->
            if (which == 0) {
                openCamera()
            } else {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, requestAlbum)
            }
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == requestCamera) {
            photoFile?.let { getPath(it.absolutePath) }
        } else if (requestCode == requestAlbum) {
            data?.data?.let { getPath(copyToFile(it).absolutePath) }
        }
    }

    /** The album answers with a content Uri; its bytes are copied to a local file. */
    private fun copyToFile(uri: Uri): File {
        val file = newPhotoFile()
        contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    fun savePhone(path: String, callback: (List<String>) -> Unit) {
        savePhone(listOf(path), callback)
    }

    /** Uploads the files one after another; callback gets their URLs in the same order. */
    fun savePhone(paths: List<String>, callback: (List<String>) -> Unit) {
        showDialog()
        upload(paths, ArrayList(), callback)
    }

    private fun upload(paths: List<String>, urls: ArrayList<String>, callback: (List<String>) -> Unit) {
        if (urls.size == paths.size) {
            dismissDialog()
            callback(urls)
            return
        }
        HttpManager.getInstance().upload(Api.upload, File(paths[urls.size]), object : MyObserver(this) {
            override fun success(responseString: String) {
                urls.add(JSONObject(responseString).optString("data"))
                upload(paths, urls, callback)
            }
        })
    }
}
