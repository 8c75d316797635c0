/*
 * Stores lights in SQLite as rows of one light table keyed by kind and index, with the ten colours
 * of each DIY light in a second table keyed by its mode. onCreate fills every slot with white
 * defaults named from 1, saves overwrite a slot in place, and reads rebuild Light objects in index
 * order. Scene rows are read as lists by device kind, while a DIY light is read one at a time with
 * its play mode and colours attached.
 */
package com.soldanix.dataCenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.soldanix.bean.DIYLight;
import com.soldanix.bean.Device;
import com.soldanix.bean.Light;
import com.soldanix.bean.RGBColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lights database: eight scene slots per device type by 0-based index, and the eight DIY
 * lights under their modes 32 to 39 with their ten colours.
 */
public class SqliteManager extends SQLiteOpenHelper {
    private static final String DIY = "DIY";
    private static SqliteManager sqliteManager;

    private SqliteManager(Context context) {
        super(context, "lights.db", null, 1);
    }

    public static SqliteManager instance(Context context) {
        if (sqliteManager == null) {
            sqliteManager = new SqliteManager(context);
        }
        return sqliteManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE light (kind TEXT, idx INTEGER, name TEXT, color INTEGER,"
                + " bright INTEGER, mode INTEGER, speed INTEGER, ww INTEGER, dynamic INTEGER,"
                + " play INTEGER, PRIMARY KEY (kind, idx))");
        db.execSQL("CREATE TABLE diy_color (idx INTEGER, i INTEGER, color INTEGER, bright INTEGER)");
        // Each of the eight passes writes one slot for RGB, CT and DIM at index i and one DIY
        // light under mode 32 + i, so index 0 is named "Scene 1" and mode 39 is named "DIY 8".
        for (int i = 0; i < 8; i++) {
            for (Device device : Device.values()) {
                Light light = new Light().initRGBLight(Color.WHITE);
                light.setName("Scene " + (i + 1));
                save(db, device.name(), i, light);
            }
            RGBColor[] colors = new RGBColor[10];
            // One white colour object fills all ten entries; the rows written from it hold its
            // values, not the object.
            Arrays.fill(colors, new RGBColor(Color.WHITE, 255));
            Light diy = new Light().initDynamicLight(32 + i, 0, 255, Color.WHITE);
            diy.setName("DIY " + (i + 1));
            diy.setDiyLight(new DIYLight(0, colors));
            saveDIYLight(db, diy);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Light> getRGBLights() {
        return getLights(Device.RGB);
    }

    public List<Light> getCTLights() {
        return getLights(Device.CT);
    }

    /**
     * Returns the rows of that kind sorted by idx, so list position equals slot index while all
     * eight slots exist.
     */
    List<Light> getLights(Device device) {
        return query("kind = ?", device.name());
    }

    public void saveRGBScene(int index, Light light) {
        save(getWritableDatabase(), Device.RGB.name(), index, light);
    }

    public void saveCTScene(int index, Light light) {
        save(getWritableDatabase(), Device.CT.name(), index, light);
    }

    public void saveDIMScene(int index, Light light) {
        save(getWritableDatabase(), Device.DIM.name(), index, light);
    }

    /**
     * Takes the DIY mode, 32 to 39, as the row index and builds the result in three reads: the
     * common light fields, the play column, then the colours in position order. get(0) throws when
     * no DIY row has that mode.
     */
    public Light getDiyLight(int mode) {
        String[] args = {DIY, String.valueOf(mode)};
        Light light = query("kind = ? AND idx = ?", args).get(0);
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT play FROM light WHERE kind = ? AND idx = ?", args);
        cursor.moveToFirst();
        int play = cursor.getInt(0);
        cursor.close();
        RGBColor[] colors = new RGBColor[10];
        cursor = getReadableDatabase().rawQuery(
                "SELECT color, bright FROM diy_color WHERE idx = ? ORDER BY i", new String[]{args[1]});
        // Fills colours by position; if fewer than ten rows exist, the later entries stay null.
        for (int i = 0; cursor.moveToNext(); i++) {
            colors[i] = new RGBColor(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        light.setDiyLight(new DIYLight(play, colors));
        return light;
    }

    public void saveDIYLight(Light light) {
        SQLiteDatabase db = getWritableDatabase();
        // The row replace, the colour delete and the ten inserts commit together or not at all.
        db.beginTransaction();
        try {
            saveDIYLight(db, light);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveDIYLight(SQLiteDatabase db, Light light) {
        save(db, DIY, light.getMode(), light);
        String[] args = {String.valueOf(light.getMode())};
        // The mode's old colour rows are deleted first, so saving twice leaves ten rows, not
        // twenty.
        db.delete("diy_color", "idx = ?", args);
        // Needs a DIY part holding ten colours; getDiyLight() must not be null here.
        for (int i = 0; i < 10; i++) {
            RGBColor color = light.getDiyLight().getColor(i);
            ContentValues values = new ContentValues();
            values.put("idx", light.getMode());
            values.put("i", i);
            values.put("color", color.getColor());
            values.put("bright", color.getBright());
            db.insert("diy_color", null, values);
        }
    }

    /**
     * Replaces the slot of that kind and index with the light; play is the DIY light's play mode.
     */
    private void save(SQLiteDatabase db, String kind, int index, Light light) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("idx", index);
        values.put("name", light.getName());
        values.put("color", light.getColor());
        values.put("bright", light.getBright());
        values.put("mode", light.getMode());
        values.put("speed", light.getSpeed());
        values.put("ww", light.getCtWW());
        values.put("dynamic", light.isDynamic() ? 1 : 0);
        // Scene lights without a DIY part store play 0.
        values.put("play", light.getDiyLight() == null ? 0 : light.getDiyLight().getMode());
        // replace removes any row with the same (kind, idx) key before inserting, which is how a
        // save overwrites its slot.
        db.replace("light", null, values);
    }

    private List<Light> query(String where, String... args) {
        List<Light> lights = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, color, bright, mode, speed,"
                + " ww, dynamic FROM light WHERE " + where + " ORDER BY idx", args);
        while (cursor.moveToNext()) {
            int ww = cursor.getInt(5);
            // Non-dynamic rows go through initCTLight with cool = 255 - ww to restore ctWW; for ww
            // = 55 that gives cw 200. The next lines then overwrite colour and brightness with the
            // stored values, so RGB and DIM rows come back with their own colour.
            Light light = cursor.getInt(6) == 1
                    ? new Light().initDynamicLight(cursor.getInt(3), cursor.getInt(4), cursor.getInt(2), cursor.getInt(1))
                    : new Light().initCTLight(255 - ww, ww);
            light.setColor(cursor.getInt(1));
            light.setBright(cursor.getInt(2));
            light.setName(cursor.getString(0));
            lights.add(light);
        }
        cursor.close();
        return lights;
    }
}
