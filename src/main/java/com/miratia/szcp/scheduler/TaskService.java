/*
 * addTask puts a Task into the DelayQueue from any thread. The worker thread created in start
 * blocks in take until the task with the smallest remaining delay is due, autowires it and runs
 * it, and stop interrupts that thread. Tasks run one at a time in due order, so a slow task holds
 * back the next one. Pending tasks exist only in this in-memory queue.
 */
package com.miratia.szcp.scheduler;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * 延时任务: tasks wait in a DelayQueue and one background thread runs each when its delay is over.
 * Tasks are made with new, so their @Autowired fields are filled just before they run.
 */
@Component
public class TaskService {
    private static final Logger log = LoggerFactory.getLogger(TaskService.class);
    /**
     * DelayQueue is thread-safe, so addTask and the worker share it without a lock; its head is
     * chosen through Task.compareTo.
     */
    private final DelayQueue<Task> delayQueue = new DelayQueue<>();
    @Autowired
    private AutowireCapableBeanFactory beanFactory;
    /**
     * Set by start; stop relies on start having run first.
     */
    private Thread worker;

    @PostConstruct
    public void start() {
        worker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Task task;
                try {
                    // take waits until the head's getDelay is zero or less; an interrupt during
                    // the wait ends the loop.
                    task = delayQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
                try {
                    // Autowiring on the worker thread, just before run, is what gives tasks made
                    // with new their services.
                    beanFactory.autowireBean(task);
                    task.run();
                } catch (Exception e) {
                    log.error("延时任务执行失败: {}", task.getId(), e);
                }
            }
        }, "delay-task");
        // A daemon thread does not keep the JVM alive at shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    @PreDestroy
    public void stop() {
        // The interrupt ends the loop at the next take or loop check; a task already running
        // finishes first unless it reacts to the interrupt.
        worker.interrupt();
    }

    public void addTask(Task task) {
        delayQueue.put(task);
    }

    /** A delayed task, identified by its id. */
    public abstract static class Task implements Delayed, Runnable {
        private final String id;
        private final long start;

        protected Task(String id, long delayInMilliseconds) {
            this.id = id;
            // An absolute due time: a delay of 1,800,000 ms created at time T falls due at T plus
            // 1,800,000, however late the task is queued.
            this.start = System.currentTimeMillis() + delayInMilliseconds;
        }

        public String getId() {
            return id;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            // Computed from the clock on every call, so the value shrinks and turns negative once
            // the task is due; for example, 90,000 ms left read in SECONDS gives 90.
            return unit.convert(start - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed o) {
            // Orders tasks earliest due first, which is the order DelayQueue needs for its head.
            return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
        }
    }
}
