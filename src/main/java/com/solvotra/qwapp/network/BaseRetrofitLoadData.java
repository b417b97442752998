/*
 * Runs a Retrofit + RxJava request inside the _BaseRequestData lifecycle. __requestProtocol asks
 * the subclass's getHttpParams for an Observable, and requestData subscribes to it on an IO thread
 * and receives on the main thread. Each emitted result goes to _onComplete, and each error is
 * turned into readable text by parseErrorMessage and passed to _onError. Every subscription is
 * collected in one CompositeSubscription so that _cancelLoadData can stop them together. The three
 * __on* hooks are left empty here.
 */
package com.solvotra.qwapp.network;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network._BaseRequestData;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * description 基于Retrofit2+Rxjava的网络数据加载
 */
public abstract class BaseRetrofitLoadData<Id, Result> extends _BaseRequestData<Id, Result> {

    /**
     * Collects every subscription made by requestData, so a single unsubscribe in _cancelLoadData
     * stops all of them.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BaseRetrofitLoadData(Id uid) {
        super(uid);
    }

    public BaseRetrofitLoadData(Id uid, Activity activity) {
        super(uid, activity);
    }

    public BaseRetrofitLoadData(Id uid, Fragment fragment) {
        super(uid, fragment);
    }

    @Override
    public void _cancelLoadData() {
        super._cancelLoadData();
        // Unsubscribes only when something was added, after the superclass has done its own
        // cancellation.
        if (mCompositeSubscription != null) {
            if (mCompositeSubscription.hasSubscriptions()) {
                mCompositeSubscription.unsubscribe();
            }
        }
    }

    /**
     * The subclass builds the Observable for this id and these params. A thrown exception is
     * caught in __requestProtocol and reported through _onError with its message, and a null
     * return is reported there as well.
     */
    protected abstract Observable<IHttpResult<Result>> getHttpParams(Id uid, Object[] params) throws Exception;

    public void requestData(Observable<IHttpResult<Result>> observable) {
        // Fails before _onStart, so a null Observable never reports a start without a matching
        // end.
        Objects.requireNonNull(observable, "getHttpParams() return null");
        // Called before subscribing so the start callback comes before any result or error.
        _onStart();
        // subscribeOn puts the network work on the IO scheduler, and observeOn moves the callbacks
        // to the Android main thread so _onComplete and _onError can touch the UI.
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())//发送事件在子线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IHttpResult<Result>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(LogUtil.DEBUG){
                            LogUtil.e(e);
                        }
                        // parseErrorMessage never returns empty text, so _onError always gets a
                        // displayable message.
                        String message = parseErrorMessage(e);
                        _onError(message);
                    }

                    @Override
                    public void onNext(IHttpResult<Result> resultIHttpResult) {
                        // The result is handed on unchecked; deciding success or API error is left
                        // to _onComplete.
                        _onComplete(resultIHttpResult);
                    }
                }));
    }

    @Override
    protected void __requestProtocol(Id uid, Object[] params) {
        try {
            Observable<IHttpResult<Result>> observable = getHttpParams(uid, params);
            // The explicit check sends a null Observable into the catch below, so it is reported
            // through _onError instead of escaping.
            if(observable==null){
                throw  new NullPointerException("getHttpParams() return null");
            }
            requestData(observable);
        } catch (Exception e) {
            // Exceptions from getHttpParams and from requestData both end up here as an error
            // message.
            _onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * For an HttpException the raw error-body text is used. Known network and parse exceptions get
     * fixed user-facing messages, and anything else falls back to a generic busy message.
     * ConnectException extends SocketException, so it must be tested before SocketException, or it
     * would get the generic network message.
     */
    protected String parseErrorMessage(Throwable e){
        String error_msg = null;
        if (e instanceof HttpException) {
            Response response = ((HttpException) e).response();
            if (response != null) {
                ResponseBody body = response.errorBody();
                try {
                    // If reading the body fails, error_msg stays null and the fallback below is
                    // used.
                    error_msg = body.string();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (e instanceof ConnectException) {
            error_msg = "服务器无响应,请稍后重试";
        } else if (e instanceof UnknownHostException) {
            error_msg = "无法连接服务器，请检查网络";
        } else if (e instanceof SocketException) {
            error_msg = "网络错误，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            error_msg = "请求超时";
        } else if (e instanceof JsonSyntaxException) {
            error_msg = "数据解析失败";
        }
        // Covers an unlisted exception type, a missing response, a failed read and an empty error
        // body.
        if (TextUtils.isEmpty(error_msg)) {
            error_msg = "服务繁忙,请稍后重试";
        }
        return error_msg;
    }

    /**
     * Empty hooks; callers observe results through their own listeners.
     */
    @Override
    protected void __onStart(Id id, HttpRequest httpRequest) {

    }

    @Override
    protected void __onComplete(Id id, HttpRequest httpRequest, IHttpResult<Result> resultIHttpResult) {

    }

    @Override
    protected void __onError(Id id, HttpRequest httpRequest, IHttpResult<Result> resultIHttpResult, boolean isAPIError, String errorMessage) {

    }
}
