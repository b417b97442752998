/*
 * Null-safe emptiness check for any collection: a null reference counts as empty.
 */
package com.selsaza.core.utils;

import java.util.Collection;

public final class _Lists {
    private _Lists() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
