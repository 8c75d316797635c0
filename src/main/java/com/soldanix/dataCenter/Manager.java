/*
 * Central singleton that holds app-wide state and talks to the lighting controller. The
 * constructor picks the device type (RGB, CT or DIM) from a stored preference. Commands are built
 * as Cmd frames: a frame type, a device code and numbered data slots. They are sent through
 * SocketManager. Scenes and DIY lights are stored through SqliteManager, and raw frames through
 * SqliteUtil. Settings live in SharedPreferences and scene images on external storage. sendLight
 * drops everything until setWaiting(false) is called. Cache reads the same slot layout back when
 * the controller reports a scene.
 */
package com.soldanix.dataCenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.soldanix.bean.DIYLight;
import com.soldanix.bean.Device;
import com.soldanix.bean.Light;
import com.soldanix.bean.RGBColor;
import com.soldanix.bean.Style;
import com.soldanix.socket.OnCmdResultListener;
import com.soldanix.socket.SocketManager;
import com.soldanix.sqliteUtil.SqliteUtil;
import com.soldanix.util.Constant;
import com.soldanix.util.LogUtil;
import com.soldanix.util.UtilBitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Manager {
    /**
     * getIp and getPort read the stored values only while this is true.
     */
    private final boolean isDebug = true;
    private SqliteManager sqliteManager;
    private SqliteUtil sqliteUtil;
    private List<Light> sceneLights;
    private Light tempLight = new Light().initRGBLight(Color.WHITE);
    private boolean isFromEdit;
    private int exitCount;
    private Light saveLight;
    private boolean isSaved;
    private Device device;
    /**
     * Stays -1 until turnOutScene runs; after that it holds the 1-based scene number.
     */
    private int sceneIndex = -1;
    private Light diyLight;
    private boolean isOpen, isPlay;
    private Light styleLight;
    public static final String RING_CONFIG = "conf";
    public static final String RING_STYLE = "ringStyle";
    private Light ringLight;
    public static final int RING_RGB = 0,RING_CT =1,RING_DIM=2;
    private List<Light> diyLights;
    private String path;
    private String sdPath;
    private static Manager manager;
    /**
     * Starts true, so sendLight sends nothing until setWaiting(false).
     */
    private boolean isWaiting = true;
    private boolean isCamera;
    private SocketManager socketManager;

    private Manager(Context context) {
        socketManager = SocketManager.instance();
        sqliteManager = SqliteManager.instance(context);
        sqliteUtil = new SqliteUtil(context);

        // When no ring style has been stored, getConfigInt returns 0 (RING_RGB), so the default
        // device is RGB.
        int ring = getConfigInt(context,RING_CONFIG,RING_STYLE);
        if (ring == RING_CT) {
            device = Device.CT;
        } else if (ring == RING_DIM) {
            device = Device.DIM;
        } else {
            device = Device.RGB;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdPath = Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * Lazy singleton with no locking; the first context builds it and later contexts are ignored.
     */
    public static Manager instance(Context context) {
        if (manager == null) {
            manager = new Manager(context);
        }
        return manager;
    }

    public boolean isDebug(){
        return isDebug;
    }

    public void save(String key, byte[] bytes) {
        sqliteUtil.insert(key,bytes);
    }

    public void save(String key, List<byte[]> bytes) {
        sqliteUtil.insert(key,bytes);
    }

    public void setCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public byte[] query(String key) {
        return sqliteUtil.queryByte(key);
    }

    public List<byte[]> queryByteList(String key) {
        return sqliteUtil.queryByteList(key);
    }

    public boolean isWifiOK(Context activity) {
        WifiManager wm = (WifiManager) activity.getSystemService(Context
                .WIFI_SERVICE);
        int wifiState = wm.getWifiState();
        return wifiState == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean openWifi(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context
                .WIFI_SERVICE);
        return wm.setWifiEnabled(true);
    }

    public List<ScanResult> getWifiResults(Context activity) {
        WifiManager wm = (WifiManager) activity.getSystemService(Context
                .WIFI_SERVICE);
        return wm.getScanResults();
    }

    public WifiInfo getConnectedInfo(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context
                .WIFI_SERVICE);
        return wm.getConnectionInfo();
    }

    public void setCurrentDriver(Device driver) {
        device = driver;
    }

    /**
     * A null device is replaced by RGB and stored, so later calls return the same value.
     */
    public Device getCurrentDevice() {
        if (device == null) {
            setCurrentDriver(Device.RGB);
            return Device.RGB;
        }
        return device;
    }

    public void setTempLight(Light tempLight) {
        this.tempLight = tempLight;
    }

    public Light getTempLight() {
        return tempLight;
    }

    public void setFromEdit(boolean isFromEdit) {
        this.isFromEdit = isFromEdit;
    }

    public boolean isFromEdit() {
        return isFromEdit;
    }

    /**
     * Hands one light to a later reader; getSaveLight returns it once, then null until the next
     * call here.
     */
    public void goSaveLight(Context context, Light light) {
        saveLight = light;
        isSaved = true;
    }

    public Light getSaveLight() {
        if (isSaved) {
            isSaved = false;
            return saveLight;
        }
        return null;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setRingLight(Light light) {
        this.ringLight = light;
    }

    public Light getRingLight() {
        return ringLight;
    }

    public void setStyleLight(Light style) {
        this.styleLight = style;
    }

    public Light getStyleLight() {
        return styleLight;
    }

    public void setDIYLight(Light light) {
        this.diyLight = light;
    }

    public Light getDIYLight() {
        return diyLight;
    }

    /**
     * Builds labels such as "M1.<name>", numbered from 1 in the order of Constant.MODE_NAMES.
     */
    public List<String> getModes() {
        List<String> modes = new ArrayList<>();
        String[] names = Constant.MODE_NAMES;
        for (int i = 0, len = names.length; i < len; i++) {
            modes.add("M" + (i + 1) + "." + names[i]);
        }
        return modes;
    }

    /**
     * Always eight entries, S1 to S8; getBrts below builds B1 to B8 the same way.
     */
    public List<Style> getSpeeds() {
        List<Style> speeds = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            speeds.add(new Style("S",i));
        }
        return speeds;
    }

    public List<Style> getBrts() {
        List<Style> brts = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            brts.add(new Style("B",i));
        }
        return brts;
    }

    public void setIp(Context context, String name) {
        setConfig(context,"ltech","ip",name);
    }

    public String getIp(Context context) {
        // the stored address wins; the fixed default stays for a phone where none was set
        if (isDebug) {
            // getConfig returns an empty string for a missing key, so an unset address falls
            // through to the default.
            String s = getConfig(context, "ltech", "ip");
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return "10.10.100.254";
    }

    public void setPort(Context context, String port) {
        setConfig(context,"ltech","port",port);
    }

    public String getPort(Context context) {
        // the stored port wins; the fixed default stays for a phone where none was set
        if (isDebug) {
            String s = getConfig(context, "ltech", "port");
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return "8899";
    }

    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public void setConfig(Context context, String config, String name, String value) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name,value);
        editor.commit();
    }

    public void setConfig(Context context, String config, String name, int value) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(name,value);
        editor.commit();
    }

    /**
     * All entries go into one editor and are committed together.
     */
    public void setConfigs(Context context, String config, Map<String, String> valueMap) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Iterator<String> keyIterator = valueMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            editor.putString(key,valueMap.get(key));
        }
        editor.commit();
    }

    public String getConfig(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key,"");
    }

    /**
     * A missing key yields 0.
     */
    public int getConfigInt(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public Device connectDevice() {
        return getCurrentDevice();
    }

    /**
     * Loaded once and then cached; setSceneLights replaces the cached list, and Cache takes its
     * names from it.
     */
    public List<Light> getSceneLights() {
        if (sceneLights == null) {
            sceneLights = sqliteManager.getRGBLights();
        }
        return sceneLights;
    }

    public void setSceneLights(List<Light> sceneLights) {
        this.sceneLights = sceneLights;
    }

    public List<Light> getCTLights() {
        return sqliteManager.getCTLights();
    }

    public void setDiyLights(List<Light> diyLights) {
        this.diyLights = diyLights;
    }

    /**
     * Reloads when the list is null or empty, reading eight DIY lights with ids 32 to 39.
     */
    public List<Light> getDiyLights() {
        if (diyLights != null && diyLights.size() > 0) {
            return diyLights;
        }
        diyLights = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            diyLights.add(sqliteManager.getDiyLight(32 + i));
        }
        return diyLights;
    }

    public void connect(String ip, int port) {
        socketManager.connect(ip,port);
    }

    public void queryCurrentMode() {
        // Frame type 8 with no device code set; the static Cmd.resetAddress runs before the frame
        // is sent.
        Cmd unit = new Cmd();
        Cmd.resetAddress();
        unit.setFrameType(8);
        socketManager.send(unit.getCmd());
    }

    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    /**
     * Frame type 1 with scene slot 0. It switches on the device field directly rather than calling
     * getCurrentDevice.
     */
    public void sendLight(Light light, boolean isOpen, boolean isPlay) {
        if (isWaiting) {
            return;
        }
        Cmd unit = new Cmd();
        unit.setFrameType(1);
        initCmdDevice(unit);
        int isOpenAndPlay = getIsOpenIsPlay(isOpen, isPlay);
        switch (device) {
            case RGB:
                initRGB(light,0,isOpenAndPlay,unit);
                break;
            case CT:
                initCT(light, 0, isOpenAndPlay,unit);

                break;
            case DIM:
                initDim(light, 0, isOpenAndPlay,unit);
                break;
        }
        socketManager.send(unit.getCmd());
    }

    /**
     * Stores the scene at the zero-based index, while the frame carries index + 1 and open/play
     * code 1.
     */
    public void saveRGBLight(Light light, int index) {
        Cmd unit = saveRGB(light, index);
        sqliteManager.saveRGBScene(index,light);
        socketManager.send(unit.getCmd());
    }

    public void saveDiy(Light light) {
        sqliteManager.saveDIYLight(light);
    }

    public void saveCTLight(Light light, int index) {
        Cmd unit = saveCT(light, index);
        sqliteManager.saveCTScene(index,light);
        socketManager.send(unit.getCmd());
    }

    /**
     * Stores only and sends no frame; Cache uses this when the controller reports a scene.
     */
    public void saveScene(Light light, int index) {
        switch (device) {
            case RGB:
                sqliteManager.saveRGBScene(index, light);
                break;
            case CT:
                sqliteManager.saveCTScene(index,light);
                break;
            case DIM:
                sqliteManager.saveDIMScene(index,light);
                break;
        }
    }

    private Cmd saveRGB(Light light, int index) {
        Cmd unit = new Cmd();
        unit.setFrameType(3);
        unit.setDevice(3);

        initRGB(light,index+1,1,unit);
        return unit;
    }

    private Cmd saveCT(Light light, int index) {
        Cmd unit = new Cmd();
        unit.setFrameType(3);
        unit.setDevice(2);

        initCT(light,index+1,1,unit);
        return unit;
    }

    /**
     * Frame type 2; after sending it records the 1-based scene number.
     */
    public void turnOutScene(int sceneIndex, Light light, boolean isOpen, boolean isPlay) {
        Cmd unit = new Cmd();
        unit.setFrameType(2);
        initCmdDevice(unit);

        initLightData(light, sceneIndex + 1, isOpen, isPlay,unit);
        socketManager.send(unit.getCmd());
        this.sceneIndex = sceneIndex + 1;
    }

    private void initLightData(Light light, int index, boolean isOpen, boolean isPlay,
                               Cmd unit) {
        switch (device) {
            case RGB:
                initRGB(light, index, getIsOpenIsPlay(isOpen, isPlay),unit);
                break;
            case CT:
                initCT(light, index, getIsOpenIsPlay(isOpen, isPlay),unit);
                break;
            case DIM:
                initDim(light, index, getIsOpenIsPlay(isOpen, isPlay),unit);
                break;
        }
    }

    /**
     * Dynamic layout: slot 0 mode, 4 open/play, 5 scene, 6 brightness, 7 speed + 1. Static layout:
     * slot 0 is (byte) -2, slots 1 to 3 are RGB, then 4, 5 and 6 as before. Byte casts keep the
     * low 8 bits, so brightness 255 is sent as -1.
     */
    private void initRGB(Light light, int index,int isOpenIsPlay, Cmd unit) {
        if (light.isDynamic()) {
            unit.setDataUnit(0, (byte) light.getMode());
            unit.setDataUnit(4, (byte) isOpenIsPlay);
            unit.setDataUnit(5, (byte) index);
            unit.setDataUnit(6, (byte) light.getBright());
            unit.setDataUnit(7, (byte) (light.getSpeed() + 1));
        } else {
            int color = light.getColor();
            unit.setDataUnit(0, (byte) -2);
            unit.setDataUnit(1, (byte) Color.red(color));
            unit.setDataUnit(2, (byte) Color.green(color));
            unit.setDataUnit(3, (byte) Color.blue(color));

            unit.setDataUnit(4,(byte) isOpenIsPlay);
            unit.setDataUnit(5,(byte) index);
            unit.setDataUnit(6, (byte) light.getBright());
        }
    }

    /**
     * Slot 1 brightness and slot 2 warm white; slot 3 stays unset. Cache.buildCT reads slots 1, 2
     * and 5.
     */
    private void initCT(Light light, int index, int isOpenIsPlay,Cmd unit) {
        unit.setDataUnit(0, (byte) -2);
        unit.setDataUnit(1, (byte) light.getBright());
        unit.setDataUnit(2, (byte) light.getCtWW());

        unit.setDataUnit(4,(byte) isOpenIsPlay);
        unit.setDataUnit(5,(byte) index);
    }

    private void initDim(Light light, int index, int isOpenIsPlay,Cmd unit) {
        unit.setDataUnit(0, (byte) -2);
        unit.setDataUnit(1, (byte) light.getBright());

        unit.setDataUnit(4,(byte) isOpenIsPlay);
        unit.setDataUnit(5,(byte) index);
    }

    /**
     * Frame type 9 with the 1-based scene in slot 5; sendHeartbeat sends queryScene(0), so slot 5
     * is 1.
     */
    public void queryScene(int index) {
        Cmd unit = new Cmd();
        unit.setFrameType(9);
        initCmdDevice(unit);
        unit.setDataUnit(5,(byte)(index + 1));
        socketManager.send(unit.getCmd());
    }

    /**
     * Device codes are RGB 3, CT 2 and DIM 1; any other value leaves the frame's device unset.
     */
    private void initCmdDevice(Cmd unit) {
        switch (device) {
            case RGB:
                unit.setDevice(3);
                break;
            case CT:
                unit.setDevice(2);
                break;
            case DIM:
                unit.setDevice(1);
                break;
        }
    }

    /**
     * One of the four checks always matches and overwrites the initial 1: open+play gives 1,
     * closed+play 0, closed+paused 2, open+paused 3.
     */
    private int getIsOpenIsPlay(boolean isOpen, boolean isPlay) {
        int open = 1;
        if (isOpen == false && isPlay == true) {
            open = 0;
        }
        if (isOpen == true && isPlay == true) {
            open = 1;
        }
        if (isOpen == false && isPlay == false) {
            open = 2;
        }
        if (isOpen == true && isPlay == false) {
            open = 3;
        }
        return open;
    }

    public void queryDIY(int index, int mode) {
        Cmd unit = new Cmd();
        unit.setFrameType(10);
        // For example, index 2 and mode 35 give 2 * 16 + 2 = 34.
        int mod = index * 16 + (mode - 33 );
        unit.setDataUnit(0,(byte)mod);
        socketManager.send(unit.getCmd());
    }

    /**
     * The DIY mode picks the top bit: mode 0 sets it, any other mode clears it. The light is first
     * sent through sendLight, which is skipped while waiting. Five frames of type 4 follow, and
     * the whole set is saved under the light's mode as a key.
     */
    public void sendDIY(Light light) {
        int type = 0;
        if (light.getDiyLight().getMode() == 0) {
            type = 1;
        } else if (light.getDiyLight().getMode() == 1){
            type = 0;
        }

        sendLight(light, true, true);
        DIYLight dl = light.getDiyLight();
        int index = 0;
        List<byte[]> cmds = new ArrayList<>();
        // Steps by 2, so five frames each carry colours i and i + 1, ten colours in all; index
        // runs 0 to 4.
        for (int i = 0; i < 10; i += 2) {
            Cmd unit = new Cmd();
            initCmdDevice(unit);
            unit.setFrameType(4);

            // For example, type 1, index 2 and light mode 32 give 128 + 32 + 0 = 160, sent as
            // (byte) -96.
            int instruction = (((type <<7)&0xff) + index * 16 + ((light.getMode() + 1)-33));
            unit.setDataUnit(0,(byte)instruction);
            // DIY mode 2 also sets slot 9 to 1 in every frame.
            if (light.getDiyLight().getMode() == 2) {
                unit.setDataUnit(9,(byte)1);
            }

            //1 color
            RGBColor first = dl.getColor(i);
            int c1 = first.getColor();
            unit.setDataUnit(1,(byte) Color.red(c1));
            unit.setDataUnit(2, (byte) Color.green(c1));
            unit.setDataUnit(3,(byte)Color.blue(c1));
            unit.setDataUnit(4,(byte)first.getBright());

            RGBColor second = dl.getColor(i + 1);
            int c2 = second.getColor();
            unit.setDataUnit(5, (byte) Color.red(c2));
            unit.setDataUnit(6, (byte) Color.green(c2));
            unit.setDataUnit(7, (byte) Color.blue(c2));
            unit.setDataUnit(8,(byte) second.getBright());
            index++;
            byte[] b = unit.getCmd();
            socketManager.send(b);
            cmds.add(b);
        }
        sqliteUtil.insert(String.valueOf(light.getMode()),cmds);
    }

    /**
     * Sends open+paused (code 3) with scene slot 0 and is not held back by isWaiting.
     */
    public void pauseDiy(Light light) {
        Cmd unit = new Cmd();
        unit.setFrameType(1);
        initCmdDevice(unit);

        int isOpenAndPlay = getIsOpenIsPlay(true, false);
        initRGB(light,0,isOpenAndPlay,unit);
        socketManager.send(unit.getCmd());
    }

    public void addOnCmdBackListener(int frameId, OnCmdResultListener backListener) {
        socketManager.addCmdListener(frameId, backListener);
    }

    public void removeOnCmdResultListener(OnCmdResultListener cmdReceiveListener) {
        socketManager.removeCmdListener(cmdReceiveListener);
    }

    public void setSend(boolean isSend) {
        socketManager.setSend(isSend);
    }

    public void sendHeartbeat() {
        queryScene(0);
    }

    /**
     * Slot 0 holds 253 and slot 4 open/play code 1; stopAuto sends the same frame with code 3.
     */
    public void startAuto() {
        Cmd unit = new Cmd();
        unit.setFrameType(1);
        unit.setDataUnit(0,(byte) 253);
        unit.setDataUnit(4,(byte) 1);
        socketManager.send(unit.getCmd());
    }

    public void stopAuto() {
        Cmd unit = new Cmd();
        unit.setFrameType(1);
        unit.setDataUnit(0,(byte) 253);
        unit.setDataUnit(4,(byte) getIsOpenIsPlay(true, false));
        socketManager.send(unit.getCmd());
    }

    /**
     * Each onCreate must be paired with one onDestory. When the count returns to 0, the heartbeat is
     * stopped and the process is ended with System.exit.
     */
    public void onCreate() {
        exitCount++;
    }

    public void onDestory() {
        exitCount--;
        LogUtil.log("exit    " + exitCount);

        // An extra onDestory pushes the count below zero, and this check then never matches again.
        if (exitCount == 0) {
            HeartBeatSender.instance(manager).stop();
            System.exit(0);
        }
    }

    /**
     * Stored as an int under "ltech"; getRadius returns 0 when nothing was saved.
     */
    public void saveRadius(Context context, int value) {
        setConfig(context,"ltech","radius",value);
    }

    public int getRadius(Context context) {
        return getConfigInt(context,"ltech","radius");
    }

    /**
     * Writes the bitmap under sdPath/ltech as rgb<scene> and records its .png path in "ltech",
     * keyed by the scene number.
     */
    public void saveRGBSceneImg(Context context, Bitmap bitmap, int scene) {
        UtilBitmap.saveBitmap(bitmap,sdPath+"/ltech","rgb"+scene);
        setConfig(context,"ltech",String.valueOf(scene),sdPath+"/ltech/rgb"+scene+".png");
    }

    /**
     * Undoes saveRGBSceneImg: removes the preference key, then deletes the file.
     */
    public void removeRGBImg(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("ltech", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(String.valueOf(id));
        editor.commit();
        UtilBitmap.deleteBimap(sdPath+"/ltech/rgb"+id+".png");
    }

    /**
     * Reads by the fixed path pattern, not by the stored preference, passing 100, 100 to
     * UtilBitmap.getBitmap.
     */
    public Bitmap getRGBSceneImg(int id) {
        return UtilBitmap.getBitmap(sdPath+"/ltech/rgb"+id+".png",100,100);
    }
}
