// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A task queue owned by one thread: other threads hand it work, the owner runs it with {@link #runAllTasks}. */
public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("BlockableEventLoop");
    private final String name;
    private final Queue<R> pendingRunnables = new ConcurrentLinkedQueue<>();

    protected BlockableEventLoop(String name) {
        this.name = name;
    }

    protected abstract R wrapRunnable(Runnable runnable);

    protected abstract boolean shouldRun(R task);

    protected abstract Thread getRunningThread();

    public String name() {
        return name;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == getRunningThread();
    }

    /** True when work must be queued rather than run at once. */
    protected boolean scheduleExecutables() {
        return !isSameThread();
    }

    @Override
    public void execute(Runnable runnable) {
        if (scheduleExecutables()) schedule(wrapRunnable(runnable));
        else runnable.run();
    }

    public void schedule(R task) {
        pendingRunnables.add(task);
        Thread owner = getRunningThread();
        if (owner != null) LockSupport.unpark(owner);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, this);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, this);
    }

    /** Runs every queued task that may run now. */
    public void runAllTasks() {
        while (pollTask()) {
        }
    }

    /** Runs the next task if it may run now; false when there is none. */
    public boolean pollTask() {
        R task = pendingRunnables.peek();
        if (task == null || !shouldRun(task)) return false;
        pendingRunnables.remove();
        doRunTask(task);
        return true;
    }

    protected void doRunTask(R task) {
        try {
            task.run();
        } catch (Exception e) {
            LOGGER.error("Error executing task on {}", name, e);
        }
    }
}
