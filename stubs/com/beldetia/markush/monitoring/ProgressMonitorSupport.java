/*
 * Stand-in for the monitored task base of the maker's Markush library
 * (com.beldetia.markush.monitoring), which can't be had.
 */
package com.beldetia.markush.monitoring;

/**
 * A task that reports its progress to a monitor; running it runs {@link #process()}.
 */
public abstract class ProgressMonitorSupport implements Runnable {

    /** Never null: a monitor that ignores everything until one is set. */
    protected ProgressMonitor progressMonitor = ProgressMonitor.NONE;

    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    public abstract void process();

    @Override
    public void run() {
        process();
    }
}
