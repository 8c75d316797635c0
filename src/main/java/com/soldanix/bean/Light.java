/*
 * Holds one light's settings for sending, storing and reading back. Each init method sets only the
 * fields of its own kind plus the dynamic flag, leaves the other fields as they were, and returns
 * the same object so calls can chain.
 */
package com.soldanix.bean;

import android.graphics.Color;

/**
 * One light state: a static RGB colour, a dynamic mode, a CT or a DIM light. Each init method sets
 * the light up and returns it.
 */
public class Light {
    private String name;
    private int color;
    /**
     * Starts at full brightness, so a light built only by initRGBLight or initCTLight keeps 255
     * unless it is set later.
     */
    private int bright = 255;
    private int mode;
    private int speed;
    private int ctWW;
    private boolean isDynamic;
    private DIYLight diyLight;

    public Light initRGBLight(int color) {
        this.color = color;
        isDynamic = false;
        return this;
    }

    public Light initCTLight(int cw, int ww) {
        ctWW = ww;
        // The warm level is kept in ctWW, while the cool level goes into the blue channel of an
        // otherwise white colour; with cw = 200 the colour is rgb(255, 255, 200).
        color = Color.rgb(255, 255, cw);
        isDynamic = false;
        return this;
    }

    public Light initDimLight(int bright) {
        this.bright = bright;
        isDynamic = false;
        return this;
    }

    public Light initDynamicLight(int mode, int speed, int bright, int color) {
        this.mode = mode;
        this.speed = speed;
        this.bright = bright;
        this.color = color;
        isDynamic = true;
        return this;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public int getMode() {
        return mode;
    }

    public int getSpeed() {
        return speed;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCtWW() {
        return ctWW;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DIYLight getDiyLight() {
        return diyLight;
    }

    public void setDiyLight(DIYLight diyLight) {
        this.diyLight = diyLight;
    }
}
