/*
 * Runs background work one task at a time on a shared executor and posts the result or the
 * exception to a Subscriber on the main thread, optionally tied to a Lifecycle whose onDestroy
 * cancels it. Each lifecycle overload wraps the Subscriber in a CancelRunnable, which registers
 * with the lifecycle when built, checks cancellation before and after doInBackground, and
 * unregisters when done. The list overload feeds fixed-size batches to an IConsumer on the
 * caller's looper, with a delay between batches, then signals completion.
 */
package com.selsaza.core.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.interfaces.CancelableRunnable;
import com.selsaza.core.interfaces.OnLifeCycleListener;
import com.selsaza.core.utils._Lists;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class _Subscribes {
  /**
   * Single thread, so tasks from every overload run in submission order and one slow
   * doInBackground delays all later ones.
   */
  private static ExecutorService executor = Executors.newSingleThreadExecutor();

  public static <T> CancelableRunnable subscribe(Subscriber<T> subscribe) {
    CancelRunnable<T> cancelRunnable = new CancelRunnable<>(subscribe, null);
    executor.execute(cancelRunnable);
    return cancelRunnable;
  }

  public static <T> CancelableRunnable subscribe(
      Subscriber<T> subscribe, FragmentActivity activity
  ) {
    CancelRunnable<T> cancelRunnable = new CancelRunnable<>(subscribe, activity.getLifecycle());
    executor.execute(cancelRunnable);
    return cancelRunnable;
  }

  public static <T> CancelableRunnable subscribe(
      Subscriber<T> subscribe, Fragment fragment
  ) {
    CancelRunnable<T> cancelRunnable = new CancelRunnable<>(subscribe, fragment.getLifecycle());
    executor.execute(cancelRunnable);
    return cancelRunnable;
  }

  public static <T> CancelableRunnable subscribe(
      Subscriber<T> subscribe, Lifecycle lifecycle) {
    CancelRunnable<T> cancelRunnable = new CancelRunnable<>(subscribe, lifecycle);
    executor.execute(cancelRunnable);
    return cancelRunnable;
  }

  private static class CancelRunnable<T> extends CancelableRunnable implements OnLifeCycleListener {
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private Subscriber<T> subscriber;
    private Lifecycle lifeCycle;

    @Override
    public void setCancel() {
      // Clearing subscriber here is what the null checks in the posted runnables rely on when
      // cancellation lands after a post.
      super.setCancel();
      if (lifeCycle != null) {
        lifeCycle.removeObserver(this);
        lifeCycle = null;
      }
      if (subscriber != null) {
        subscriber = null;
      }
    }

    public CancelRunnable(Subscriber<T> subscriber, Lifecycle lifecycle) {
      this.subscriber = subscriber;
      lifeCycle = lifecycle;
      // Registered before the task is queued, so onDestroy can cancel it even while it still waits
      // in the executor queue.
      if (lifecycle != null) {
        lifecycle.addObserver(this);
      }
    }

    @Override
    public void onDestroy() {
      setCancel();
    }

    @Override
    public void run() {
      try {
        if (!isCancel()) {
          // Runs on the executor thread; cancellation is checked again afterwards because the
          // lifecycle may end during this call.
          final T t = subscriber.doInBackground();
          if (!isCancel()) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  if (subscriber != null) {
                    subscriber.onComplete(t);
                  }
                } catch (Exception e) {
                  // Exceptions from onComplete are swallowed, logged only when LogUtil.DEBUG is
                  // set, and never reach onError.
                  if (LogUtil.DEBUG) {
                    LogUtil.e(e);
                  }
                }
              }
            });
          }
        }
      } catch (final Exception e) {
        if (!isCancel()) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // may have been cancelled before this runs on the main thread
              if (subscriber != null) {
                subscriber.onError(e);
              }
            }
          });
        }
      } finally {
        // Skipped after cancellation because setCancel has already removed the observer.
        if (!isCancel() && lifeCycle != null) {
          // the lifecycle accepts observer changes on the main thread only
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (lifeCycle != null) {
                lifeCycle.removeObserver(CancelRunnable.this);
                lifeCycle = null;
              }
            }
          });
        }
      }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

  }

  public abstract static class Subscriber<T> {
    /**
     * Called on the executor thread; a thrown exception goes to onError and a returned value to
     * onComplete, both of which do nothing by default.
     */
    public abstract T doInBackground() throws Exception;

    public void onError(Throwable e) {

    }

    public void onComplete(T val) {

    }
  }

  public interface IConsumer<T> {
    void accept(List<T> t);

    void complete();
  }

  /**
   * Returns null without scheduling when the list is empty, onceSize or interval is not positive,
   * or the list fits in one batch, which then runs accept and complete synchronously on the
   * calling thread.
   */
  public static <T> CancelableRunnable subscribe(List<T> list, final int onceSize, final int interval, final IConsumer<T> consumer) {
    if (_Lists.isEmpty(list)) {
      return null;
    }
    if (onceSize <= 0 || interval <= 0) {
      return null;
    }
    if (list.size() <= onceSize) {
      consumer.accept(list);
      consumer.complete();
      return null;
    }

    final Handler handler = new Handler(Looper.myLooper());
    CancelableRunnable runnable = new CancelableRunnable() {
      int lastLength;

      @Override
      public void run() {
        // Example: 10 items with onceSize 4 give sublists [0,4), [4,8), [8,10); lastLength reaches
        // 12, not below 10, so complete runs. After cancellation no batch runs and complete is
        // never called.
        int length = Math.min(list.size() - lastLength, onceSize);
        if (length <= 0) {
          return;
        }
        if (isCancel()) {
          return;
        }
        consumer.accept(list.subList(lastLength, lastLength + length));
        lastLength = lastLength + onceSize;
        if (lastLength < list.size()) {
          handler.postDelayed(this, interval);
        } else {
          consumer.complete();
        }
      }
    };
    handler.post(runnable);
    return runnable;
  }
}
