/*
 * _BaseRequestData passes a null result for errors the API did not report.
 */
package com.selsaza.core.network;

public interface OnHttpLoadingListener<Id, Result> {
    void onLoadStart(Id id, HttpRequest request);

    void onLoadError(Id id, HttpRequest request, Result result, boolean isAPIError, String errorMessage);

    void onLoadComplete(Id id, HttpRequest request, Result result);
}
