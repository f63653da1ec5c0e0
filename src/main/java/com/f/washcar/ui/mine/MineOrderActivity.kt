/*
 * Shows the user's orders in four swipeable pages, each a MainListFragment with its own type,
 * paged by MainFragment.LookPageAdapter. Tapping a label moves the pager, and swiping fires
 * onPageSelected. Both paths end in selectOver, so only the current label stays highlighted. Label
 * order, list order and page indexes must stay aligned.
 */
package com.f.washcar.ui.mine

import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.setDrawableBottom
import cn.sinata.xldutils.utils.setDrawableNull

import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.ui.main.MainFragment
import com.f.washcar.ui.main.MainListFragment

import kotlinx.android.synthetic.main.activity_order_mine.*

class MineOrderActivity : MyBaseActivity() {
    var allFragment = MainListFragment()
    var waitFragment = MainListFragment()
    var overFragment = MainListFragment()
    var cancelFragment = MainListFragment()
    override fun setContentView() {
        setContentView(R.layout.activity_order_mine)
    }

    override fun initView() {
        setTitleText("我的订单")
        //设置各列表的订单类型
        allFragment.type = 0
        // Types skip 2, so page index and type match only on the first two pages: page 2 holds
        // type 3 and page 3 holds type 4.
        waitFragment.type = 1
        overFragment.type = 3
        cancelFragment.type = 4
        val list = ArrayList<MainListFragment>()
        list.add(allFragment)
        list.add(waitFragment)
        list.add(overFragment)
        list.add(cancelFragment)
        // Pages follow the order they were added, so tv_all, tv_wait, tv_over and tv_cancel map to
        // indexes 0 to 3.
        viewpager.adapter = MainFragment.LookPageAdapter(supportFragmentManager, list)

    }

    override fun setOnclick() {
        tv_all.clickDelay {
            // Changing currentItem also fires onPageSelected, so the label is restyled twice; the
            // direct call still styles it when that page is already current.
            viewpager.currentItem = 0
            selectOver(tv_all)
        }
        tv_wait.clickDelay {
            viewpager.currentItem = 1
            selectOver(tv_wait)
        }
        tv_over.clickDelay {
            viewpager.currentItem = 2
            selectOver(tv_over)
        }
        tv_cancel.clickDelay {
            viewpager.currentItem = 3
            selectOver(tv_cancel)
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        selectOver(tv_all)
                    }
                    1 -> {
                        selectOver(tv_wait)
                    }
                    2 -> {
                        selectOver(tv_over)
                    }
                    3 -> {
                        selectOver(tv_cancel)
                    }
                }
            }

        })
    }

    // Dims all four labels to 0.6 and clears their drawables first, then restores only tv, so
    // exactly one label looks selected.
    private fun selectOver(tv: TextView) {
        tv_all.setDrawableNull()
        tv_over.setDrawableNull()
        tv_wait.setDrawableNull()

        tv_over.alpha = 0.6f
        tv_wait.alpha = 0.6f
        tv_all.alpha = 0.6f

        tv_cancel.setDrawableNull()
        tv_cancel.alpha = 0.6f
        tv.setDrawableBottom(R.drawable.bg_bottom_4)
        tv.alpha = 1.0f
    }
}
