/*
 * Supplies one shared executor whose waiting tasks are taken highest priority first. getExecutor
 * builds the ThreadPoolExecutor on its first call under a class lock, sized from the CPU count and
 * backed by taskQueue, and TaskComparator orders that queue by each PriorityTask's priority.
 */
package com.torrofen.devicelibrary.utils;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
    private static Executor executor = null;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 10;
    private static final int QUEUE_CAPACITY = 20;
    
    /**
     * QUEUE_CAPACITY is only the initial capacity, since a PriorityBlockingQueue grows as needed.
     * Queued tasks are cast to PriorityTask for comparison, so any other Runnable queued beside
     * another task fails with ClassCastException.
     */
    private static PriorityBlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue(QUEUE_CAPACITY, new TaskComparator<PriorityTask>());

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolUtils.class) {
                if (executor == null) executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, taskQueue);
            }
        }
        return executor;
    }

    public static class TaskComparator<T extends PriorityTask> implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((T) o1, (T) o2);
        }

        /**
         * 优先级判别方法，可通过重写该方法来实现自定义的优先级策略
         *
         * @param o1 第一个判别的对象
         * @param o2 第二个判别的对象
         * @return 小于零——当o1的优先级高于o2时；等于零——当o1的优先级等于o2时； 大于零——当o1的优先级低于o2时
         */
        public int comparePriority(T o1, T o2) {
            // Higher priority sorts first: for priorities 5 and 2 this returns 2 - 5 = -3, so the
            // task with 5 runs before the task with 2. Equal priorities have no defined order.
            return o2.getPriority() - o1.getPriority();
        }
    }

    public static abstract class PriorityTask implements Runnable {
        public int priority;    //值越大优先级越高

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }
}
