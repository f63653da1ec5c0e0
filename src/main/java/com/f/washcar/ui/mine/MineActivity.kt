/*
 * Shows the signed-in worker's profile page. It fills the avatar, grade, name and id from the
 * cached user info, and each menu row opens its own screen. The cached user is read again in
 * onResume, so changes made on other screens show up when the user comes back. All click handlers
 * are set up in setOnclick, and most of them just open an activity. The home wash row checks
 * Bluetooth connections first, and the video row fetches content from the server before opening
 * the player.
 */
package com.f.washcar.ui.mine

import cn.sinata.xldutils.utils.clickDelay

import com.clj.fastble.BleManager
import com.example.emanagercar.ui.base.VideoActivity
import com.f.washcar.R
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.AgreementBean
import com.f.washcar.bean.PersionBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.ui.pub.LoginActivity
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.Cache.CacheUtil
import com.f.washcar.utils.glide.GlideUtil

import kotlinx.android.synthetic.main.activity_mine.*

import org.jetbrains.anko.startActivity

class MineActivity : MyBaseActivity() {

    /**
     * Read once when the activity is built, then replaced in onResume with the current cached
     * value.
     */
    var userBean: PersionBean = CacheKey.userInfo


    override fun setContentView() {
        setContentView(R.layout.activity_mine)
    }

    override fun onResume() {
        super.onResume()
        userBean = CacheKey.userInfo
        setUi()
    }

    override fun initView() {
        showHeader(false)
        showTitle(false)

    }

    private fun setUi() {
        // Nothing is drawn when the cached user has no data, so the views keep their layout
        // defaults.
        userBean.data?.let { data ->
            GlideUtil.loadCircle(
                this,
                userBean.data.img,
                iv_head
            )
            tv_head_icon.text = data.grade
            tv_name.text = data.name
            tv_work_no.text = data.id.toString()
        }
    }

    override fun setOnclick() {
        iv_back.clickDelay { onBackPressed() }
        tv_login_out.clickDelay {
            DialogUtil.getDelAndSureDialog(
                this,
                "确定", "取消",
                "需要退出当前账号，确定退出吗？", false,
                {
                },
                {
                    // Calling finish before starting login takes this screen off the back stack.
                    finish()
                    startActivity<LoginActivity>()
                }
            )
        }
        iv_head.clickDelay {
            startActivity<PersionInfoActivity>()
        }
        /**
         * 查看我的二维码
         */
        iv_code.clickDelay {
            this.startActivity<MineQrCodeActivity>()
        }
        /**
         * 我的收益
         */
        tv_earning.clickDelay {
            this.startActivity<EarningActivity>()
        }
        /**
         * 上门洗车
         */
        tv_free_wash_car.clickDelay {
            //需要判断蓝牙设备是否连接
            val connectSize = BleManager.getInstance().allConnectedDevice.size
            // With zero connected Bluetooth devices the user goes to the device screen to connect
            // first; with one or more, the home wash screen opens directly.
            if (connectSize <= 0) {
                this.startActivity<DeviceActivity>()
            } else {
                this.startActivity<FreeWashCarActivity>()
            }
        }
        /**
         * 蓝牙设备
         */
        tv_device.clickDelay {
            this.startActivity<DeviceActivity>()
        }

        /**
         * 我的订单
         */
        tv_order.clickDelay {
            this.startActivity<MineOrderActivity>()
        }
        /**
         * 我的消息
         */
        tv_mine_msg.clickDelay {
            this.startActivity<MineMsgActivity>()
        }
        tv_mine_eval.clickDelay {
            this.startActivity<MineEvalActivity>()
        }
        tv_setting.clickDelay {
            this.startActivity<SettingActivity>()
        }

        tv_about.clickDelay {
            startActivity<AboutActivity>()
        }

        tv_video.clickDelay{
            // Asks the show-and-agreement endpoint for type 8 and hands the returned content to
            // the player as its video source, titled 教学视频.
            callNet(this,Api.queryShowAndAgreement,getMapByAny().apply {
                put("type",8)
            }){
                val typeData = gson.fromJson(it, AgreementBean::class.java)
                VideoActivity.to(this,typeData.data.content,"教学视频")
            }
        }

        tv_login_out.clickDelay {
            DialogUtil.getDelAndSureDialog(
                this,
                "确定", "取消",
                "需要退出当前账号，确定退出吗？", false, {
                }, {
                    // This handler also clears the whole cache, so the stored user info is gone by
                    // the time login opens.
                    finish()
                    //清除所有缓存
                    CacheUtil.get().clear()
                    startActivity<LoginActivity>()
                }).showCenter(window.decorView)
        }
    }


}
