/*
 * Singleton pool of four daemon threads whose queue orders tasks by priority, then by submission
 * order. execute wraps each Runnable in a PriorityTask, records it under its tag if it has one,
 * and hands it to the executor. A task removes itself from the tag map when done. The cancel
 * methods detach tasks from the map, cancel them and drop them from the queue. The pool is created
 * lazily on the first execute.
 */
package com.dratera.lib.async;

import com.dratera.lib.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程池: 任务按优先级(大的先执行)排队, 可按tag取消
 */
public class ThreadManager {

    public static final int DEFAULT_PRIORITY = 5;
    private static final int POOL_SIZE = 4;

    private static final ThreadManager instance = new ThreadManager();

    public static ThreadManager getInstance() {
        return instance;
    }

    private ThreadPoolExecutor executor;
    /**
     * Maps each tag to its unfinished tasks and is guarded by locking the map itself. Empty sets
     * are removed, so finished tags do not pile up.
     */
    private final Map<Object, Set<PriorityTask>> tasksByTag = new HashMap<Object, Set<PriorityTask>>();
    /**
     * Submission counter that breaks ties between equal priorities, so those run first-in
     * first-out.
     */
    private final AtomicLong sequence = new AtomicLong();

    private ThreadManager() {
    }

    /**
     * 创建线程池，重复调用无影响
     */
    public synchronized void init() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            // Core and max sizes are equal and the queue is unbounded, so at most four tasks run
            // while the rest wait in priority order. allowCoreThreadTimeOut lets even core threads
            // end after 30 idle seconds.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "zh-pool-" + count.incrementAndGet());
                            // Daemon threads do not keep the JVM alive.
                            t.setDaemon(true);
                            return t;
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public Future<?> execute(Runnable task) {
        return execute(task, DEFAULT_PRIORITY, null);
    }

    /**
     * @param priority 优先级，大的先执行
     * @param tag      取消任务时使用的标记，可以为null
     */
    public Future<?> execute(Runnable task, int priority, Object tag) {
        // Builds the pool on first use; after that it only takes the lock.
        init();
        PriorityTask t = new PriorityTask(task, priority, tag);
        if (tag != null) {
            synchronized (tasksByTag) {
                Set<PriorityTask> set = tasksByTag.get(tag);
                if (set == null) {
                    set = new HashSet<PriorityTask>();
                    tasksByTag.put(tag, set);
                }
                set.add(t);
            }
        }
        // The PriorityTask itself is queued, not the bare Runnable, so the PriorityBlockingQueue
        // can compare entries.
        executor.execute(t);
        return t;
    }

    /**
     * 取消tag下所有未完成的任务
     *
     * @param mayInterrupt 是否中断正在执行的任务
     */
    public void cancelTasks(Object tag, boolean mayInterrupt) {
        if (tag == null)
            return;
        Set<PriorityTask> set;
        synchronized (tasksByTag) {
            // The set is detached under the lock and cancelled outside it, so the loop never holds
            // the lock while other threads' done() callbacks wait for it.
            set = tasksByTag.remove(tag);
        }
        if (set != null)
            cancel(set, mayInterrupt);
    }

    /**
     * 取消所有带tag的任务
     */
    public void cancelAllTasks(boolean mayInterrupt) {
        ArrayList<PriorityTask> all = new ArrayList<PriorityTask>();
        synchronized (tasksByTag) {
            for (Set<PriorityTask> set : tasksByTag.values())
                all.addAll(set);
            tasksByTag.clear();
        }
        cancel(all, mayInterrupt);
    }

    private void cancel(Iterable<PriorityTask> tasks, boolean mayInterrupt) {
        for (PriorityTask t : tasks) {
            // cancel runs done() on this thread; since the set is already detached, done() finds
            // nothing to remove.
            t.cancel(mayInterrupt);
            // executor is still null if nothing was ever executed.
            if (executor != null)
                executor.remove(t);
        }
    }

    private class PriorityTask extends FutureTask<Void> implements Comparable<PriorityTask> {
        final int priority;
        final long seq = sequence.getAndIncrement();
        final Object tag;

        PriorityTask(Runnable r, int priority, Object tag) {
            super(r, null);
            this.priority = priority;
            this.tag = tag;
        }

        @Override
        protected void done() {
            // For a normal or failed run, get() rethrows the task's exception wrapped in
            // ExecutionException, and its cause is logged. Cancelled tasks are not logged.
            if (!isCancelled()) {
                try {
                    get();
                } catch (Exception e) {
                    MLog.e("ThreadManager", "task failed", e.getCause());
                }
            }
            if (tag == null)
                return;
            synchronized (tasksByTag) {
                Set<PriorityTask> set = tasksByTag.get(tag);
                // Drops the tag entry once its last task has finished.
                if (set != null && set.remove(this) && set.isEmpty())
                    tasksByTag.remove(tag);
            }
        }

        @Override
        public int compareTo(PriorityTask o) {
            // A higher priority sorts first, so 9 runs before 5. Equal priorities fall back to
            // seq, so the earlier submission runs first.
            if (priority != o.priority)
                return priority > o.priority ? -1 : 1;
            return seq < o.seq ? -1 : (seq == o.seq ? 0 : 1);
        }
    }
}
