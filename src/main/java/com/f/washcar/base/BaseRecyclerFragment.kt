/*
 * Shows a paged list fetched from a network endpoint in a RecyclerView inside a
 * SmartRefreshLayout, with an empty-state layout for when there is nothing to show. Subclasses
 * supply the path (pathUrl), the request parameters (mapObject) and the parsing of the response
 * (getDatas). onActivityCreated wires the adapter, layout manager, click and header callbacks and
 * the refresh listeners, then init starts the first refresh. Pulling down resets page to 1 and
 * replaces the adapter data, while loading more increments page and appends to it. Every response
 * and failure ends in noShowNothing, which stops both indicators.
 */
package com.f.washcar.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.f.washcar.R
import com.f.washcar.netUtls.callNetNone
import com.f.washcar.utils.StatesBarUtil
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_base_recycler.view.*
import java.util.HashMap

/**
 * The adapter is given at construction, and this fragment fills its data list and notifies it
 * after each response.
 */
public abstract class BaseRecyclerFragment<Item>(var adapter: BaseRvAdapter<Item>) :
    MyBaseFragment() {
    private var bottomViewResId = 0
    private var headLayoutId = 0
    private var layoutManager: RecyclerView.LayoutManager? = null
    protected var isShowNothingLayout = true
    private var topViewResId = 0
    protected var nothingMessage: String = ""
    /**
     * One-based page number, sent as pageNum; refresh resets it to 1 and loadMore increments it
     * before the request.
     */
    protected var page = 1
    protected var pageSize = 10
    open fun onInit() {}

    val gson: Gson by lazy { Gson() }

    open fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    /**
     * Turns pull-to-refresh and load-more on or off together.
     */
    open fun setPull(enable: Boolean) {
        view!!.smart_refresh_layout?.setEnableLoadMore(enable)
        view!!.smart_refresh_layout?.setEnableRefresh(enable)
    }

    /**
     * SmartRefreshLayout's autoRefresh fires the refresh listener, so refresh() runs and sets page
     * to 1 again.
     */
    open fun autoRefresh() {
        page = 1
        view!!.smart_refresh_layout?.autoRefresh()
    }


    fun setFullScreenMode(isWhiteFont: Boolean) {
        if (isWhiteFont) {
            StatesBarUtil.fullScreenLightMode(activity)
        } else {
            StatesBarUtil.fullScreenDarkMode(activity)
        }
    }

    open fun getHeadLayoutId(): Int {
        return headLayoutId
    }

    open fun getBottomViewResId(): Int {
        return bottomViewResId
    }

    protected abstract fun pathUrl(): String?
    abstract fun onItemClick(view: View, position: Int)
    protected fun onBindHeadView(holder: BaseViewHolder?, layout: View?) {}
    /**
     * The default returns its argument unchanged, so pageSize stays 10 unless a subclass overrides
     * this.
     */
    open fun setPageSize(pageSize: Int): Int {
        return pageSize
    }

    protected fun getTopViewResId(): Int {
        return topViewResId
    }

    /**
     * When true, a refresh marks the list as having no more data even after a full page;
     * callLoadMore ignores this flag.
     */
    protected var alwaysShowNoMoreData = false
    open fun loadOver() {}
    protected abstract fun mapString(): HashMap<String, String>?
    protected abstract fun mapObject(): HashMap<String, Any>?
    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        nothingMessage = "暂无相关数据"
        if (topViewResId != 0) {
            onBindTopView(
                LayoutInflater.from(activity)
                    .inflate(topViewResId, view!!.fl_top, true)
            )
        }
        if (getBottomViewResId() != 0) {
            onBindBottomView(
                LayoutInflater.from(activity)
                    .inflate(getBottomViewResId(), view!!.fl_bottom, true)
            )
        }
        // Subclasses change the page size by overriding setPageSize, which gets the default 10.
        // Both requests read pageSize, so it is set before init() triggers the first refresh.
        pageSize = setPageSize(10)
        // The adapter gets its context before it is attached to the RecyclerView.
        adapter.context = mContext
        layoutManager = getLayoutManager()
        view!!.recycler_view?.layoutManager = layoutManager
        addItemDecoration(view!!.recycler_view)
        view!!.recycler_view?.adapter = adapter
        adapter!!.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                this@BaseRecyclerFragment.onItemClick(view, position)
            }
        })
        // getHeadLayoutId returns 0 unless overridden, and callRefresh only tries to measure a
        // header when the id is not 0.
        adapter!!.setHeadView(getHeadLayoutId())
        adapter!!.setOnHeaderViewCreator(object : BaseRvAdapter.OnHeaderViewCreator {
            override fun onCreateView(headView: View?) {
                onInitHeaderView(headView)
            }
        })
        adapter?.setOnHeadViewBinder(object : BaseRvAdapter.OnHeadViewBinder {
            override fun onBindHeadView(holder: BaseViewHolder?, view: View?) {
                this@BaseRecyclerFragment.onBindHeadView(
                    holder,
                    view
                )
            }

        })



        view!!.smart_refresh_layout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })

        view!!.smart_refresh_layout!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

        })
        // init runs last, so the first auto refresh finds pageSize set and both refresh listeners
        // already registered.
        super.onActivityCreated(savedInstanceState)
        init()
    }

    protected fun onBackClick(view: View?) {
        if (this?.activity != null) {
            if (activity != null) {
                activity!!.onBackPressed()
            }
        }
    }

    open fun onBindTopView(view: View?) {}

    open fun onBindBottomView(view: View?) {}

    /**
     * With a null path no request is made, but onInit still runs, after the auto refresh has been
     * asked for.
     */
    open fun init() {
        if (pathUrl() != null) {
            view!!.smart_refresh_layout?.autoRefresh()
        }
        onInit()
    }

    open fun onInitHeaderView(headView: View?) {}

    /**
     * With no path, page is not advanced and the load-more indicator is stopped at once.
     */
    protected fun loadMore() {
        if (pathUrl() == null) {
            view!!.ll_nothing?.visibility = if (isShowNothingLayout) View.VISIBLE else View.GONE
            view!!.smart_refresh_layout!!.finishLoadMore()
            return
        }
        page++
        callLoadMore()
    }

    open fun refresh() {
        if (pathUrl() == null) {
            view!!.ll_nothing?.visibility = if (isShowNothingLayout) View.VISIBLE else View.GONE
            view!!.smart_refresh_layout?.finishRefresh()
            return
        }
        page = 1
        callRefresh()
    }

    /**
     * 刷新
     */
    fun callRefresh() {
        // pathUrl and mapObject must both be non-null here, or the !! below throws; pageSize and
        // pageNum overwrite any keys of the same name in the subclass map.
        val map = mapObject()
        map?.put("pageSize", pageSize)
        map?.put("pageNum", page)
        val path = pathUrl()
        callNetNone(path!!,map!!,{response->
            if (response == null || response.length == 0) {
                noShowNothing()
                return@callNetNone
            }
            val list = getDatas(response)
            // A refresh replaces the whole list; for example, 0 parsed items leave the adapter
            // empty and make ll_nothing visible on the next line.
            adapter.data.clear()
            adapter.data.addAll(list)
            view!!.tv_nothing?.text = nothingMessage
            view!!.ll_nothing?.visibility = if (adapter.data.size == 0) View.VISIBLE else View.GONE
            // The header sits at adapter position 0; if that row is not laid out,
            // findViewByPosition returns null and the margin is left as it was.
            if (getHeadLayoutId() != 0 && layoutManager != null) {
                layoutManager!!.findViewByPosition(0)?.apply {
                    if (visibility == View.VISIBLE) {
                        // push the empty layout below the visible header
                        val layoutParams = view!!.ll_nothing?.layoutParams as FrameLayout.LayoutParams
                        // The header's measured height becomes the top margin, so the empty
                        // message is drawn below the header; the cast needs ll_nothing to sit in a
                        // FrameLayout.
                        layoutParams.topMargin = measuredHeight
                        view!!.ll_nothing?.layoutParams = layoutParams
                    }
                }
            }
            // With pageSize 10, a response of 7 items ends paging, while 10 items leave load-more
            // enabled unless alwaysShowNoMoreData is set.
            if (list.size < pageSize || alwaysShowNoMoreData) {
                view!!.smart_refresh_layout?.finishLoadMoreWithNoMoreData()
            }
            adapter!!.notifyDataSetChanged()
            noShowNothing()
        },{
            noShowNothing()
            dismissDialog()
        })
    }

    /**
     * 加载更多
     */
   fun callLoadMore() {
        val map = mapObject()
        map?.put("pageSize", pageSize)
        map?.put("pageNum", page)
        val path = pathUrl()
        callNetNone(path!!,map!!,{response->
            if (response == null || response.length == 0) {
                dismissDialog()
                noShowNothing()
                return@callNetNone
            }
            val list = getDatas(response)
            // The loadOver hook runs after parsing and before the new page is appended.
            loadOver()
            adapter.getData().addAll(list)
            //无数据空布局
            view!!.ll_nothing!!.visibility = if (adapter.data.size == 0) View.VISIBLE else View.GONE
            // Same end-of-data rule as a refresh: a short page disables further loading.
            if (list.size < pageSize) {
                view!!.smart_refresh_layout!!.finishLoadMoreWithNoMoreData()
            }
            adapter.notifyDataSetChanged()
            noShowNothing()
        },{
            dismissDialog()
            noShowNothing()
        })
    }

    protected abstract fun getDatas(data: String): List<Item>
    open fun addTopView(view: View?) {
        // Adds the given view to the fl_h_top container of this fragment's inflated layout.
        this.view!!.fl_h_top.addView(view)
    }

    fun setNothingMessages(message: String) {
        nothingMessage = message
    }

    fun addItemDecoration(recyclerView: RecyclerView?) {}
    /**
     * Hides the empty layout only when it is turned off; otherwise its visibility is left as set
     * earlier.
     */
    open fun noShowNothing() {
        if (isShowNothingLayout == false) {
            view!!.ll_nothing?.visibility = View.GONE
        }
        // Both finish calls are made, whichever operation was running, so this one method can end
        // a refresh or a load-more.
        view!!.smart_refresh_layout?.finishRefresh()
        view!!.smart_refresh_layout?.finishLoadMore()
    }

    public override fun layoutId(): Int {
        return R.layout.fragment_base_recycler
    }

    fun setAlwayShowNoMoreData(alwaysShowNoMoreData: Boolean) {
        this.alwaysShowNoMoreData = alwaysShowNoMoreData
    }

    fun setShowNothingLayouts(isShowNothingLayout: Boolean) {
        this.isShowNothingLayout = isShowNothingLayout
    }

    companion object {
        protected const val REQUEST_NORMAL = 43214
    }
}
