/*
 * Runs submitted Runnables one at a time on a single background thread, picking the next by lowest
 * priority value. addJob wraps each task in a Job that calls scheduleNext when it finishes, and
 * scheduleNext polls the queue. mActive is null only while nothing is running, and that is the
 * signal for addJob to start the chain again.
 */
package com.dramerio.redrawkeyboard.utils;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PriorityExecutor is a single thread executor that runs queued jobs
 * in order of priority, lowest value first.
 */
public class PriorityExecutor implements Executor {

    public static int PRIORITY_NORMAL = 100;
    public static PriorityExecutor INSTANCE = new PriorityExecutor();
    /**
     * Orders by ascending mPriority. With one job running and 200, 50 and 100 queued, they run
     * next in the order 50, 100, 200. The capacity 3 is only initial; the queue grows.
     */
    private final PriorityQueue<Job> mQueue = new PriorityQueue<>(3, new Comparator<Job>() {
        @Override
        public int compare(final Job j1, final Job j2) {
            return j1.mPriority - j2.mPriority;
        }
    });

    Runnable mActive = null;

    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public synchronized void addJob(final Runnable j, int priority) {
        Job posted = new Job(priority) {
            @Override
            public void run() {
                try {
                    j.run();
                } finally {
                    // Running in finally means a task that throws still hands over to the next
                    // queued job, so the chain does not stall.
                    scheduleNext();
                }
            }
        };
        mQueue.offer(posted);
        if (null == mActive) {
            scheduleNext();
        }
    }

    public synchronized void execute(final Runnable r) {
        int priority = PRIORITY_NORMAL;
        // A Job passed in keeps its own priority but is still wrapped in a new Job, which runs it
        // inside the wrapper.
        if (r instanceof Job) {
            priority = ((Job) r).mPriority;
        }
        addJob(r, priority);
    }

    synchronized void scheduleNext() {
        // Only one job is submitted at a time, so the priority order applies to everything queued
        // while it runs.
        if ((mActive = mQueue.poll()) != null) {
            mExecutorService.submit(mActive);
        }
    }

    static abstract class Job implements Runnable {
        final int mPriority;

        Job(int priority) {
            mPriority = priority;
        }
    }
}
