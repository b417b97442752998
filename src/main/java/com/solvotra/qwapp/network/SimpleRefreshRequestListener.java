/*
 * Listener that supports pull-to-refresh only. It binds the gesture to _reLoadData(true), ends the
 * refresh animation when a refresh request finishes, and passes every completed result to the
 * subclass's __onComplete. Errors only end the animation; no message is shown.
 */
package com.solvotra.qwapp.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * description 只实现下拉刷新加载的网络请求监听器
 */
public abstract class SimpleRefreshRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;

    public SimpleRefreshRequestListener(SmartRefreshLayout refreshLayout, final LoadData<T> loadData) {
        this.smartRefreshLayout = refreshLayout;
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When no reload is started, the animation is finished with no delay so the
                // spinner stops.
                if (!loadData._reLoadData(true))
                    smartRefreshLayout.finishRefresh(0);
            }
        });

    }


    @Override
    public void onLoadStart(Api id, HttpRequest httpRequest) {

    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> resultIHttpResult, boolean isAPIError, String error_message) {
        // Requests that were not refreshes leave the layout untouched.
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh(0);
        }
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest httpRequest, IHttpResult<T> resultIHttpResult) {
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh(0);
        }
        // Called for every completed request, refresh or not, after the animation has been ended.
        __onComplete(httpRequest,resultIHttpResult);
    }

    public abstract void __onComplete(HttpRequest httpRequest, IHttpResult<T> resultIHttpResult) ;
}
