/*
 * Caps how many pushed Runnables run at once: push queues one and starts it on a new thread while
 * fewer than MAX_CONNECTIONS run, and didComplete frees a slot and starts the oldest waiting one.
 * Both methods lock the single shared instance, so active and queue always change together. Every
 * started Runnable has to end with a didComplete call, or its slot stays taken for good.
 */
package com.http;

import java.util.ArrayList;

/**
 * Runs each pushed request on a thread of its own, at most MAX_CONNECTIONS at a time. The others
 * wait in push order, and each didComplete starts the next one.
 */
public class HttpConnectionManager {

    public static final int MAX_CONNECTIONS = 5;

    private static HttpConnectionManager instance;

    private final ArrayList<Runnable> active = new ArrayList<Runnable>();
    private final ArrayList<Runnable> queue = new ArrayList<Runnable>();

    public static synchronized HttpConnectionManager getInstance() {
        if (instance == null) {
            instance = new HttpConnectionManager();
        }
        return instance;
    }

    public synchronized void push(Runnable runnable) {
        queue.add(runnable);
        // With five running, a sixth push only waits in queue until some didComplete frees a slot.
        if (active.size() < MAX_CONNECTIONS) {
            startNext();
        }
    }

    public synchronized void didComplete(Runnable runnable) {
        active.remove(runnable);
        startNext();
    }

    private void startNext() {
        if (!queue.isEmpty()) {
            Runnable next = queue.remove(0);
            active.add(next);
            new Thread(next).start();
        }
    }
}
