/*
 * Shows a comma-separated list of image URLs from the intent as a swipeable pager, one
 * ImageFragment per URL, opening at the "index" extra with a "current/total" counter. The delete
 * button stays visible only when the "delete" extra is null or empty. A confirmed delete posts an
 * EventBus event carrying the current position, removes that page from listFg and refreshes the
 * adapter. The activity closes once no pages remain. listFg is handed to LookPageAdapter by
 * reference, so removing from it changes what the adapter serves.
 */
package com.f.washcar.base.local.ImageListActivity

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.invisible
import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import kotlinx.android.synthetic.main.activity_image.*
import org.greenrobot.eventbus.EventBus

class HeadActivity : MyBaseActivity() {

    private val urllist by lazy {
        intent.getStringExtra("data")
    }
    private val index by lazy {
        intent.getIntExtra("index", 0)
    }
    private val delete by lazy {
        intent.getStringExtra("delete")
    }
    var allList = mutableListOf<String>()
    override fun setContentView() {
        setContentView(R.layout.activity_image)
    }

    val listFg by lazy {
        mutableListOf<ImageFragment>()
    }

    override fun initView() {
        showHeader(false)
        showTitle(false)
        setBackShow(false)
        allList = urllist.split(",") as MutableList<String>
        if (!delete.isNullOrEmpty()) tv_del.invisible()
        // The counter is split in two views: the total here and the 1-based current page below,
        // e.g. index 2 of 5 URLs shows "3" and "/5".
        tv_num.text = "/${allList.size}"
        tv_current_num.text = (index + 1).toString()
        allList.forEach {
            listFg.add(ImageFragment().apply {
                arguments = creatBundleString("url", it)
            })
        }
        // The adapter holds this same listFg instance, so the removal in the delete handler is
        // seen by it without building a new adapter.
        view_pager.adapter = LookPageAdapter(supportFragmentManager, listFg)
        view_pager.currentItem = index
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Pager positions are 0-based, so one is added for display.
                tv_current_num.text = (position + 1).toString()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    override fun setOnclick() {
        iv_back.clickDelay {
            onBackPressed()
        }
        tv_del.clickDelay {
            DialogUtil.getDelAndSureDialog(
                this,
                "确定",
                "取消",
                "是否删除照片？",
                false,
                {

                },
                {
                    // Posted before the removal, so the event carries the position of the photo
                    // being deleted, e.g. deleting the third photo posts 2.
                    EventBus.getDefault().post(BaseEvent(11023, view_pager.currentItem))
                    listFg.removeAt(view_pager.currentItem)
                    tv_num.text = "/${listFg.size}"
                    // With getItemPosition returning POSITION_NONE, every page is rebuilt and the
                    // same position now shows the image that followed the deleted one.
                    view_pager.adapter!!.notifyDataSetChanged()
                    if (listFg.size == 0) onBackPressed()
                }
            ).showCenter(window.decorView)
        }
    }


    class LookPageAdapter(
        fm: FragmentManager,
        val list: List<ImageFragment>

    ) : FragmentStatePagerAdapter(fm) {

        override fun getItem(i: Int): ImageFragment {
            return list[i]
        }

        override fun getCount(): Int {
            return list.size
        }

        // 很重要，重写这个方法，否则notifyDataSetChangeed时不会刷新,但从写这个方法刷新时会重建fragment
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

    }

}
