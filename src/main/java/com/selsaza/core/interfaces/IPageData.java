/*
 * Adds a check of whether another page follows the given page.
 */
package com.selsaza.core.interfaces;

/**
 * 分页数据
 */
public interface IPageData<T> extends IList<T> {
    boolean hasNextPage(int currentPage);
}
