package com.soldanix.bean;

/**
 * The ten colours of a DIY light and how they play: 0, 1 or 2, turned into frame bits by
 * Manager.sendDIY.
 */
public class DIYLight {
    private int mode;
    private RGBColor[] colors;

    public DIYLight(int mode, RGBColor[] colors) {
        this.mode = mode;
        this.colors = colors;
    }

    public int getMode() {
        return mode;
    }

    public RGBColor getColor(int i) {
        return colors[i];
    }
}
