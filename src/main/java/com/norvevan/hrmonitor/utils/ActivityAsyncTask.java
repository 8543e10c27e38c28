/*
 * Base AsyncTask that holds its Activity and registers itself with the HRMonitorApp application
 * while it runs. onPreExecute registers it with the current activity, and onPostExecute or
 * onCancelled unregisters it. attachActivity replaces the activity and calls the ready hook, or
 * the missing hook when given null.
 */
package com.norvevan.hrmonitor.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvevan.hrmonitor.HRMonitorApp;

public abstract class ActivityAsyncTask<TParams, TProgress, TResult> extends
        AsyncTask<TParams, TProgress, TResult> {

    protected Activity activity;
    protected HRMonitorApp app;

    public ActivityAsyncTask(Activity activity) {
        this.activity = activity;
        // The Application must be an HRMonitorApp, or this cast throws ClassCastException.
        this.app = (HRMonitorApp) this.activity.getApplication();
    }

    protected void onActivityReady() {
        // called when an activity is attached
    }

    protected void onActivityMissing() {
        // called when the activity is detached
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        if (this.activity == null) {
            onActivityMissing();
        } else {
            onActivityReady();
        }
    }

    @Override
    protected void onCancelled() {
        app.unregisterTask(this);
    }

    @Override
    protected void onPostExecute(TResult result) {
        app.unregisterTask(this);
    }

    @Override
    protected void onPreExecute() {
        // Subclasses that override these three callbacks must call super, or registration and
        // unregistration fall out of step.
        app.registerTask(activity, this);
    }
}
