/*
 * Static list of live activities, filled and emptied by ZsxApplicationManager's lifecycle
 * callbacks. getLastActivity returns the most recently created activity still listed, or null when
 * the list is empty.
 */
package com.selsaza.core.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 列表，退出应用
 */
public class SystemExitManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static Activity getLastActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void exitSystem(boolean isKillProcess) {
        // Looping over a copy keeps any removal triggered while activities finish from disturbing
        // the iteration.
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
        activities.clear();
        if (isKillProcess) android.os.Process.killProcess(android.os.Process.myPid());
    }
}
