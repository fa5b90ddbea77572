/*
 * Handles JPush broadcasts by their action: a registration notice and any unknown action are only
 * logged, a custom message has its title and text read, an arriving notification has its title,
 * alert and extras logged, and a tapped notification reopens the app at LoginActivity only when
 * the app is not already in the foreground.
 */
package com.melmerix.tank.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.pages.LoginActivity;
import com.melmerix.tank.util.AppStateUtils;
import com.melmerix.tank.util.Logger;

public class JpushReceiver extends BroadcastReceiver {
    
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched on the first broadcast this receiver instance gets and reused after that.
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The extras carry the JPush payload keys that each handler below reads.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Logger.logDebug("JpushReceiver", "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.logDebug("JpushReceiver", "接受到推送下来的自定义消息");
            handleMessage(context,bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.logDebug("JpushReceiver", "接受到推送下来的通知");
            logNotification(context,bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.logDebug("JpushReceiver", "用户点击打开了通知");
            openApp(context, bundle);

        } else {
            Logger.logDebug("JpushReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    private void handleMessage(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // TextUtils.isEmpty treats a missing title and an empty one alike, so either stops
        // handling here.
        if (TextUtils.isEmpty(title)) {
            Logger.logWarnTag("JpushReceiver", "Unexpected: empty title (friend). Give up");
            return;
        }

    }

    private void logNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Logger.logDebug("JpushReceiver", " title : " + title);

        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Logger.logDebug("JpushReceiver", "message : " + message);

        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.logDebug("JpushReceiver", "extras : " + extras);
    }


    private void openApp(Context context, Bundle bundle) {
        // Foreground state is checked on the application context from TankApplication, not on the
        // broadcast's context.
        boolean bbb = AppStateUtils.isAppInForeground(TankApplication.getInstance().getApplicationContext());
        Logger.logInfo("bbb == " + bbb);

        if(bbb){
            Logger.logInfo("处于打开状态，暂不处理");
        }else {
            Logger.logInfo("开启app");
            Intent intent = new Intent(context, LoginActivity.class);
            // The push extras are forwarded so LoginActivity receives the same payload the
            // notification carried.
            intent.putExtras(bundle);
            // NEW_TASK is needed because a receiver's context is not an Activity, and starting an
            // activity from such a context requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
