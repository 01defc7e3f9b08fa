/*
 * Keeps one process-wide stack of activities, reached only through the lazily created single
 * instance: callers add an activity once and remove it later.
 */
package com.dalmerel.xiaomi;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity堆栈管理
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance; the first
     * call creates it and every later call returns the same one.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈，已在堆栈中的不重复添加
     */
    public void addActivity(Activity activity) {
        // contains() compares with equals, so adding the same activity twice is ignored.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 从堆栈中移除Activity
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
