package com.norvevan.hrmonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.norvevan.hrmonitor.utils.ActivityAsyncTask;
import com.norvevan.hrmonitor.utils.helpers.DeviceBuildInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Application class: gives a static context and keeps the running ActivityAsyncTasks per
 * activity class, so a task started by a screen reaches the new instance after a restart.
 */
public class HRMonitorApp extends Application {

    private static HRMonitorApp instance;

    private final Map<String, List<ActivityAsyncTask<?, ?, ?>>> activityTasks = new HashMap<>();

    public static HRMonitorApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void registerTask(Activity activity, ActivityAsyncTask<?, ?, ?> task) {
        String key = activity.getClass().getName();
        List<ActivityAsyncTask<?, ?, ?>> tasks = activityTasks.get(key);
        if (tasks == null) {
            tasks = new ArrayList<>();
            activityTasks.put(key, tasks);
        }
        tasks.add(task);
    }

    public void unregisterTask(ActivityAsyncTask<?, ?, ?> task) {
        for (List<ActivityAsyncTask<?, ?, ?>> tasks : activityTasks.values()) {
            tasks.remove(task);
        }
    }

    public void saveActivityState(Activity activity) {
        List<ActivityAsyncTask<?, ?, ?>> tasks = activityTasks.get(activity.getClass().getName());
        if (tasks != null) {
            for (ActivityAsyncTask<?, ?, ?> task : tasks) {
                task.attachActivity(null);
            }
        }
    }

    public void restoreActivityState(Activity activity) {
        List<ActivityAsyncTask<?, ?, ?>> tasks = activityTasks.get(activity.getClass().getName());
        if (tasks != null) {
            for (ActivityAsyncTask<?, ?, ?> task : tasks) {
                task.attachActivity(activity);
            }
        }
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Manufacturer", DeviceBuildInfo.getManufacturer());
        info.put("Model", DeviceBuildInfo.getModel());
        info.put("Android", Build.VERSION.RELEASE);
        info.put("SDK", String.valueOf(DeviceBuildInfo.getSdkInt()));
        return info;
    }

    public String getShareSubject() {
        return getString(R.string.share_text);
    }
}
