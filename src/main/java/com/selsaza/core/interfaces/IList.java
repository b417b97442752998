/*
 * Exposes a list of items, which IPageData extends for paging.
 */
package com.selsaza.core.interfaces;

import java.util.List;

public interface IList<T> {
    List<T> getListData();
}
