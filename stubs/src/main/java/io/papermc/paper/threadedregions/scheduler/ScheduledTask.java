// Stand-in for a task on one of Folia's schedulers.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    /**
     * Folia's cancel returns a CancelledState; this one returns nothing.
     */
    void cancel();
}
