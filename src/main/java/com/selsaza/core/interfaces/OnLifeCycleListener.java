/*
 * Lifecycle observer that forwards the owner-taking pause, resume and destroy callbacks to
 * no-argument methods that implementers must supply. Other lifecycle events keep
 * DefaultLifecycleObserver's empty defaults.
 */
package com.selsaza.core.interfaces;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 生命周期监听
 */
public interface OnLifeCycleListener extends DefaultLifecycleObserver {
    void onPause();

    void onResume();

    void onDestroy();

    @Override
    default void onPause(@NonNull LifecycleOwner owner) {
        onPause();
    }

    @Override
    default void onResume(@NonNull LifecycleOwner owner) {
        onResume();
    }

    @Override
    default void onDestroy(@NonNull LifecycleOwner owner) {
        onDestroy();
    }
}
