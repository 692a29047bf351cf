/*
 * Keeps one process-wide list of registered activities so that all of them can be finished at once
 * when the app exits. getInstance creates the single instance on first use, addActivity ignores an
 * activity that is already listed, and exit finishes those not already finishing and then empties
 * the list.
 */
package tech.talbenor.farmework.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内打开的Activity管理，退出应用时统一关闭
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭所有已打开的Activity
     */
    public synchronized void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
