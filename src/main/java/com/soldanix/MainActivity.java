package com.soldanix;

import android.app.Activity;
import android.os.Bundle;

import com.soldanix.dataCenter.Cache;
import com.soldanix.dataCenter.HeartBeatSender;
import com.soldanix.dataCenter.Manager;

/**
 * The start: connects the manager to the controller, routes the device's scene answers (frame
 * type 9) into Cache and starts the heartbeat.
 */
public class MainActivity extends Activity {
    private Manager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = Manager.instance(this);
        manager.onCreate();
        manager.addOnCmdBackListener(9, Cache.instance(this));
        manager.connect(manager.getIp(this), Integer.parseInt(manager.getPort(this)));
        manager.setWaiting(false);
        HeartBeatSender.instance(manager).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.onDestory();
    }
}
