package com.soldanix.socket;

/**
 * Receives each whole 22-byte frame of the type it was added for.
 */
public interface OnCmdResultListener {
    void onCmdResult(byte[] bt);
}
