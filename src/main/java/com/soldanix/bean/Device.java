package com.soldanix.bean;

/**
 * The kind of light the controller drives.
 */
public enum Device {
    RGB, CT, DIM
}
