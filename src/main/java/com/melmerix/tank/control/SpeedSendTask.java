package com.melmerix.tank.control;

import android.os.Handler;
import android.text.TextUtils;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.Logger;

import java.util.TimerTask;

/**
 * Timer task that resends the last speeds; setSpeed sends at once.
 */
public class SpeedSendTask extends TimerTask {

    private Handler handler;
    private TankService service;
    private String address;
    private String aiAddress;

    private boolean paused = false;

    /**
     * Static, so all instances share one speed pair, and each new task resets it to 0.
     */
    private static int leftSpeed = 0;
    private static int rightSpeed = 0;

    public SpeedSendTask(Handler handler, TankService service, String address) {
        this.handler = handler;
        this.service = service;
        this.address = address;
        leftSpeed = 0;
        rightSpeed = 0;
        paused = false;
        // The second target is the AI tank's address; moves go there only when it is non-empty.
        aiAddress = TankApplication.getInstance().aiTankAddress;
        Logger.logInfo("mRemoteAddress:" + this.address + "tankAiAddress::"+ aiAddress);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setSpeed(int leftSpeed, int rightSpeed) {
        this.leftSpeed = leftSpeed;
        this.rightSpeed = rightSpeed;
        if (!paused && service != null) {
            service.sendAim(address, this.leftSpeed, this.rightSpeed, false);
        }
        // Unlike the aim send, this runs even while paused.
        if(!TextUtils.isEmpty(aiAddress)) {
            service.sendMove(aiAddress, this.leftSpeed, this.rightSpeed, false);
        }
    }

    /**
     * Waits for a resend the timer has begun, and stops one it is about to begin, so the stop
     * that the caller sends next is the last move the tank gets.
     */
    @Override
    public synchronized boolean cancel() {
        paused = true;
        return super.cancel();
    }

    @Override
    public synchronized void run() {
        Logger.logInfo("moveFlag:" + paused);
        if (!paused && service != null) {
            Logger.logInfo("mLeftSpeed:" + leftSpeed + "mRightSpeed:" + rightSpeed);
            // Periodic resends pass true; direct setSpeed sends pass false.
            service.sendAim(address, leftSpeed, rightSpeed, true);
            if(!TextUtils.isEmpty(aiAddress)) {
                service.sendMove(aiAddress, leftSpeed, rightSpeed, false);
            }
            System.gc();
        }
    }
}
