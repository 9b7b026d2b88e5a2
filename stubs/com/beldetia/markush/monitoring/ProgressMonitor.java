/*
 * Stand-in for the progress monitor of the maker's Markush library (com.beldetia.markush.monitoring),
 * which can't be had.
 */
package com.beldetia.markush.monitoring;

/**
 * Receives the progress of a task made of phases of steps.
 */
public interface ProgressMonitor {

    /** A monitor that ignores everything. */
    ProgressMonitor NONE = new ProgressMonitor() {
        @Override
        public void startPhase(String name, int steps) {
        }

        @Override
        public void nextStep() {
        }
    };

    /**
     * @param steps the number of steps of the phase, 0 when unknown
     */
    void startPhase(String name, int steps);

    void nextStep();
}
