package com.soldanix;

import android.content.Context;
import android.os.Environment;

import com.soldanix.bean.Light;
import com.soldanix.dataCenter.Manager;
import com.soldanix.dataCenter.SqliteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/**
 * Starts the app on this machine as a phone would, against the device stand-in on 127.0.0.1: run
 * `java stubs/LedController.java 8899` first, then `mvn -q test -Dtest=Launch` (-Dport=N for
 * another port). Surefire's default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws InterruptedException {
        // the phone's part: its external storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user's part: the controller's address, as a settings screen stores it
        Context context = RuntimeEnvironment.getApplication();
        Manager manager = Manager.instance(context);
        manager.setIp(context, "127.0.0.1");
        manager.setPort(context, System.getProperty("port", "8899"));

        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(3000);
        List<Light> scenes = SqliteManager.instance(context).getRGBLights();
        for (int i = 0; i < scenes.size(); i++) {
            Light scene = scenes.get(i);
            System.out.printf("slot %d  %s  #%06x%n", i, scene.getName(), scene.getColor() & 0xffffff);
        }
    }
}
