/*
 * Turns scene reports from the controller into stored scene lights, one report at a time. Each
 * reply handed to onCmdResult is cut down to its ten data bytes and passed to a builder for the
 * current device type (CT, DIM or RGB). The builder reads the scene number, builds a Light and
 * saves it through Manager at the zero-based slot. Scene names come from a list cached at
 * construction, so resetNames must run after the scene list changes.
 */
package com.soldanix.dataCenter;

import android.content.Context;
import android.graphics.Color;

import com.soldanix.bean.Device;
import com.soldanix.bean.Light;
import com.soldanix.socket.OnCmdResultListener;
import com.soldanix.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class Cache implements OnCmdResultListener {

    private Manager manager;
    private Context context;
    private static Cache cache;
    /**
     * Scene names in slot order; its size sets the highest scene number a report may carry.
     */
    private List<String> names;

    /**
     * Takes a snapshot of the names of Manager's scene lights; later changes need resetNames.
     */
    private Cache(Context context) {
        manager = Manager.instance(context);
        names = new ArrayList<>();
        List<Light> lights = manager.getSceneLights();
        for (Light l : lights) {
            names.add(l.getName());
        }
    }

    /**
     * Lazy singleton with no locking; a context passed after the first call is ignored.
     */
    public static Cache instance(Context context) {
        if (cache == null) {
            cache = new Cache(context);
        }
        return cache;
    }

    public void resetNames() {
        names.clear();
        List<Light> lights = manager.getSceneLights();
        for (Light l : lights) {
            names.add(l.getName());
        }
    }

    @Override
    public void onCmdResult(byte[] bt) {
        buildSceneLights(context,bt);
    }

    /**
     * Needs at least 22 bytes and copies bytes 12 to 21; shorter or null frames are dropped
     * silently. Synchronized so two replies cannot save at once.
     */
    private synchronized void buildSceneLights(Context context, byte[] bs) {
        // the scene data starts at offset 12 of the frame
        byte[] bb = new byte[10];
        if (bs == null || bs.length < 12 + bb.length) {
            return;
        }
        for (int i = 0; i < 10; i++) {
            bb[i] = bs[i + 12];
        }

        Device device = Manager.instance(context).getCurrentDevice();
        // A device value outside the three cases leaves the frame unused.
        switch (device) {
            case CT:
                buildCT(bb);
                break;
            case DIM:
                buildDIM(bb);
                break;
            case RGB:
                buildRGB(bb);
                break;
        }
    }

    /**
     * Scene numbers are 1-based: with 8 names, 1 to 8 pass and 0 or negatives fail.
     */
    private boolean isSceneIndex(int index) {
        return index >= 1 && index <= names.size();
    }

    private void buildCT(byte[] bs) {
        // Slot 5 is read as a signed byte, matching the scene number Manager writes in slot 5.
        int index = bs[5];
        if (!isSceneIndex(index)) {
            return;
        }
        int bright = MathUtil.getInt(bs[1]);
        int ww = MathUtil.getInt(bs[2]);
        // Warm white maps to cool = 255 - ww; for example ww = 55 gives initCTLight(200, 55) and
        // colour rgb(255, 255, 200).
        Light light = new Light().initCTLight(255 - ww,ww);
        light.setColor(Color.rgb(255,255,255-ww));
        light.setBright(bright);
        light.setName(names.get(index-1));
        manager.saveScene(light,index - 1);
    }

    private void buildDIM(byte[] bs) {
        int index = bs[5];
        if (!isSceneIndex(index)) {
            return;
        }
        int bright = MathUtil.getInt(bs[1]);
        Light light = new Light().initDimLight(bright);
        // Brightness fills every channel: bright 128 gives a half-transparent mid grey.
        light.setColor(Color.argb(bright,bright,bright,bright));
        light.setName(names.get(index-1));
        manager.saveScene(light,index - 1);
    }

    private void buildRGB(byte[] bs) {
        int index = bs[5];
        if (!isSceneIndex(index)) {
            return;
        }
        Light light;
        // 254 marks a static color, anything else is a dynamic mode
        if (MathUtil.getInt(bs[0]) == 254) {
            int r = MathUtil.getInt(bs[1]);
            int g = MathUtil.getInt(bs[2]);
            int b = MathUtil.getInt(bs[3]);
            int bright = MathUtil.getInt(bs[6]);
            light = new Light().initRGBLight(Color.rgb(r,g,b));
            light.setBright(bright);
            light.setName(names.get(index - 1));
        } else {
            int m = MathUtil.getInt(bs[0]);
            // Undoes the +1 that Manager.initRGB adds to the speed in slot 7.
            int s = bs[7] - 1;
            int b = MathUtil.getInt(bs[6]);
            light = new Light().initDynamicLight(m,s,b,0);
            light.setName(names.get(index-1));
        }
        manager.saveScene(light,index - 1);
    }

}
