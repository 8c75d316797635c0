package com.soldanix.dataCenter;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.soldanix.MainActivity;
import com.soldanix.socket.SocketManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.LedController;

/**
 * Starts the app as a phone would, pointed at the device stand-in on a loopback port, and reads
 * the lines the stand-in prints for each frame it receives or answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launched {
    static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    static LedController device;
    Context context;
    Manager manager;
    ActivityController<MainActivity> activity;

    @Before
    public void launch() throws Exception {
        if (device == null) {
            device = new LedController(0, lines::add);
            Thread serving = new Thread(() -> {
                try {
                    device.serve();
                } catch (Exception ignored) {
                }
            });
            serving.setDaemon(true);
            serving.start();
        }
        reset();
        lines.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        manager = Manager.instance(context);
        manager.setIp(context, "127.0.0.1");
        manager.setPort(context, String.valueOf(device.getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The singletons outlive a test while its files don't, so each test starts them afresh.
     */
    static void reset() throws Exception {
        HeartBeatSender.instance(null).stop();
        for (Class<?> c : new Class<?>[]{Manager.class, Cache.class, SqliteManager.class, HeartBeatSender.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field listeners = SocketManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(SocketManager.instance())).clear();
        SocketManager.instance().setSend(true);
    }

    /**
     * The data of the next line of the stand-in that starts with head.
     */
    static String next(String head) throws InterruptedException {
        for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(head)) {
                return line.substring(line.indexOf("data=") + 5);
            }
        }
        throw new AssertionError("the stand-in printed no line " + head);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A frame with these data units, as the device would answer.
     */
    static byte[] frame(int... data) {
        Cmd cmd = new Cmd();
        for (int i = 0; i < data.length; i++) {
            cmd.setDataUnit(i, (byte) data[i]);
        }
        return cmd.getCmd();
    }
}
