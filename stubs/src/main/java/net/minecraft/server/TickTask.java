// Stand-in for Minecraft's TickTask: only the members this mod calls; a task to run at a server tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    /** The server tick at or after which it runs. */
    public int tick() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
