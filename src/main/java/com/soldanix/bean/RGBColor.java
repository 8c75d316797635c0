package com.soldanix.bean;

/**
 * One colour of a DIY light, with its own brightness.
 */
public class RGBColor {
    private int color;
    private int bright;

    public RGBColor(int color, int bright) {
        this.color = color;
        this.bright = bright;
    }

    public int getColor() {
        return color;
    }

    public int getBright() {
        return bright;
    }
}
