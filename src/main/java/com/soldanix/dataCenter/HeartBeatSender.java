/*
 * Keeps one sender for the whole process, bound to the first manager it is given. start and stop
 * are synchronized, so repeated starts leave a single schedule running, and stop clears the
 * executor so a later start can create a fresh one.
 */
package com.soldanix.dataCenter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends the manager's heartbeat at once and then every 5 seconds until stopped.
 */
public class HeartBeatSender {
    private static HeartBeatSender heartBeatSender;
    private Manager manager;
    private ScheduledExecutorService timer;

    private HeartBeatSender(Manager manager) {
        this.manager = manager;
    }

    /**
     * The manager argument only counts on the first call; later calls return the existing sender
     * whatever they pass, even null.
     */
    public static synchronized HeartBeatSender instance(Manager manager) {
        if (heartBeatSender == null) {
            heartBeatSender = new HeartBeatSender(manager);
        }
        return heartBeatSender;
    }

    public synchronized void start() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(manager::sendHeartbeat, 0, 5, TimeUnit.SECONDS);
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }
}
