// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.util.thread;

/** An event loop where work handed over while a task runs is queued behind it, not run inside it. */
public abstract class ReentrantBlockableEventLoop<R extends Runnable> extends BlockableEventLoop<R> {
    private int reentrantCount;

    protected ReentrantBlockableEventLoop(String name) {
        super(name);
    }

    @Override
    protected boolean scheduleExecutables() {
        return runningTask() || super.scheduleExecutables();
    }

    protected boolean runningTask() {
        return reentrantCount != 0;
    }

    @Override
    protected boolean shouldRun(R task) {
        return true;
    }

    @Override
    protected void doRunTask(R task) {
        reentrantCount++;
        try {
            super.doRunTask(task);
        } finally {
            reentrantCount--;
        }
    }
}
