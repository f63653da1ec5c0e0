/*
 * Settings screen that shows the user's avatar and name, the image cache size and the app version,
 * and handles opening the profile, clearing the image cache, logging out and checking for updates.
 * initView fills the cache size and version once. onResume redraws the avatar and name from
 * userBean each time the screen returns. Each action asks for confirmation in a dialog before it
 * runs.
 */
package com.f.washcar.ui.mine

import android.widget.Toast

import cn.sinata.xldutils.utils.Utils
import cn.sinata.xldutils.utils.clickDelay

import com.f.washcar.R
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyApplication
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.PersionBean
import com.f.washcar.bean.VersionBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.ui.pub.LoginActivity
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.Cache.CacheUtil
import com.f.washcar.utils.download.DownloadUtil
import com.f.washcar.utils.glide.GlideCacheUtil
import com.f.washcar.utils.glide.GlideUtil

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.startActivity

class SettingActivity : MyBaseActivity() {

    /**
     * Read once when the activity is constructed, so setUI shows this object's fields even if
     * CacheKey.userInfo later returns a different object.
     */
    var userBean: PersionBean = CacheKey.userInfo

    override fun setContentView() {
        setContentView(R.layout.activity_setting)
    }

    override fun initView() {
        setTitleText("设置")
        //缓存文件
        tv_num_h.text = GlideCacheUtil.getInstance().getCacheSize(MyApplication.getInstance())
        //版本
        tv_version_code.text = Utils.getAppVersion(this)
    }
    override fun onResume() {
        super.onResume()
        // Redraws the profile on every resume, for example after coming back from the screen
        // opened by ll_head.
        setUI()
    }
    private fun setUI() {
        GlideUtil.loadCircle(this, userBean.data.img, iv_head)
        tv_name.text = userBean.data.name
    }
    override fun setOnclick() {
        clickDelay(ll_head) {
            startActivity<PersionInfoActivity>()
        }
        //清除缓存
        clickDelay(ll_clear) {
            DialogUtil.getDelAndSureDialog(this, "确定", "取消", "确定清除缓存？", false, {}, {
                GlideCacheUtil.getInstance().clearImageAllCache(MyApplication.getInstance());
                // Sets the label directly instead of measuring the cache again after clearing it.
                tv_num_h.text = "0KB"
                Toast.makeText(this, "清除缓存成功!", Toast.LENGTH_SHORT).show()
            }) .showCenter(window.decorView)
        }
        //退出登录
        clickDelay(tv_login_out) {
            DialogUtil.getDelAndSureDialog(this, "确定", "取消", "退出登录后将不再接收新订单，确定退出吗？",false, {}, {
                // Clears every cached entry before closing this screen and opening login.
                CacheUtil.get().clear()
                finish()
                startActivity<LoginActivity>()
            }) .showCenter(window.decorView)
        }
        //版本检查
        clickDelay(ll_version) {
            val map = getMapByAny()
            map["type"] = 1
            callNet(this, Api.getVersionManagerByType, map) {
                val bean: VersionBean = gson.fromJson(it, VersionBean::class.java)
                // Treated as current when data is null, the version is empty, or it exactly equals
                // the installed string. For example, "1.2.0" against "1.2.0" shows the up-to-date
                // dialog, while "1.3.0" goes to the update branch.
                if (bean.data == null ||bean.data.version=="" || bean.data.version == Utils.getAppVersion(this)) {
                    DialogUtil.getOneButtonDialog(window.decorView, this, "当前APP版本已是最新版，无需更新！", "确定", false, {
                    })
                } else {
                    // Zero means optional; any other value takes the forced branch, which differs
                    // only in its message and the added toast.
                    if (bean.data.mandatory == 0) {
                        //不是强制更新
                        DialogUtil.getDelAndSureDialog(this, "确定", "取消", "有新版本是否更新", false, {}, {
                            DownloadUtil(this).downloadAPK(bean.data.url, "示例应用")
                        }).showCenter(window.decorView)
                    } else {
                        //强制更新
                        DialogUtil.getDelAndSureDialog(this, "确定", "取消", "版本已过时，是否强制升级?", false, {}, {
                            DownloadUtil(this).downloadAPK(bean.data.url, "示例应用")
                            Toast.makeText(this, "后台开始下载，请等待", Toast.LENGTH_SHORT).show()
                        }).showCenter(window.decorView)
                    }
                }
            }
        }
    }
}
