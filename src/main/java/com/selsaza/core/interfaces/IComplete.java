/*
 * Single-method callback receiving one completed value of type T.
 */
package com.selsaza.core.interfaces;

public interface IComplete<T> {
    void complete(T t);
}
