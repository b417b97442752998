/*
 * currentPage stays 0 until a success, so the first non-refresh load asks for page 1.
 */
package com.selsaza.core.network;

/**
 * 一次请求的状态：是否刷新、当前已加载的页码(从1开始)
 */
public class HttpRequest {
    public boolean isRefresh;
    public int currentPage;
}
