/*
 * Builds the loading and error views for a request from one inflated layout and hands them to the
 * base helper. On an error whose result code is "1002" it fetches a new token, stores it in
 * UserInfoManager, switches the base host if the server sent a new one, then reloads the original
 * data. The tryCount budget is shared across all errors of this helper and bounds these
 * refresh-and-retry rounds.
 */
package com.solvotra.qwapp.network

import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.entity.TokenEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.selsaza.core.helper._BaseLoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

abstract class LoadingHelper<T>(resView: View, private var loadData: LoadData<T>) : _BaseLoadingHelper<Api, T>(resView) {

    /**
     * Starts at 5 and is never reset here; once it reaches 0, a "1002" error falls through to
     * showing the message.
     */
    private var tryCount = 5
    
    init {
        // Inflated without a parent; only its two sub-layouts are used, each passed to the base
        // helper.
        val inflate = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper, null, false)

        //loading view
        val layoutLoading = inflate.findViewById<View>(R.id.layout_loading)
        _setLoadingView(layoutLoading)
        layoutLoading.apply {
            // Hides the default image and shows the alternate one, which Glide then animates with
            // loading_gif.
            findViewById<ImageView>(R.id.iv_gif).apply { visibility = View.GONE }
            findViewById<ImageView>(R.id.iv_oldapp_gif).apply { visibility = View.VISIBLE }
        }
        Glide.with(layoutLoading.findViewById<View>(R.id.iv_oldapp_gif)).load(R.drawable.loading_gif).into(layoutLoading.findViewById(R.id.iv_oldapp_gif))

        //error view
        val layoutError = inflate.findViewById<View>(R.id.layout_error)
        // The reload button re-runs the same LoadData that failed.
        layoutError.findViewById<View>(R.id.tv_reload).setOnClickListener {
            loadData._reLoadData()
        }
        _setErrorView(layoutError)

    }

    override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        // code 1002: token expired, fetch a new token and retry a limited number of times
        if(data?.code == "1002" && tryCount > 0){
            // A new LoadData is created on every "1002" error, taking its activity from the error
            // view.
            tokenData = LoadData(Api.Token, _Views.getActivity(errorView))
            tokenData._setOnLoadingListener(object : SimpleRequestMustSuccessListener<TokenEntity>(_Views.getActivity(errorView), tokenData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<TokenEntity>) {
                    UserInfoManager.token = result.data
                    UserInfoManager.user = result.data.user_data
                    UserInfoManager.sites_template_id = result.data.sites_template_id
                    UserInfoManager.category_template_id = result.data.category_template_id
                    UserInfoManager.users_template_id = result.data.users_template_id
                    // If the server returns a different host, it is saved and Retrofits is reset
                    // so later requests use the new base URL.
                    if(result.data.url != Constant.BASE_HOST){
                        Constant.BASE_HOST = result.data.url
                        Retrofits.resetUrl()
                    }

                    if (!TextUtils.isEmpty(errorMessage)) {
                        // This check runs after the decrement below. If tryCount was 1 on entry,
                        // it is 0 here, so the message is shown instead of another reload.
                        if(tryCount > 0) {
                            loadData._reLoadData()
                            --tryCount
                        }else {
                            //错误详情信息
                            errorView?.findViewById<TextView>(R.id.tv_error)?.movementMethod = ScrollingMovementMethod.getInstance()
                            errorView?.findViewById<TextView>(R.id.tv_error)?.text = errorMessage
                        }
                    }else{
                        // With an empty message, the reload does not use up a try.
                        loadData._reLoadData()
                    }
                }
            })
            tokenData._refreshData()
            // Decremented right after the token request starts. A round that also reloads costs
            // two, for example 5 goes to 4 here and then to 3 in the callback.
            --tryCount

        }else{
            //错误详情信息
            if (!TextUtils.isEmpty(errorMessage)) {
                errorView?.findViewById<TextView>(R.id.tv_error)?.movementMethod = ScrollingMovementMethod.getInstance()
                errorView?.findViewById<TextView>(R.id.tv_error)?.text = errorMessage
            }
        }
    }

    /**
     * Set only in the "1002" branch.
     */
    private lateinit var tokenData :LoadData<TokenEntity>
}
