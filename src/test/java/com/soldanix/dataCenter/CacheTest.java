/*
 * Tests that scene answers handed to Cache end up in the stored slots of the current device kind,
 * named after their slot, and that missing, short or out-of-range frames change nothing. Answers
 * come either from the running device over the socket or from direct onCmdResult calls with frames
 * built by frame().
 */
package com.soldanix.dataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.soldanix.bean.Device;
import com.soldanix.bean.Light;

import org.junit.Test;

import java.util.Collections;

public class CacheTest extends Launched {

    private Light stored(Device device, int index) {
        return SqliteManager.instance(context).getLights(device).get(index);
    }

    @Test
    public void queriedSceneIsStoredUnderTheSlotName() throws Exception {
        manager.saveRGBLight(new Light().initRGBLight(Color.RED), 1);
        manager.saveScene(new Light().initRGBLight(Color.BLUE), 1);
        manager.queryScene(1);
        // saveScene stores blue locally, so red can only come from the device's answer to
        // queryScene being stored.
        waitFor(() -> stored(Device.RGB, 1).getColor() == Color.RED);
        assertEquals("Scene 2", stored(Device.RGB, 1).getName());
    }

    @Test
    public void dynamicCtAndDimAnswersAreStored() {
        Cache cache = Cache.instance(context);
        // Unit 5 holds the 1-based scene, so 3 lands in slot 2 named "Scene 3"; unit 0 is the mode
        // 5, unit 6 the brightness 128, and unit 7 is one above the speed, so 4 gives 3.
        cache.onCmdResult(frame(5, 0, 0, 0, 1, 3, 128, 4));
        Light dynamic = stored(Device.RGB, 2);
        assertTrue(dynamic.isDynamic());
        assertEquals(5, dynamic.getMode());
        assertEquals(3, dynamic.getSpeed());
        assertEquals(128, dynamic.getBright());
        assertEquals("Scene 3", dynamic.getName());

        manager.setCurrentDriver(Device.CT);
        // For CT, unit 1 becomes the brightness 100 and unit 2 the warm level 55, whose cool level
        // 255 - 55 = 200 sets the blue channel.
        cache.onCmdResult(frame(0xfe, 100, 55, 0, 1, 4));
        Light ct = stored(Device.CT, 3);
        assertEquals(55, ct.getCtWW());
        assertEquals(100, ct.getBright());
        assertEquals(Color.rgb(255, 255, 200), ct.getColor());

        manager.setCurrentDriver(Device.DIM);
        cache.onCmdResult(frame(0xfe, 60, 0, 0, 1, 5));
        assertEquals(60, stored(Device.DIM, 4).getBright());
        assertEquals("Scene 5", stored(Device.DIM, 4).getName());
    }

    @Test
    public void shortFramesAndUnknownScenesAreIgnored() {
        Cache cache = Cache.instance(context);
        cache.onCmdResult(null);
        cache.onCmdResult(new byte[21]);
        // Scene numbers 0, 9 and 200 fall outside 1 to 8, so these frames store nothing, like the
        // null and 21-byte ones above.
        cache.onCmdResult(frame(0xfe, 1, 2, 3, 1, 0));
        cache.onCmdResult(frame(0xfe, 1, 2, 3, 1, 9));
        cache.onCmdResult(frame(0xfe, 1, 2, 3, 1, 200));

        Light party = new Light().initRGBLight(Color.WHITE);
        party.setName("Party");
        // With one scene light named Party, slot 0 takes that name while slot 1, which has no
        // entry in the list, keeps "Scene 2".
        manager.setSceneLights(Collections.singletonList(party));
        cache.resetNames();
        cache.onCmdResult(frame(0xfe, 1, 2, 3, 1, 2));
        cache.onCmdResult(frame(0xfe, 1, 2, 3, 1, 1));
        assertEquals("Party", stored(Device.RGB, 0).getName());
        assertEquals("Scene 2", stored(Device.RGB, 1).getName());
    }
}
