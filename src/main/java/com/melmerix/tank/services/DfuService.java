package com.melmerix.tank.services;

import android.app.Activity;

import com.melmerix.tank.pages.ConnectingCarActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service that flashes the tank firmware zip; tapping its notification returns to the
 * tank search page that started the update.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return ConnectingCarActivity.class;
    }
}
