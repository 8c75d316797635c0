package com.soldanix.dataCenter;

/**
 * One 22-byte frame: 0x55 0xAA, the frame number, the device, the frame type, and data units 0..9
 * from byte 12.
 */
public class Cmd {
    private static int address;
    private byte[] cmd = new byte[22];

    public Cmd() {
        cmd[0] = 0x55;
        cmd[1] = (byte) 0xAA;
    }

    public static synchronized void resetAddress() {
        address = 0;
    }

    public void setDevice(int device) {
        cmd[3] = (byte) device;
    }

    public void setFrameType(int frameType) {
        cmd[4] = (byte) frameType;
    }

    public void setDataUnit(int index, byte value) {
        cmd[12 + index] = value;
    }

    /**
     * Numbers the frame with the next address, which wraps from 255 to 0.
     */
    public byte[] getCmd() {
        synchronized (Cmd.class) {
            cmd[2] = (byte) address;
            address = (address + 1) % 256;
        }
        return cmd;
    }
}
