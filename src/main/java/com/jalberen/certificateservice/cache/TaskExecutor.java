/*
 * Provides one lazily built thread pool whose waiting tasks sit in a priority queue ordered by
 * TaskComparator. getExecutor builds it on the first call with double-checked locking. Pool sizes
 * come from the CPU count: 4 processors give 5 core and 9 maximum threads.
 */
package com.jalberen.certificateservice.cache;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    //核心线程数
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    //最大线程数
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final int QUEUE_CAPACITY = 20;

    private static final int KEEP_ALIVE_SECONDS = 10;

    private static Executor executor;

    /**
     * The 20 is only the starting capacity, since PriorityBlockingQueue grows without bound. Every
     * Runnable that waits here must be a Task, because the comparator calls getPriority on it.
     */
    private static PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(QUEUE_CAPACITY, new TaskComparator());

    public static abstract class Task implements Runnable {
        public int priority;

        public Task(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    public static class TaskComparator<T extends Task> implements Comparator<T> {

        @Override
        public int compare(T left, T right) {
            // Higher priority sorts first: left 5 and right 2 give 2 - 5 = -3, so the left task is
            // taken first.
            return right.getPriority() - left.getPriority();
        }
    }

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(
                            CORE_POOL_SIZE,
                            MAX_POOL_SIZE,
                            KEEP_ALIVE_SECONDS,
                            TimeUnit.SECONDS,
                            queue
                    );
                }
            }
        }
        return executor;
    }
}
