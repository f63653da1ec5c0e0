/*
 * Shows the cached user's profile (name, avatar, id, masked phone, grade) and lets the user change
 * the avatar, open the password screen, or view the grade page as web content. setUI reads
 * userBean again on every onResume. A new avatar arrives either as a local path in getPath, which
 * is uploaded with savePhone first, or as a URL in getPhoneUrl. Both routes end in changeUserInfo,
 * which updates the server, then the cached bean, then the image.
 */
package com.f.washcar.ui.mine

import cn.sinata.xldutils.utils.clickDelay

import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.R
import com.f.washcar.base.local.BasePhotoActivity
import com.f.washcar.bean.AgreementBean
import com.f.washcar.bean.PersionBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.glide.GlideUtil

import kotlinx.android.synthetic.main.activity_persion_info.*

import org.jetbrains.anko.startActivity

class PersionInfoActivity : BasePhotoActivity() {
    /**
     * Read once at creation; changeUserInfo edits this same object and saves it back to the cache.
     */
    var userBean: PersionBean = CacheKey.userInfo
    override fun setContentView() {
        setContentView(R.layout.activity_persion_info)
    }

    override fun initView() {
        setTitleText("个人资料")
    }

    override fun onResume() {
        super.onResume()
        setUI()
    }

    private fun setUI() {
        tv_name.text = userBean.data.name
        GlideUtil.loadCircle(this, userBean.data.img, iv_head)
        tv_num.text = userBean.data.id.toString()
        val phone = userBean.data.phone
        //隐藏手机号第4到7位
        tv_phone.text = phone.substring(0, 3) + "****" + phone.substring(7)
        tv_rank.text = userBean.data.grade
    }

    override fun setOnclick() {
        ll_head.clickDelay {
            showSelectPhone()
        }
        ll_change_pwd.clickDelay {
            startActivity<ChangeLoginPwdActivity>()
        }
        ll_rank.clickDelay {
            getMapByAny().run {
                put("type", 14)
                this@PersionInfoActivity.callNet(Api.queryShowAndAgreement, this) {
                    // The response's data.content is passed as the page body for BaseWebActivity.
                    var bean = gson.fromJson(it, AgreementBean::class.java)
                    BaseWebActivity.to(this@PersionInfoActivity, bean.data.content, "我的等级")
                }
            }
        }
    }

    override fun getPhoneUrl(url: String, type: Int) {
        super.getPhoneUrl(url, type)
        // Shows the new avatar at once, before the server confirms it.
        GlideUtil.loadCircle(this, url, iv_head)
        changeUserInfo(url)
    }

    override fun getPath(path: String) {
        GlideUtil.loadCircle(this, path, iv_head)
        savePhone(path) {
            // Only the first returned URL is used.
            changeUserInfo(it[0])
        }
    }

    private fun changeUserInfo(url: String) {
        getMapByAny().run {
            put("workerId", userBean.data.id)
            put("imgPath", url)
            this@PersionInfoActivity.callNet(Api.updateHeadImg, this) {
                // The bean changes only after the server call succeeds, so a failed call leaves
                // the cache untouched.
                userBean.data.apply {
                    img = url
                }
                CacheKey.saveUserInfo(userBean)
                GlideUtil.loadCircle(this@PersionInfoActivity, url, iv_head)
            }
        }
    }

}
