/*
 * Generic callback taking an integer id and an untyped payload.
 */
package com.selsaza.core.interfaces;

public interface ICallBack {
    void callBack(int id, Object data);
}
