/*
 * Builds a swipeable guide screen from a list of image URLs. initGuide inflates one page per URL,
 * loads its image, and adds a small dot to the indicator row for each page. A ViewPager shows the
 * pages through MyPagerAdapter, and its page-change listener highlights the matching dot through
 * showPoint. Subclasses supply toNext and clickNum and may override initEnd, which runs last in
 * initGuide. The first page's btn_to gets a label from the timer stored in time, and onPause ends
 * that timer.
 */
package com.f.washcar.base.local

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.utils.clickDelay
import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.netUtls.timeOver
import com.f.washcar.utils.glide.GlideUtil
import com.xuexiang.xui.utils.DensityUtils

abstract class BaseGrideActivity:MyBaseActivity(){
    //图片资源
    var listImage: MutableList<View> = mutableListOf()
    /**
     * Holds one indicator dot per page, so it shares its indices with listImage.
     */
    var pointViewList: MutableList<View> = mutableListOf()
    var time: CountDownTimer? = null
    override fun initView() {
        showHeader(false)
        showTitle(false)
    }
     open fun initEnd(){}
     fun initGuide(list: List<String>) {
        val size = list.size
        for (index in 0 until size) {
            val imgView = layoutInflater.inflate(R.layout.item_gride, null)
            GlideUtil.load(mContext, list[index], imgView.findViewById<ImageView>(R.id.iv_gride), 0, R.color.write)
            listImage.add(imgView)
            // The match is by string value, so a URL equal to the last one also shows btn_to; for
            // [a, b, a], pages 0 and 2 both get it.
            if (list.last() == list[index]) {
                imgView.findViewById<View>(R.id.btn_to).visibility = View.VISIBLE
               imgView.findViewById<View>(R.id.btn_to).setOnClickListener { toNext() }
            }
            imgView.setOnClickListener { clickNum(index) }
            val button = View(this)
            pointViewList.add(button)
            findViewById<LinearLayout>(R.id.ll_container).addView(button)
            // addView has already given the dot LinearLayout params, so this cast holds; the 6dp
            // size and 3dp side margins are set on that same object.
            val params = button.layoutParams as LinearLayout.LayoutParams
            params.width = DensityUtils.dp2px(6f)
            params.height = DensityUtils.dp2px(6f)
            params.marginStart = DensityUtils.dp2px(3f)
            params.marginEnd = DensityUtils.dp2px(3f)
        }
        // An empty list has no indicator point to select.
        pointViewList.firstOrNull()?.let { showPoint(it) }
        if (listImage.size > 0) {
            // On a one-page list this is also the last page, so this button already has the toNext
            // listener from above.
            val button = listImage[0].findViewById<Button>(R.id.btn_to)
            button.clickDelay {
                toNext()
            }
            time = timeOver(6000L) {
                button.text = "跳过($it)"
            }
        }
        findViewById<ViewPager>(R.id.view_pager_gride).adapter = MyPagerAdapter(listImage)
        findViewById<ViewPager>(R.id.view_pager_gride).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Works because there is exactly one dot per page, so position is always in range.
                showPoint(pointViewList[position])
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        initEnd()
    }
    override fun setContentView() {
        setContentView(R.layout.base_activity_gride)
    }


    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    /**
     * Resets every dot to unselected first, so only the passed view ends up highlighted.
     */
    fun showPoint(view: View) {
        for (v in pointViewList) {
            v.setBackgroundResource(R.drawable.point_select_false)
        }
        view.setBackgroundResource(R.drawable.point_select)
    }

    abstract fun toNext()


    abstract fun clickNum(num: Int)

    //页面适配
    class MyPagerAdapter(private val listImage: List<View>//数据源
    ) : PagerAdapter() {

        override fun getCount(): Int {
            return listImage.size
        }

        //先来判断view与object是否来自同一实例
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an equality check is
            // enough to match page and key.
            return view == `object`
        }

        //初始化
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The same View objects are added and removed each time, with nothing re-inflated, so
            // each page keeps its loaded image and listeners.
            container.addView(listImage[position])
            return listImage[position]
        }


        //销毁重用的view
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(listImage[position])
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }


    }
}
