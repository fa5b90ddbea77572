/*
 * Keeps a process-wide list of live BaseActivity screens in the order they were added, so any code
 * can find one by its exact class, finish groups of them, or shut the app down. Screens join with
 * addActivity and leave with removeActivity; the finish methods remove and finish in one step.
 */
package com.melmerix.tank.app;

import android.app.Activity;
import android.content.Context;

import com.melmerix.tank.pages.BaseActivity;
import com.melmerix.tank.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStack {

    private static ActivityStack instance;
    /**
     * Static and created on the first addActivity call; the find, finish and remove methods expect
     * it to exist by then.
     */
    private static CopyOnWriteArrayList<BaseActivity> activities;

    private ActivityStack() {
    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(BaseActivity obj) {
        if (activities == null) {
            activities = new CopyOnWriteArrayList<>();
        }
        activities.add(obj);
        Logger.logInfo("activity:" + obj.getClass().getSimpleName() + " size:" + activities.size());
        for (BaseActivity aty : activities) {
            Logger.logInfo("aty: " + aty.getClass().getSimpleName());
        }
    }

    public BaseActivity findActivity(Class<?> cls) {
        for (BaseActivity obj : activities) {
            // Matches the exact runtime class, so subclasses of cls do not match; the
            // earliest-added match is returned.
            if (obj.getClass().equals(cls)) {
                return obj;
            }
        }
        return null;
    }

    public void finishActivitiesOf(Class<?> cls) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so finishAndRemove can delete entries
        // inside this loop without disturbing it.
        for (BaseActivity obj : activities) {

            if (obj.getClass().equals(cls)) {
                finishAndRemove(obj, true);
            }
        }
    }

    public void finishActivitiesExcept(Class<?> cls) {
        for (BaseActivity obj : activities) {

            if (!obj.getClass().equals(cls)) {
                finishAndRemove(obj, false);
            }
        }
    }

    public void removeActivity(Activity obj) {
        Logger.logInfo("finishActivity");

        if (obj != null) {
            Logger.logInfo("activity:" + obj.getClass().getSimpleName() + " size:" + activities.size());
            activities.remove(obj);
            Logger.logInfo("activity stack size:" + activities.size());
            for (BaseActivity aty : activities) {
                Logger.logInfo("aty: " + aty.getClass().getSimpleName());
            }
        }
    }

    private void finishAndRemove(Activity obj, boolean doFinish) {
        Logger.logInfo("finishActivity");

        if (obj != null) {
            Logger.logInfo("activity:" + obj.getClass().getSimpleName() + " size:" + activities.size());
            // Removed from the list before finish is called on it.
            activities.remove(obj);
            obj.finish();
            Logger.logInfo("activity stack size:" + activities.size());
            for (BaseActivity aty : activities) {
                Logger.logInfo("aty: " + aty.getClass().getSimpleName());
            }
        }
    }

    public void finishAll() {
        // The size is read once and the list is cleared only after the loop, so each activity
        // present at the start gets finish called.
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    public void exitApp(Context context) {
        try {
            finishAll();
            TankApplication.getInstance().stopGameService();
            // exit also runs in the catch, so the process ends even when finishing activities or
            // stopping the service throws.
            System.exit(0);
        } catch (Exception e) {
            System.exit(0);
        }
    }

    public int getTopTaskId() {
        if (activities != null && activities.size() > 0) {
            // The most recently added activity counts as the top; -1 means none is registered.
            return activities.get(activities.size() - 1).getTaskId();
        } else {
            return -1;
        }
    }

}
