/*
 * Keeps a single socket to the controller and a map from frame type to listeners. The sender
 * executor runs connect and send tasks one after another, so a send queued after a connect waits
 * until that connection has opened or failed. Each successful connect starts its own reader thread
 * on that socket, and the thread ends when the socket closes or the stream ends.
 */
package com.soldanix.socket;

import com.soldanix.util.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link to the controller. Connecting and sending run in order on one thread of their own;
 * a reading thread hands each 22-byte frame to the listeners added for its type (byte 4). Frames
 * that can't go out are dropped and logged.
 */
public class SocketManager {
    private static SocketManager socketManager;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Map<Integer, List<OnCmdResultListener>> listeners = new ConcurrentHashMap<>();
    /**
     * When false, send drops frames before they are queued; connect still runs.
     */
    private volatile boolean isSend = true;
    private Socket socket;

    public static synchronized SocketManager instance() {
        if (socketManager == null) {
            socketManager = new SocketManager();
        }
        return socketManager;
    }

    /**
     * Drops any earlier connection and opens one to the controller.
     */
    public void connect(String ip, int port) {
        sender.execute(() -> {
            try {
                // Closing the old socket makes its reader's readFully throw, so that thread stops.
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                Socket s = new Socket(ip, port);
                socket = s;
                // The reader is given the socket it was started for rather than the field, so a
                // later reconnect does not switch its stream.
                new Thread(() -> read(s)).start();
            } catch (IOException e) {
                LogUtil.log("connect failed " + e);
            }
        });
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] frame = new byte[22];
                // readFully blocks until all 22 bytes arrive, so a frame split across TCP packets
                // is put back together; a stream that ends mid-frame throws EOFException and ends
                // the loop.
                in.readFully(frame);
                // Byte 4 is widened as signed, so types above 127 map to negative keys.
                List<OnCmdResultListener> list = listeners.get((int) frame[4]);
                if (list != null) {
                    for (OnCmdResultListener listener : list) {
                        listener.onCmdResult(frame);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.log("connection closed " + e);
        }
    }

    public void send(byte[] frame) {
        if (!isSend) {
            LogUtil.log("sending is off, frame dropped");
            return;
        }
        sender.execute(() -> {
            try {
                if (socket == null) {
                    throw new IOException("not connected");
                }
                socket.getOutputStream().write(frame);
            } catch (IOException e) {
                LogUtil.log("frame dropped " + e);
            }
        });
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public void addCmdListener(int frameType, OnCmdResultListener listener) {
        // computeIfAbsent makes one list per type; adding the same listener twice makes it receive
        // each frame twice.
        listeners.computeIfAbsent(frameType, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeCmdListener(OnCmdResultListener listener) {
        for (List<OnCmdResultListener> list : listeners.values()) {
            list.remove(listener);
        }
    }
}
