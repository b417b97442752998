/*
 * Links a SmartRefreshLayout to paged list loading. Pull-to-refresh calls _reLoadData(true) and
 * load-more calls _reLoadData(false). When a request ends, the matching animation is finished and
 * the _BaseRecyclerAdapter is filled, with items replaced on refresh and appended on load-more.
 * The shape of the returned data decides whether more pages can be loaded.
 */
package com.solvotra.qwapp.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IList;
import com.selsaza.core.interfaces.IPageData;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;
import com.selsaza.core.utils._Toast;

import java.util.List;

public class SimpleListRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;
    private _BaseRecyclerAdapter adapter;

    /**
     * The constructor registers both gesture listeners, so the layout stays bound to this loadData
     * for the life of the object.
     */
    public SimpleListRequestListener(SmartRefreshLayout refreshLayout, final LoadData<T> loadData, final _BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        this.smartRefreshLayout = refreshLayout;
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When no reload is started, the refresh animation is stopped at once so it is not
                // left spinning.
                if (!loadData._reLoadData(true))
                    smartRefreshLayout.finishRefresh(0);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The same is done for load-more when _reLoadData(false) refuses.
                if (!loadData._reLoadData(false))
                    smartRefreshLayout.finishLoadMore(0);
            }
        });
    }


    @Override
    public void onLoadStart(Api id, HttpRequest httpRequest) {

    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> resultIHttpResult, boolean isAPIError, String error_message) {
        // isRefresh tells which of the two animations this request started.
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // On error the adapter keeps its items; only a toast with the message is shown.
        _Toast._show(error_message);
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest httpRequest, IHttpResult<T> resultIHttpResult) {
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // The checks run in order and the first match wins. Data of any other type leaves the
        // adapter and the load-more state unchanged.
        if (resultIHttpResult.getData() instanceof IPageData) {
            IPageData pageData = (IPageData) resultIHttpResult.getData();
            if(httpRequest.isRefresh){
                adapter._setItemToUpdate(pageData.getListData());
            }else{
                adapter._addItemToUpdate(pageData.getListData());
            }
            // The page object decides from the request's current page whether another load-more is
            // allowed.
            if (pageData.hasNextPage(httpRequest.currentPage)) {//设置是否可以开始加载更多
                smartRefreshLayout.setEnableLoadMore(true);
            } else {
                smartRefreshLayout.setEnableLoadMore(false);
            }
        } else if (resultIHttpResult.getData() instanceof IList) {
            IList iList = (IList) resultIHttpResult.getData();
            if(httpRequest.isRefresh){
                adapter._setItemToUpdate(iList.getListData());
            }else{
                adapter._addItemToUpdate(iList.getListData());
            }
            // An IList counts as a complete single page, so load-more is turned off.
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (resultIHttpResult.getData() instanceof List) {
            // A plain List always replaces the items, even when the request came from load-more.
            adapter._setItemToUpdate((List) resultIHttpResult.getData());
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (resultIHttpResult.getData() == null) {
            // Null data also goes through _setItemToUpdate and turns load-more off.
            adapter._setItemToUpdate((List) resultIHttpResult.getData());
            smartRefreshLayout.setEnableLoadMore(false);
        }

    }
}
