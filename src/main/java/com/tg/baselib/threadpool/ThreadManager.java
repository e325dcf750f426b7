package com.tg.baselib.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work for the UI off the main thread: executeUiTask on a shared pool, addUiTask one after
 * another in the order added.
 */
public class ThreadManager {
    /**
     * Cached pool with no upper bound: each concurrent task may get a new thread.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    /**
     * Single thread, so addUiTask tasks never overlap and keep their order.
     */
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor();

    private static final class Holder {
        /**
         * Created on first getInstance. Class initialisation makes this thread-safe without
         * locking.
         */
        private static final ThreadManager INSTANCE = new ThreadManager();
    }

    public static ThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * @param owner the screen the task works for; the task runs whatever its state
     */
    public void executeUiTask(Runnable task, Object owner) {
        mPool.execute(task);
    }

    public void addUiTask(Runnable task) {
        mQueue.execute(task);
    }
}
