/*
 * Hosts two MainListFragment pages in a ViewPager: type 1 is the page behind the tv_wait_server
 * tab and type 2 the page behind tv_over. A tab tap and a swipe both end in selectWait or
 * selectOver. Those methods set each tab's bottom drawable and alpha and move the pager, so the
 * highlighted tab and the shown page stay matched. An event with code 11020 reloads only the type
 * 1 page.
 */
package com.f.washcar.ui.main

import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.setDrawableBottom
import cn.sinata.xldutils.utils.setDrawableNull
import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.MyBaseFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MainFragment : MyBaseFragment() {
    override fun layoutId(): Int {
        return R.layout.fragment_main
    }
    class LookPageAdapter(fragmentManager: FragmentManager, val list: List<MainListFragment>) :
        FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): MyBaseFragment {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * POSITION_NONE marks every page as changed, so a notifyDataSetChanged call makes the
         * pager rebuild its pages instead of keeping them.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
    /**
     * Both pages are created with the fragment and kept in fields so onEventMainThread can reach
     * waitFragment later.
     */
    var waitFragment = MainListFragment()
    var overFragment = MainListFragment()

    override fun initView() {
        waitFragment.type = 1
        overFragment.type = 2
        var  list = arrayListOf<MainListFragment>()
        list.add(waitFragment)
        list.add(overFragment)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = LookPageAdapter(childFragmentManager,list)
        onClick()
    }

    private fun onClick() {
        requireView().findViewById<TextView>(R.id.tv_wait_server).clickDelay {
            selectWait()
        }
        requireView().findViewById<TextView>(R.id.tv_over).clickDelay {
            selectOver()
        }

        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position 0 is waitFragment and any other position is overFragment, matching the
            // order the list was built in initView.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    selectWait()
                } else {
                    selectOver()
                }
            }


        })
    }

    fun refreshOn() {
        // Looks up smart_refresh_layout in this fragment's own view; requireView throws if called
        // before the view exists or after it is destroyed.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
    }

    private fun selectOver() {
        requireView().findViewById<TextView>(R.id.tv_wait_server).setDrawableNull()
        requireView().findViewById<TextView>(R.id.tv_over).setDrawableBottom(R.drawable.bg_bottom_4)
        // The inactive tab is dimmed to 0.6 and loses its bottom drawable; the active tab gets
        // bg_bottom_4 at full opacity.
        requireView().findViewById<TextView>(R.id.tv_wait_server).alpha = 0.6f
        requireView().findViewById<TextView>(R.id.tv_over).alpha = 1f
        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1)


    }

    private fun selectWait() {
        requireView().findViewById<TextView>(R.id.tv_wait_server).setDrawableBottom(R.drawable.bg_bottom_4)
        requireView().findViewById<TextView>(R.id.tv_wait_server).alpha = 1f
        requireView().findViewById<TextView>(R.id.tv_over).alpha = 0.6f
        requireView().findViewById<TextView>(R.id.tv_over).setDrawableNull()
        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)

    }



    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        when (event?.code) {
            11020 -> {
                waitFragment.refresh()
            }

        }
    }
}
