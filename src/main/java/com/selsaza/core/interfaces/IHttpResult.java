/*
 * _BaseRequestData branches on isSuccess and reports getMessage as the error text.
 */
package com.selsaza.core.interfaces;

public interface IHttpResult<T> {
    boolean isSuccess();

    T getData();

    String getMessage();

    String getCode();
}
