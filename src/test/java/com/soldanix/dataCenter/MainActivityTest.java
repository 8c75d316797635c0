/*
 * Tests what MainActivity's start sets up: the heartbeat reaching the device and repeating, scene
 * answers landing in the database, and the process exiting when the activity is destroyed after an
 * extra onCreate and onDestory pair.
 */
package com.soldanix.dataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;

import com.soldanix.bean.Device;
import com.soldanix.bean.Light;

import org.junit.Test;

import java.security.Permission;

public class MainActivityTest extends Launched {

    @Test
    public void startConnectsSendsHeartbeatAndStoresSceneAnswers() throws Exception {
        // The first heartbeat goes out as soon as the app starts, as frame type 9 for device 3.
        assertEquals("00 00 00 00 00 01 00 00 00 00", next("recv type=9 device=3"));
        manager.saveRGBLight(new Light().initRGBLight(Color.RED), 0);
        manager.saveScene(new Light().initRGBLight(Color.BLUE), 0);
        manager.sendHeartbeat();
        waitFor(() -> SqliteManager.instance(context).getLights(Device.RGB).get(0).getColor() == Color.RED);
    }

    @Test
    public void lastOnDestoryEndsTheProcess() {
        manager.onCreate();
        manager.onDestory();
        // This security manager turns System.exit into a SecurityException, so the test can see
        // the exit without the JVM stopping; it is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, activity::destroy);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void heartbeatRepeatsUntilStopped() throws Exception {
        next("recv type=9 device=3");
        next("recv type=9 device=3");
        HeartBeatSender.instance(manager).stop();
        lines.clear();
        // Waits longer than the 5-second period, so a schedule that was still running would have
        // sent another heartbeat.
        Thread.sleep(5500);
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("recv type=9")));
    }
}
