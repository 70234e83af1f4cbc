/*
 * Creates non-daemon threads named by appending a rising number to a fixed prefix, so prefix "io-"
 * gives "io-1", "io-2" and so on, with each thread built through createThread.
 */
package com.welvimex.mposlib.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Starts at 1, and getAndIncrement keeps names unique when several threads call newThread at
     * once.
     */
    protected  final AtomicInteger counter = new AtomicInteger(1);
    protected  final String namePrefix;
    protected final ThreadGroup group;

    /** Constructs a new named thread factory instance. */
    public NamedThreadFactory(String prefix) {
        namePrefix = prefix;
        group = Thread.currentThread().getThreadGroup();
    }

    public Thread createThread(String name, Runnable r) {
        return new Thread(r, name);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = createThread(namePrefix + counter.getAndIncrement(), r);
        if (thread.isDaemon())
            thread.setDaemon(false);
        return thread;
    }
}
