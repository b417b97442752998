/*
 * Drives one kind of request for an id. It stores the last parameters, tracks paging in a shared
 * HttpRequest, and routes outcomes to an optional listener and then to the subclass hooks. Callers
 * start loads with _refreshData, _loadData or _refreshDataWithExtra. The subclass performs the
 * call in __requestProtocol and reports back through _onStart, _onComplete or _onError. After a
 * cancel, or once the bound lifecycle is destroyed, results are dropped.
 */
package com.selsaza.core.network;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.selsaza.core.interfaces.IExe;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.OnLifeCycleListener;

/**
 * 数据加载基类：保存请求参数、分页、回调监听；页面销毁后自动取消
 */
public abstract class _BaseRequestData<Id, Result> {

    private final Id id;
    private final HttpRequest request = new HttpRequest();
    private OnHttpLoadingListener<Id, IHttpResult<Result>> listener;
    private Object[] params;
    private boolean isLoading;
    private boolean isDestroyed;
    private boolean isCanceled;
    private IExe<Result> exe;

    public _BaseRequestData(Id id) {
        this.id = id;
    }

    public _BaseRequestData(Id id, Activity activity) {
        this(id);
        // Only an Activity that is a LifecycleOwner gets automatic cancellation; for other
        // activities, _cancelLoadData must be called explicitly.
        if (activity instanceof LifecycleOwner) bindLifecycle(((LifecycleOwner) activity).getLifecycle());
    }

    public _BaseRequestData(Id id, Fragment fragment) {
        this(id);
        if (fragment != null) bindLifecycle(fragment.getLifecycle());
    }

    private void bindLifecycle(final Lifecycle lifecycle) {
        lifecycle.addObserver(new OnLifeCycleListener() {
            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onDestroy() {
                isDestroyed = true;
                // After destruction, _reLoadData refuses to start and any late result is
                // discarded.
                _cancelLoadData();
                lifecycle.removeObserver(this);
            }
        });
    }

    public void _setOnLoadingListener(OnHttpLoadingListener<Id, IHttpResult<Result>> listener) {
        this.listener = listener;
    }

    /** 只保存参数，不请求 */
    public void _setRequestParams(Object... params) {
        this.params = params;
    }

    public boolean _refreshData(Object... params) {
        // isLoading becomes true only in _onStart, so this guard blocks a second call only after
        // the subclass has reported the start.
        if (isLoading) return false;
        // Clears any pending extra left by an earlier _refreshDataWithExtra.
        exe = null;
        _setRequestParams(params);
        return _reLoadData(true);
    }

    public boolean _loadData(Object... params) {
        if (isLoading) return false;
        _setRequestParams(params);
        return _reLoadData(false);
    }

    /** 刷新，成功后额外执行一次 exe */
    public boolean _refreshDataWithExtra(IExe<Result> exe, Object... params) {
        if (isLoading) return false;
        this.exe = exe;
        _setRequestParams(params);
        return _reLoadData(true);
    }

    /** 用上次的参数重新请求，isRefresh=false 时加载下一页 */
    public boolean _reLoadData(boolean isRefresh) {
        // With no saved params nothing is requested, so _reLoadData alone cannot start the first
        // load.
        if (params == null || isLoading || isDestroyed) return false;
        request.isRefresh = isRefresh;
        // Resetting the flag lets this new request's results through after an earlier cancel.
        isCanceled = false;
        __requestProtocol(id, params);
        return true;
    }

    public boolean _reLoadData() {
        // Repeats the last mode, so after a failed next-page load it asks for the same page again.
        return _reLoadData(request.isRefresh);
    }

    /** 本次请求要加载的页码 */
    public int _getNextPage() {
        // For example, currentPage 2 with a load-more gives 3, and any refresh gives 1.
        return request.isRefresh ? 1 : request.currentPage + 1;
    }

    public boolean _isLoading() {
        return isLoading;
    }

    public void _cancelLoadData() {
        // Only the flags change here; the request the subclass already sent is not stopped.
        isLoading = false;
        isCanceled = true;
    }

    protected final void _onStart() {
        isLoading = true;
        if (listener != null) listener.onLoadStart(id, request);
        __onStart(id, request);
    }

    protected final void _onError(String errorMessage) {
        if (isCanceled || isDestroyed) return;
        isLoading = false;
        exe = null;
        if (listener != null) listener.onLoadError(id, request, null, false, errorMessage);
        __onError(id, request, null, false, errorMessage);
    }

    protected final void _onComplete(IHttpResult<Result> result) {
        if (isCanceled || isDestroyed) return;
        if (result == null) {
            // A null result is handled as a non-API error with a null message.
            _onError(null);
            return;
        }
        isLoading = false;
        if (!result.isSuccess()) {
            exe = null;
            if (listener != null) listener.onLoadError(id, request, result, true, result.getMessage());
            __onError(id, request, result, true, result.getMessage());
            return;
        }
        // The page advances only on success: a refresh sets it to 1, and a load-more from page 2
        // sets it to 3.
        request.currentPage = _getNextPage();
        // The extra is cleared before the callbacks run, so a callback can start a new request
        // with its own extra without losing it.
        IExe<Result> extra = exe;
        exe = null;
        if (listener != null) listener.onLoadComplete(id, request, result);
        __onComplete(id, request, result);
        if (extra != null) extra.success(result);
    }

    protected abstract void __requestProtocol(Id id, Object... params);

    protected abstract void __onStart(Id id, HttpRequest request);

    protected abstract void __onComplete(Id id, HttpRequest request, IHttpResult<Result> result);

    protected abstract void __onError(Id id, HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage);
}
