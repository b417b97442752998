/*
 * Wraps a content view in a FrameLayout at its old place in the parent, lays optional loading and
 * error views over it, and switches their visibility from HTTP loading callbacks. Until the first
 * success, a start shows the loading view and an error shows the error view, both hiding the
 * content. After a success, later loads and errors leave the content showing. Subclasses receive
 * results through __onComplete and __onError.
 */
package com.selsaza.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * 在内容视图上叠加加载中/错误视图；首次加载成功前显示
 */
public abstract class _BaseLoadingHelper<Id, Result> implements OnHttpLoadingListener<Id, IHttpResult<Result>> {
    private final View resView;
    private final FrameLayout layout;
    private View loadingView;
    private View errorView;
    private boolean hasSucceeded;

    public _BaseLoadingHelper(View resView) {
        this.resView = resView;
        layout = new FrameLayout(resView.getContext());
        // If the content view has no parent yet, wrapping waits for its first attach to a window,
        // and the listener removes itself so it runs once.
        if (resView.getParent() instanceof ViewGroup) {
            wrap();
        } else {
            resView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // Wrapping is skipped when the frame is already placed or the view still has
                    // no ViewGroup parent.
                    if (layout.getParent() == null && v.getParent() instanceof ViewGroup) wrap();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void wrap() {
        ViewGroup parent = (ViewGroup) resView.getParent();
        int index = parent.indexOfChild(resView);
        ViewGroup.LayoutParams params = resView.getLayoutParams();
        // A view can have only one parent, so the content must leave its old parent before joining
        // the frame. The frame then takes the old index and layout params.
        parent.removeViewAt(index);
        layout.addView(resView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(layout, index, params);
    }

    private View attach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view.setVisibility(View.GONE);
        // Overlays are added after the content at index 0, so they draw above it when visible.
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public final void _setLoadingView(View view) {
        if (loadingView != null) layout.removeView(loadingView);
        loadingView = attach(view);
    }

    public final void _setErrorView(View view) {
        if (errorView != null) layout.removeView(errorView);
        errorView = attach(view);
    }

    private void show(boolean loading, boolean error) {
        if (loadingView != null) loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (errorView != null) errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        // Using INVISIBLE rather than GONE keeps the content's size in the layout while an overlay
        // shows.
        resView.setVisibility(loading || error ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onLoadStart(Id id, HttpRequest request) {
        if (!hasSucceeded) show(true, false);
    }

    @Override
    public void onLoadError(Id id, HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage) {
        if (!hasSucceeded) show(false, true);
        // This runs on every error, even after a success, and errorView may be null if none was
        // set.
        __onError(errorView, request, result, isAPIError, errorMessage);
    }

    @Override
    public void onLoadComplete(Id id, HttpRequest request, IHttpResult<Result> result) {
        hasSucceeded = true;
        show(false, false);
        __onComplete(request, result);
    }

    public void __onError(View errorView, HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage) {
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<Result> result);
}
