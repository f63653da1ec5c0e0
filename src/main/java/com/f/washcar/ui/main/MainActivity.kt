/*
 * Drives the worker's main screen, made up of a hosted fragment, an order list, a news banner and
 * an online/offline toggle. initView attaches the fragment, starts location updates and the Netty
 * service, then fires independent requests for bell data, online state, latest news and version
 * info. Each request updates views only in its success callback. The visibility of ll_back carries
 * the current online state: calltype and the toggle dialogs set it, and the tv_start click reads
 * it to choose which update to send. Every onResume reloads the order list and routes item taps by
 * status and service times.
 */
package com.f.washcar.ui.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.rxnetty.NettyClient
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.setDrawableLeft
import cn.sinata.xldutils.utils.setDrawableRight
import cn.sinata.xldutils.utils.textColor
import cn.sinata.xldutils.utils.visible
import cn.sinata.xldutils.utils.Utils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.R
import com.f.washcar.adapter.MainListAdapter
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyApplication
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.base.gaode.AMapKit
import com.f.washcar.bean.OnlineBean
import com.f.washcar.bean.OrderListBean
import com.f.washcar.bean.VersionBean
import com.f.washcar.bean.VideoBean
import com.f.washcar.bean.ZxBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.ui.mine.MineActivity
import com.f.washcar.ui.mine.MineMsgActivity
import com.f.washcar.utils.AudioRecoderUtils
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.DateUtil
import com.f.washcar.utils.download.DownloadUtil
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class MainActivity : MyBaseActivity(), AMapLocationListener {
    /**
     * Created once with the activity and reused, so onResume always refreshes the same instance
     * that initView added to rl_container.
     */
    var fragment = MainFragment()
    val mainListAdapter by lazy { MainListAdapter() }
    override fun setContentView() {
        setContentView(R.layout.activity_main_b)
    }

    override fun initView() {
        setTitleText("接单大厅")
        tv_Left.setDrawableLeft(R.mipmap.icon_people)
        tv_Right.setDrawableRight(R.mipmap.icon_msg)

        addFragment(fragment, R.id.rl_container)
        AMapKit.initLocation(this, this)
        findViewById<RecyclerView>(R.id.recycler_view_order).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_order).adapter = mainListAdapter
        // The login flag is set before the Netty service starts.
        MyApplication.isLogin = true
        NettyClient.getInstance().startService()
        callVideo()
        calltype()
        callZX()
        callVersion()
        MyApplication.appContext!!.loginEnd()

    }
    /**
     * Requests version info with type 1 and returns quietly when data is null or the version
     * string is empty. Versions are compared only by string inequality, so server "1.2.0" against
     * installed "1.1.9" prompts, and so would any other mismatch. mandatory 0 shows an optional
     * dialog whose first callback does nothing. Any other value shows a dialog whose first
     * callback posts BaseEvent(10000), the same event a quick second back press posts.
     */
    private fun callVersion(){
        var map= getMapByAny()
        map["type"]=1
        callNet(this, Api.getVersionManagerByType, map){

            var bean = gson.fromJson(it,VersionBean::class.java)
            if (bean.data==null){
                return@callNet
            }
            if (bean.data?.version!="" ) {
                if (bean.data?.version!= Utils.getAppVersion(this)) {
                    if (bean.data?.mandatory == 0) {
                        DialogUtil.getDelAndSureDialog(this, "确定", "取消", "有新版本是否更新", false, {



                        }, {
                            DownloadUtil(this).downloadAPK(bean.data!!.url, "嘻洗车")
                        }).showCenter(window.decorView)
                    } else {
                        DialogUtil.getDelAndSureDialog(this, "确定", "取消", "版本已过时，是否强制升级?", false, {
                            EventBus.getDefault().post(BaseEvent(10000))
                        }, {
                            DownloadUtil(this).downloadAPK(bean.data!!.url, "嘻洗车")
                            Toast.makeText(this,"后台开始下载，请等待",Toast.LENGTH_SHORT).show()
                        }).showCenter(window.decorView)
                    }
                }
            }
        }
    }
    /**
     * The title is assigned even when null, but visibility follows content. When data is null,
     * content is null and the view is hidden, so the click handler's data!! is reached only while
     * content is non-empty.
     */
    private fun callZX() {
        var map = getMapByAny()
        map["workerId"] = CacheKey.userId!!
        callNet(this, Api.queryLatestNewsByWorkerId, map) {
            var bean = gson.fromJson(it, ZxBean::class.java)
            findViewById<TextView>(R.id.tv_zx).text = bean.data?.title
            if (bean.data?.content.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_zx).gone()
            } else {
                findViewById<TextView>(R.id.tv_zx).visible()
            }
            findViewById<TextView>(R.id.tv_zx).clickDelay {
                BaseWebActivity.to(this, bean.data!!.content, "系统资讯")
            }

        }

    }

    /**
     * Syncs the toggle with the server's online state for this worker. data!! throws if the
     * response has no data. Online shows the green label and hides ll_back; offline shows the
     * start label, shows ll_back and plays a cached sound. Both click handlers set on ll_back are
     * empty.
     */
    private fun calltype() {

        var map = getMapByAny()
        map["workerId"] = CacheKey.userId!!

        callNet(this, Api.judgeWorkerIsline, map) {
            var bean = gson.fromJson(it, OnlineBean::class.java)
            if (bean.data!!.isIsline) {
                findViewById<TextView>(R.id.tv_start).text = "接单中"
                findViewById<TextView>(R.id.tv_start).textColor(this,R.color.green_main)
                findViewById<TextView>(R.id.tv_start).setBackgroundResource(R.mipmap.wash_dan)
                findViewById<LinearLayout>(R.id.ll_back).gone()
                findViewById<LinearLayout>(R.id.ll_back).clickDelay {

                }
            } else {
                findViewById<TextView>(R.id.tv_start).text = "开始\n接单"
                findViewById<TextView>(R.id.tv_start).textColor(this,R.color.white)
                findViewById<TextView>(R.id.tv_start).setBackgroundResource(R.mipmap.wash_dan_select)
                findViewById<LinearLayout>(R.id.ll_back).visible()
                findViewById<LinearLayout>(R.id.ll_back).clickDelay {

                }
                AudioRecoderUtils().startplayMusic(MyApplication.appContext, CacheKey.getVideo(10))
            }
        }


    }

    /**
     * Stores the whole parsed bean, re-serialised to JSON, under the "video" key.
     */
    private fun callVideo() {
        var map = getMapByAny()
        callNet(this, Api.queryBell, map) {
            var bean = gson.fromJson(it, VideoBean::class.java)
            CacheKey.putKeyStr("video", gson.toJson(bean))
        }
    }

    /**
     * The request map is built before the dialog opens, and type is set only on confirmation: 1
     * goes online, 2 goes offline. Labels, ll_back visibility and the sound change only in
     * callNet's success callback, so a failed request leaves the toggle as it was.
     */
    override fun setOnclick() {
        findViewById<TextView>(R.id.tv_start).clickDelay {
            var map = getMapByAny()
            map["workerId"] = CacheKey.userId
            if (findViewById<LinearLayout>(R.id.ll_back).visibility == View.VISIBLE) {
                DialogUtil.getOneButtonDialog(window.decorView, this, "确定要开始接单吗？开始后系统将向您指派订单。", "确认开始接单", true) {
                    map["type"] = 1
                    callNet(this, Api.updateWorkerOnline, map) {
                        findViewById<TextView>(R.id.tv_start).text = "接单中"
                        findViewById<TextView>(R.id.tv_start).textColor(this,R.color.green_main)
                        findViewById<TextView>(R.id.tv_start).setBackgroundResource(R.mipmap.wash_dan)
                        findViewById<LinearLayout>(R.id.ll_back).gone()
                        AudioRecoderUtils().startplayMusic(MyApplication.appContext, CacheKey.getVideo(9))
                    }

                }.showCenter(window.decorView)
            } else {
                DialogUtil.getOneButtonDialog(
                    window.decorView,
                    this,
                    "确定要停止接单吗？系统将不再向您指派订单。",
                    "确认停止接单",
                    true
                ) {
                    map["type"] = 2
                    callNet(this, Api.updateWorkerOnline, map) {
                        findViewById<TextView>(R.id.tv_start).text = "开始\n接单"
                        findViewById<TextView>(R.id.tv_start).textColor(this,R.color.white)
                        findViewById<TextView>(R.id.tv_start).setBackgroundResource(R.mipmap.wash_dan_select)
                        findViewById<LinearLayout>(R.id.ll_back).visible()
                        AudioRecoderUtils().startplayMusic(MyApplication.appContext, CacheKey.getVideo(10))
                    }
                }.showCenter(window.decorView)
            }
        }
        tv_Left.clickDelay {
            startActivity<MineActivity>()
        }
        tv_Right.clickDelay {
            startActivity<MineMsgActivity>()
        }
    }

    /**
     * Fixes with a non-zero errorCode are dropped. Accepted fixes are kept in memory and also
     * cached as JSON under "location".
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null && location.errorCode == 0) {
            MyApplication.aMapLocation = location
            CacheKey.putKeyStr("location"  , Gson().toJson(location))
        }
    }

    /**
     * Starts at 0, so the first back press always shows the toast. A press at t followed by one at
     * t+1500 ms posts the exit event. A second press at t+2500 ms only repeats the toast and
     * resets the timer.
     */
    private var mBackAppTime: Long = 0
    override fun onBackPressed() {
        if (System.currentTimeMillis() - mBackAppTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            mBackAppTime = System.currentTimeMillis()
        } else {
            //通知结束进程
            EventBus.getDefault().post(BaseEvent(10000))
        }
    }

    /**
     * Runs on every resume, so the list reflects changes made in the order screens. Any exception
     * from callOrder, such as CacheKey.userId being null, or from refreshOn is caught and
     * discarded.
     */
    override fun onResume() {
        super.onResume()
        try{
            callOrder()
            fragment.refreshOn()
        }catch (e:Exception){
            
        }
    }

    /**
     * Requests up to 100 type-1 orders for page pageNumber. The response replaces the adapter's
     * data outright. The item click listener is set again after each load and reads the row by
     * position when tapped.
     */
    private fun callOrder() {
        var map = getMapByAny()
        map["workerId"] = CacheKey.userId!!
        map["type"] = 1
        map["pageSize"] = 100
        map["pageNum"] = pageNumber
        callNet(this, Api.queryOrderByWorkerId, map) {
            var bean = gson.fromJson(it, OrderListBean::class.java)
            val data = bean.data
            mainListAdapter.data.clear()
            mainListAdapter.data.addAll(data)
            mainListAdapter.notifyDataSetChanged()
            mainListAdapter.setOnItemClickListener(object :
                BaseRvAdapter.OnItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    val bean = mainListAdapter.data[i]
                    // Only rows whose status equals "服务中" are routed to ServeringActivity, and
                    // only when service has not started or has started, not ended and is still
                    // within its time. All other rows open OrderActivity with the order id and the
                    // row position under "statue".
                    if (bean.status == "服务中") {
                        if (bean.geteStartTime().isNullOrEmpty()) {
                            toServering(1, bean.id)

                        } else {
                            if (bean.geteEndTime().isNullOrEmpty()) {
                                // Elapsed time is measured from eStartTime, parsed with the
                                // yyyy-MM-dd HH:mm:ss pattern. With totalMinutes 30 the limit is
                                // 1,800,000 ms. A start 40 minutes ago gives about 2,400,000 ms,
                                // which opens OrderActivity. A start 10 minutes ago gives about
                                // 600,000 ms, which calls toServering(2).
                                val cross =
                                    System.currentTimeMillis() - DateUtil.dateToStamp(
                                        "yyyy-MM-dd HH:mm:ss",
                                        bean.geteStartTime()
                                    )
                                //已超过服务时长
                                if (cross > bean.totalMinutes.toLong() * 60 * 1000) {
                                    startActivity<OrderActivity>(
                                        "orderId" to bean.id,
                                        "statue" to i
                                    )
                                } else {
                                    toServering(2, bean.id)
                                }
                            } else {
                                startActivity<OrderActivity>(
                                    "orderId" to bean.id,
                                    "statue" to i
                                )
                            }
                        }
                    } else {
                        startActivity<OrderActivity>("orderId" to bean.id, "statue" to i)
                    }

                }
            })
        }
    }

    /**
     * type is 1 when service has no start time and 2 when it is still within its duration. The
     * second parameter is sent as the "orderId" extra.
     */
    fun toServering(type: Int, i: Int) {
        startActivity<ServeringActivity>("orderId" to i, "type" to type)

    }

}
