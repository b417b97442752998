/*
 * _BaseRequestData calls success once, after the completion callbacks of a successful refresh.
 */
package com.selsaza.core.interfaces;

/**
 * 请求成功后额外执行一次
 */
public abstract class IExe<T> {
    public abstract void success(IHttpResult<T> result);
}
