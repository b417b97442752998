/*
 * Checks two lifecycle-bound helpers under Robolectric: a background subscription tied to an
 * activity, and a repeating timer tied to an activity's lifecycle. The tests wait for the
 * background step, then idle the main looper so completion callbacks run. Looper time is advanced
 * by fixed amounts to count the timer's runs.
 */
package com.selsaza.core.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class _LifecycleHelpersTest {

    @Test
    public void finishedSubscriptionLetsGoOfItsActivity() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LifecycleRegistry lifecycle = (LifecycleRegistry) activity.getLifecycle();
        // This is the observer count before subscribing. After completion it must return to this
        // value, which shows the subscription removed its lifecycle observer.
        int observers = lifecycle.getObserverCount();
        final String[] result = {null};
        _Subscribes.subscribe(new _Subscribes.Subscriber<String>() {
            @Override
            public String doInBackground() {
                return "done";
            }

            @Override
            public void onComplete(String val) {
                result[0] = val;
            }
        }, activity);
        // The second subscription has no activity and counts the latch down from its background
        // step. The test waits up to 5 seconds on it before idling the looper.
        final CountDownLatch ran = new CountDownLatch(1);
        _Subscribes.subscribe(new _Subscribes.Subscriber<Void>() {
            @Override
            public Void doInBackground() {
                ran.countDown();
                return null;
            }
        });
        ran.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("done", result[0]);
        assertEquals(observers, lifecycle.getObserverCount());
    }

    @Test
    public void timerRunsOnlyOnceStartedAndGoesOnAfterAPause() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        final int[] runs = {0};
        // The timer has a 1000 ms period. Creating it does not start it, so three idle seconds
        // after resume run nothing.
        _TimerHelper timer = new _TimerHelper(() -> runs[0]++, 1000, controller.get());
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, runs[0]);

        timer.start();
        // 1.5 s after start one run has happened. While paused, 3 s pass with no run. After
        // resume, another 1.5 s brings the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, runs[0]);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, runs[0]);
    }
}
