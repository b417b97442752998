/*
 * Connects a SmartRefreshLayout to a LoadData. Pull-to-refresh calls _reLoadData(true) and
 * load-more calls _reLoadData(false). When a load finishes, the matching animation is stopped and
 * the adapter is filled according to the shape of the result data. Refreshes replace the adapter's
 * items and load-more appends to them. Load-more stays enabled only for paged data that reports a
 * further page. __onComplete is sealed as a no-op, so subclasses must override onLoadComplete
 * instead.
 */
package com.solvotra.qwapp.network

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.interfaces.IList
import com.selsaza.core.interfaces.IPageData
import com.selsaza.core.network.HttpRequest

/**
 * 处理下拉刷新、加载更多
 */
open class SimpleLoadingAndListRequestListener<T> : LoadingHelper<T> {
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    /**
     * Holds the same LoadData passed to the parent constructor.
     */
    private lateinit var loadData: LoadData<T>
    private lateinit var adapter: _BaseRecyclerAdapter<*>
    private var listener: SimpleListRequestListener<T>? = null

    constructor(resView: View, smartRefreshLayout: SmartRefreshLayout, loadData: LoadData<T>, adapter: _BaseRecyclerAdapter<*>) : super(resView, loadData) {
        init(smartRefreshLayout, loadData, adapter)
    }

    /**
     * The refresh layout itself serves as the view the parent builds its loading and error views
     * for.
     */
    constructor(smartRefreshLayout: SmartRefreshLayout, loadData: LoadData<T>, adapter: _BaseRecyclerAdapter<*>) : super(smartRefreshLayout, loadData) {
        init(smartRefreshLayout, loadData, adapter)
    }

    /**
     * Set by the first paged result and by every refresh; its hasNextPage decides paging for each
     * later page.
     */
    private var firstPageData: IPageData<*>? = null


    private fun init(smartRefreshLayout: SmartRefreshLayout, loadData: LoadData<T>, adapter: _BaseRecyclerAdapter<*>) {
        this.smartRefreshLayout = smartRefreshLayout
        this.loadData = loadData
        this.adapter = adapter

        smartRefreshLayout.setOnRefreshListener {
            // A false return is taken to mean no load began, so the spinner is closed at once with
            // no delay.
            if (!loadData._reLoadData(true)) {
                smartRefreshLayout.finishRefresh(0)
            }
        }
        smartRefreshLayout.setOnLoadMoreListener {
            if (!loadData._reLoadData(false)) {
                smartRefreshLayout.finishLoadMore(0)
            }
        }
    }

    override fun onLoadComplete(id: Api?, request: HttpRequest, result: IHttpResult<T>) {
        super.onLoadComplete(id, request, result)

        // request.isRefresh picks which animation to end.
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh()
        } else {
            smartRefreshLayout.finishLoadMore()
        }

        val data = result.getData()

        if (data is IPageData<*>) {
            if (firstPageData == null || request.isRefresh) {
                firstPageData = data
            }
            if (request.isRefresh) {
                // The cast fits the star-projected adapter type; the items are not checked.
                adapter._setItemToUpdate(data.listData as List<Nothing?>)
            } else {
                adapter._addItemToUpdate(data.listData as List<Nothing?>)
            }
            // Paging info comes from the stored first page, checked against the current page
            // number, e.g. hasNextPage(2) after the second load.
            if (firstPageData!!.hasNextPage(request.currentPage)) {
                smartRefreshLayout.setEnableLoadMore(true)
            } else {
                smartRefreshLayout.setEnableLoadMore(false)
            }

        } else if (data is IList<*>) {
            if (request.isRefresh) {
                adapter._setItemToUpdate(data.listData as List<Nothing?>)
            } else {
                adapter._addItemToUpdate(data.listData as List<Nothing?>)
            }
            smartRefreshLayout.setEnableLoadMore(false)
        } else if (data is List<*>) {
            // A plain list has no paging, so it always replaces the items and disables load-more.
            adapter._setItemToUpdate(data as List<Nothing?>)
            smartRefreshLayout.setEnableLoadMore(false)
        } else if (data == null) {
            // A null result clears the list.
            adapter._setItemToUpdate(emptyList<Nothing?>())
            smartRefreshLayout.setEnableLoadMore(false)
        }
    }

    override fun onLoadError(id: Api?, request: HttpRequest, data: IHttpResult<T>?, isAPIError: Boolean, error_message: String?) {
        // The parent shows the error first; then the refresh or load-more animation is stopped.
        super.onLoadError(id, request, data, isAPIError, error_message)
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh()
        } else {
            smartRefreshLayout.finishLoadMore()
        }
    }

    final override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {
        //do nothing
    }
}
