// Stand-in for Bukkit's BukkitTask: run once, or every period ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final long period;
    long next;
    boolean cancelled;
    public BukkitTask(Plugin owner, Runnable task, long next, long period) { this.owner = owner; this.task = task; this.next = next; this.period = period; }
    public Plugin getOwner() { return owner; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
    /**
     * run(tick) drives the task from the host's tick loop and has no Bukkit counterpart.
     */
    public void run(long tick) { if (cancelled || tick < next) return; if (period > 0) next += period; else cancelled = true; task.run(); }
}
