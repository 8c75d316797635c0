/*
 * Tests Manager's public calls end to end against the running device server, checking the data
 * units of each frame the device prints as received, along with stored settings, SQLite slots, raw
 * frames, picture files and Wi-Fi state. Each test starts from fresh Manager, Cache, SqliteManager
 * and HeartBeatSender singletons set up by Launched.
 */
package com.soldanix.dataCenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;

import com.soldanix.bean.DIYLight;
import com.soldanix.bean.Device;
import com.soldanix.bean.Light;
import com.soldanix.bean.RGBColor;
import com.soldanix.socket.OnCmdResultListener;
import com.soldanix.util.Constant;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ManagerTest extends Launched {

    @Test
    public void storedSettingsWinOverTheDefaults() {
        assertEquals("127.0.0.1", manager.getIp(context));
        assertEquals(String.valueOf(device.getPort()), manager.getPort(context));
        // Clearing the "ltech" preferences shows the built-in address and port used when none is
        // stored.
        context.getSharedPreferences("ltech", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("10.10.100.254", manager.getIp(context));
        assertEquals("8899", manager.getPort(context));

        manager.setConfigs(context, "c", Collections.singletonMap("name", "lamp"));
        assertEquals("lamp", manager.getConfig(context, "c", "name"));
        // A missing key reads as an empty string, not null.
        assertEquals("", manager.getConfig(context, "c", "missing"));
        manager.saveRadius(context, 40);
        assertEquals(40, manager.getRadius(context));
    }

    @Test
    public void deviceTypeComesFromTheRingStyle() throws Exception {
        manager.setConfig(context, Manager.RING_CONFIG, Manager.RING_STYLE, Manager.RING_CT);
        // reset drops the singletons so the next instance call reads the ring style stored above;
        // a null driver then makes getCurrentDevice report RGB.
        reset();
        Manager ct = Manager.instance(context);
        assertEquals(Device.CT, ct.connectDevice());
        ct.setCurrentDriver(null);
        assertEquals(Device.RGB, ct.getCurrentDevice());
    }

    @Test
    public void sendLightSendsTheLiveFrameOfEachDevice() throws Exception {
        Light red = new Light().initRGBLight(Color.RED);
        // The first red frame is sent while waiting is on and the second while sending is off;
        // since the first type-1 line must be blue, neither red frame reaches the device.
        manager.setWaiting(true);
        manager.sendLight(red, true, true);
        manager.setWaiting(false);
        manager.setSend(false);
        manager.sendLight(red, true, true);
        manager.setSend(true);
        manager.sendLight(new Light().initRGBLight(Color.BLUE), false, true);
        // fe marks a static colour with red, green and blue in units 1 to 3 and brightness in unit
        // 6. Unit 4 packs the two flags: bit 0 from the second argument and bit 1 set when the
        // third is false, giving 0 here, 3 for the dynamic frame, 1 for CT and 2 for DIM.
        assertEquals("fe 00 00 ff 00 00 ff 00 00 00", next("recv type=1 device=3"));
        manager.sendLight(new Light().initDynamicLight(5, 2, 128, 0), true, false);
        // Dynamic: unit 0 is the mode 5, unit 6 the brightness 128 (80), and unit 7 is one above
        // the speed 2.
        assertEquals("05 00 00 00 03 00 80 03 00 00", next("recv type=1 device=3"));
        manager.setCurrentDriver(Device.CT);
        manager.sendLight(new Light().initCTLight(55, 200), true, true);
        // For CT, unit 1 is the brightness, still the default 255, and unit 2 is the warm level
        // 200 (c8); the device number is 2, against 3 for RGB and 1 for DIM.
        assertEquals("fe ff c8 00 01 00 00 00 00 00", next("recv type=1 device=2"));
        manager.setCurrentDriver(Device.DIM);
        manager.sendLight(new Light().initDimLight(100), false, false);
        assertEquals("fe 64 00 00 02 00 00 00 00 00", next("recv type=1 device=1"));
    }

    @Test
    public void turnOutSceneRecallsTheOneBasedScene() throws Exception {
        manager.turnOutScene(2, new Light().initRGBLight(Color.GREEN), true, false);
        // Scene index 2 goes out 1-based as 3 in unit 5 and becomes the current scene index; green
        // fills unit 2.
        assertEquals("fe 00 ff 00 03 03 ff 00 00 00", next("recv type=2 device=3"));
        assertEquals(3, manager.getSceneIndex());
    }

    @Test
    public void savedScenesAreStoredAndSent() throws Exception {
        Light red = new Light().initRGBLight(Color.RED);
        red.setName("Red");
        manager.saveRGBLight(red, 1);
        // saveRGBLight sends a type-3 frame with the slot 1-based in unit 5 (02) and stores the
        // light, so after setSceneLights(null) the scene list still carries the stored name.
        assertEquals("fe ff 00 00 01 02 ff 00 00 00", next("recv type=3 device=3"));
        manager.setSceneLights(null);
        assertEquals("Red", manager.getSceneLights().get(1).getName());
        manager.saveCTLight(new Light().initCTLight(55, 200), 0);
        // CT slot 0 goes out as 01 in unit 5 and is read back with its warm level.
        assertEquals("fe ff c8 00 01 01 00 00 00 00", next("recv type=3 device=2"));
        assertEquals(200, manager.getCTLights().get(0).getCtWW());
        manager.setCurrentDriver(Device.DIM);
        manager.saveScene(new Light().initDimLight(100), 7);
        // saveScene stores under the current driver, here DIM slot 7.
        assertEquals(100, SqliteManager.instance(context).getLights(Device.DIM).get(7).getBright());
    }

    @Test
    public void currentModeAnswerReachesListenersUntilRemoved() throws Exception {
        BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
        OnCmdResultListener listener = answers::add;
        manager.addOnCmdBackListener(8, listener);
        manager.sendLight(new Light().initRGBLight(Color.RED), true, true);
        manager.queryCurrentMode();
        next("recv type=8 device=0 no=0 ");
        // Byte 13 is data unit 1 of the answer, the red channel ff of the light sent just before.
        assertEquals((byte) 0xff, answers.poll(5, TimeUnit.SECONDS)[13]);
        manager.removeOnCmdResultListener(listener);
        manager.queryCurrentMode();
        // Waiting for the device to send its answer means an empty queue afterwards shows the
        // listener is gone, not just late.
        next("sent type=8");
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void diyLightsAreStoredSentAndQueried() throws Exception {
        List<Light> diys = manager.getDiyLights();
        assertEquals(8, diys.size());
        // The eight DIY lights come in mode order, the last under mode 39.
        assertEquals(39, diys.get(7).getMode());
        Light diy = diys.get(1);
        RGBColor[] colors = new RGBColor[10];
        for (int i = 0; i < 10; i++) {
            colors[i] = new RGBColor(Color.rgb(i, 0, 0), 200);
        }
        diy.setDiyLight(new DIYLight(2, colors));
        manager.saveDiy(diy);
        manager.setDiyLights(null);
        diy = manager.getDiyLights().get(1);
        assertEquals(2, diy.getDiyLight().getMode());

        manager.sendDIY(diy);
        // Playing DIY light 1 sends its mode 33 (21) in unit 0 with unit 4 set to 1, then its ten
        // colours go out two per type-4 frame, so five frames are kept under "33".
        assertEquals("21 00 00 00 01 00 ff 01 00 00", next("recv type=1 device=3"));
        assertEquals("01 00 00 00 c8 01 00 00 c8 01", next("recv type=4 device=3"));
        assertEquals(5, manager.queryByteList("33").size());
        manager.queryDIY(4, 34);
        // The device answers a DIY query with a type-10 frame.
        assertEquals("41 08 00 00 c8 09 00 00 c8 01", next("sent type=10"));
        manager.pauseDiy(diy);
        // Pausing resends the start frame with unit 4 raised from 1 to 3.
        assertEquals("21 00 00 00 03 00 ff 01 00 00", next("recv type=1 device=3"));
    }

    @Test
    public void autoModeStartsAndStops() throws Exception {
        manager.startAuto();
        // Auto mode uses device 0 with fd in unit 0; unit 4 is 1 to start and 3 to stop.
        assertEquals("fd 00 00 00 01 00 00 00 00 00", next("recv type=1 device=0"));
        manager.stopAuto();
        assertEquals("fd 00 00 00 03 00 00 00 00 00", next("recv type=1 device=0"));
    }

    @Test
    public void framesWithoutAControllerAreDroppedAndTheLinkRecovers() throws Exception {
        // Binding port 0 and closing it gives a local port with nothing listening, so the first
        // connect fails and the red frame is dropped; after the reconnect, blue gets through.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        manager.connect("127.0.0.1", closed.getLocalPort());
        manager.sendLight(new Light().initRGBLight(Color.RED), true, true);
        manager.connect("127.0.0.1", device.getPort());
        manager.sendLight(new Light().initRGBLight(Color.BLUE), true, true);
        assertEquals("fe 00 00 ff 01 00 ff 00 00 00", next("recv type=1 device=3"));
    }

    @Test
    public void frameNumbersWrapAfter255() {
        // After the reset, 255 frames use numbers 0 to 254, the next one gets 255 and the one
        // after wraps to 0.
        Cmd.resetAddress();
        for (int i = 0; i < 255; i++) {
            new Cmd().getCmd();
        }
        assertEquals((byte) 255, new Cmd().getCmd()[2]);
        assertEquals(0, new Cmd().getCmd()[2]);
    }

    @Test
    public void rawFramesReplaceWhatTheKeyHeld() {
        // The second save replaces the first, the two-entry list keeps its order, and unknown keys
        // give null and an empty list.
        manager.save("one", new byte[]{1});
        manager.save("one", new byte[]{2});
        assertArrayEquals(new byte[]{2}, manager.query("one"));
        manager.save("list", Arrays.asList(new byte[]{1}, new byte[]{2}));
        assertArrayEquals(new byte[]{2}, manager.queryByteList("list").get(1));
        assertNull(manager.query("none"));
        assertTrue(manager.queryByteList("none").isEmpty());
    }

    @Test
    public void scenePicturesAreSavedAndRemoved() {
        // The picture is written as rgb2.png under an ltech folder and its path stored under key
        // "2" of the "ltech" config; removing it clears both.
        manager.saveRGBSceneImg(context, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 2);
        assertNotNull(manager.getRGBSceneImg(2));
        assertTrue(manager.getConfig(context, "ltech", "2").endsWith("/ltech/rgb2.png"));
        manager.removeRGBImg(context, 2);
        assertNull(manager.getRGBSceneImg(2));
        assertEquals("", manager.getConfig(context, "ltech", "2"));
    }

    @Test
    public void pickerListsAreLabelled() {
        // Mode labels are "M", the 1-based number and a dot before the name; speeds and
        // brightnesses use the Style labels S and B, also 1-based.
        assertEquals("M1." + Constant.MODE_NAMES[0], manager.getModes().get(0));
        assertEquals(Constant.MODE_NAMES.length, manager.getModes().size());
        assertEquals("S8", manager.getSpeeds().get(7).toString());
        assertEquals("B1", manager.getBrts().get(0).toString());
    }

    @Test
    public void wifiIsOpenedThroughTheWifiManager() {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // With Wi-Fi off, openWifi turns it on and reports success; an empty scan list gives an
        // empty result.
        wifi.setWifiEnabled(false);
        assertFalse(manager.isWifiOK(context));
        assertTrue(manager.openWifi(context));
        assertTrue(manager.isWifiOK(context));
        shadowOf(wifi).setScanResults(Collections.emptyList());
        assertTrue(manager.getWifiResults(context).isEmpty());
        assertNotNull(manager.getConnectedInfo(context));
    }

    @Test
    public void savedLightIsHandedOverOnce() {
        Light light = new Light();
        // getSaveLight hands the stored light back once and returns null after that.
        manager.goSaveLight(context, light);
        assertSame(light, manager.getSaveLight());
        assertNull(manager.getSaveLight());
    }
}
