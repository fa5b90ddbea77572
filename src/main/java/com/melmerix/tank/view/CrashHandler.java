package com.melmerix.tank.view;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: logs the crash with the app version and device, then
 * hands the exception on to the handler that was the default before it (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Context context;

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Straight to Log: Logger writes nothing while logging is switched off.
        Log.e(TAG, buildReport(thread, ex));
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("crash in thread " + thread.getName());
        try {
            printWriter.println("version: " + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            printWriter.println("version: unknown");
        }
        printWriter.println("device: " + Build.BRAND + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
