/*
 * Repeats a runnable at a steady period on the constructing thread's handler once start is called,
 * pausing and resuming with the activity when allowed and stopping on destroy.
 */
package com.selsaza.core.helper;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.selsaza.core.interfaces.OnLifeCycleListener;

/**
 * 定时工具
 *
 */

public class _TimerHelper implements OnLifeCycleListener, Runnable {
  private Handler mHandler;
  private Runnable runnable;
  private long delayMillis;
  private boolean isStart;
  private boolean isCanPause;
  /**
   * Set only by onPause, so onResume restarts a paused timer, never one not yet started.
   */
  private boolean isPaused;
  private Lifecycle lifecycle;

  public _TimerHelper(Runnable runnable, long delayMillis, FragmentActivity activity) {
    this(runnable, delayMillis, activity, true);
  }

  public _TimerHelper(Runnable runnable, long delayMillis, FragmentActivity activity,
                      boolean isCanPause) {
    mHandler = new Handler();
    activity.getLifecycle().addObserver(this);
    lifecycle = activity.getLifecycle();
    this.runnable = runnable;
    this.delayMillis = delayMillis;
    this.isCanPause = isCanPause;
  }

  public void start() {
    if (!isStart) {
      mHandler.postDelayed(this, delayMillis);
      isStart = true;
    }
  }

  @Override
  public void onPause() {
    if (isCanPause && isStart) {
      mHandler.removeCallbacks(this);
      isStart = false;
      isPaused = true;
    }
  }

  @Override
  public void onResume() {
    if (isCanPause && isPaused && !isStart) {
      // Waits a full period, not the time left before the pause.
      mHandler.postDelayed(this, delayMillis);
      isStart = true;
      isPaused = false;
    }
  }

  @Override
  public void onDestroy() {
    if (isStart) {
      mHandler.removeCallbacks(this);
      isStart = false;
    }
    lifecycle.removeObserver(this);
  }

  @Override
  public void run() {
    long start = System.currentTimeMillis();
    runnable.run();
    long end = System.currentTimeMillis();
    if (isStart) {
      // With delayMillis 1000 and a 300 ms run, the next call comes 700 ms later; a run longer
      // than the period gives a negative delay, so the next call is due at once.
      mHandler.postDelayed(this, delayMillis - (end - start));
    }
  }
}
