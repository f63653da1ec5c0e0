/*
 * Collects up to six photos for the start (type 1) or end (type 2) of a service, then records them
 * against the order. Photos come in through getPath from the photo base class and are appended to
 * the adapter list, and an event with code 11023 removes one by index. Confirming needs at least
 * one photo, and end mode asks for confirmation first. savePhoneEnd passes the photos to
 * savePhone, joins the strings it returns with commas, posts them to upCarStatusImg and, on
 * success, opens the next screen, finishes and posts event 11020.
 */
package com.f.washcar.ui.main

import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import cn.sinata.xldutils.utils.clickDelay

import com.f.washcar.R
import com.f.washcar.adapter.ImgUpErrorAdapter
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.local.BasePhotoActivity
import com.f.washcar.base.local.ImageListActivity.HeadActivity
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny

import kotlinx.android.synthetic.main.activity_start_server.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class StartServerPhoneActivity : BasePhotoActivity() {

    /**
     * Defaults to -1 when the extra is missing; any value other than 1 gets the end-service title
     * and goes on to OrderActivity, but only 2 shows the confirmation dialog.
     */
    val type by lazy { intent.getIntExtra("type",-1) }
    val orderId by lazy { intent.getIntExtra("orderId",-1)}

    val orderNo by lazy { intent.getStringExtra("orderNo") }

    val adapter by lazy { ImgUpErrorAdapter() }
    override fun setContentView() {
        setContentView(R.layout.activity_start_server)
    }

    override fun initView() {
        if (type==1)
            setTitleText("开始服务")
        else
            setTitleText("结束服务")

        // Three photos per row.
        recycler_view.layoutManager=GridLayoutManager(this,3)
        recycler_view.adapter=adapter


    }

    override fun setOnclick() {
        adapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener{
            override fun onItemClick(view: View, i: Int) {
                // the slot after the last photo is the "add photo" item
                if (i==adapter.data.size){
                    // Six photos fill indexes 0 to 5, so a tap on index 6 hits the add slot and
                    // shows the limit toast instead of opening the camera.
                    if(adapter.data.size>=6)
                        Toast.makeText(this@StartServerPhoneActivity,"最多只能上传6张照片", Toast.LENGTH_SHORT).show()
                    else
                        openCamera()
                }else{
                    // Opens the viewer on the full list, starting at the tapped photo.
                    startActivity<HeadActivity>("data" to adapter.getAll(),"index" to i)
                }
            }


        })

        tv_sure_login.clickDelay {
            if(adapter.data.size<=0){
                Toast.makeText(this,"请上传照片", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }

            if(type==2){
                // savePhoneEnd runs only from the confirm callback; the other button's callback
                // does nothing.
                var dialog= DialogUtil.getDelAndSureDialog(this,"确认服务完成","还没有","您确定已经服务完成了吗？",false,{},{
                    savePhoneEnd()
                })
                dialog.showCenter(window.decorView)
            }else{
                savePhoneEnd()
            }
        }
    }
    fun savePhoneEnd(){
        showDialog()
        // The upload chain runs in order: savePhone first, then upImg with the list it returns,
        // and the next screen opens only inside upImg's success callback.
        savePhone(adapter.data){
            var list=it
            upImg(list){
                dismissDialog()
                if(type==1){
                    startActivity<ServeringActivity>("orderId" to orderId, "type" to 1)
                    finish()
                    EventBus.getDefault().post(BaseEvent(11020))
                }else{
                    startActivity<OrderActivity>("orderId" to orderId)
                    finish()
                    EventBus.getDefault().post(BaseEvent(11020))
                }
            }
        }
    }

    internal fun upImg(list:List<String>,function: () -> Unit){
        // With an empty list no request is sent and the callback is never called.
        if(list.isEmpty()){
            Toast.makeText(this,"请上传图片", Toast.LENGTH_SHORT).show()
            return
        }
        val map=getMapByAny().apply {
            put("id",orderId)
            put("type",type)
            put("orderNo",orderNo)
            // The order id, type, order number and joined photo strings go out in one request.
            put("img",getDataUrl(list))
        }
        callNet(this,Api.upCarStatusImg,map){
            function()
        }
    }

   /**
    * Joins the strings with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c"; an
    * empty list gives an empty string.
    */
   fun getDataUrl(data:List<String>):String{
       var url=""
       for (i in 0 until data.size){
           if(i==0)
               url=data[i]
           else
               url+=","+data[i]
       }
       return url
   }
    override fun getPath(path: String) {
        // New photos go to the end of the list, so the add slot moves one place right.
        adapter.data.add(path)
        adapter.notifyDataSetChanged()

    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        if(event!!.code==11023){
            // The event's type field is used as the index of the photo to remove.
            adapter.data?.removeAt(event.type)
            adapter.notifyDataSetChanged()
        }
    }

}
