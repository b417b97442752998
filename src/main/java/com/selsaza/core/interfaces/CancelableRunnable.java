/*
 * Runnable with a one-way volatile cancel flag that run() must check itself.
 */
package com.selsaza.core.interfaces;

/**
 * 可取消的任务
 */
public abstract class CancelableRunnable implements Runnable {
    private volatile boolean isCancel;

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel() {
        isCancel = true;
    }
}
