/*
 * Implements all three loading callbacks as no-ops, so a subclass overrides only the ones it
 * needs.
 */
package com.solvotra.qwapp.network

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {
    override fun onLoadStart(api: Api, request: HttpRequest) {
    }

    /**
     * Unlike the other listeners, errorMessage here is declared non-null.
     */
    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String) {
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
    }
}
