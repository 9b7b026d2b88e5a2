/*
 * Runs the curator's start-up task from the Modules/Start lookup folder while no valid licence is
 * found, and answers the modal dialogs it shows from a Swing timer. Each test passes
 * assertStartExits an ordered list of {dialog title, button text} steps, which DialogAnswerer
 * clicks in turn while start.run() is blocked by the dialogs. The lifecycle manager registered
 * here turns the exit request into an ExitRequested exception, which is the one expected way out
 * of start.run(). Afterwards the test checks that every step was answered and that exactly one
 * SEVERE message was logged.
 */
package com.beldetia.markushsuite.curator;

import beldetia.license.LicenseManagerGUI;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Timer;

import org.junit.Test;
import org.openide.LifecycleManager;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ServiceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Start-up of the curator as the platform runs it: the licence stand-in refuses, so the start
 * shows the "License error" dialog, logs and asks the application to exit.
 */
public class CuratorStartTest {

    @Test
    public void cancelOnLicenceErrorExits() {
        assertStartExits(new String[]{"License error", "Cancel"});
    }

    @Test
    public void addLicenceOpensManagerThenChecksAgainAndExits() {
        // The steps are answered in order, so the manager dialog titled LicenseManagerGUI.TITLE is
        // only looked for after "Add license" has been pressed; closing it must still end in an
        // exit.
        assertStartExits(new String[]{"License error", "Add license"}, new String[]{LicenseManagerGUI.TITLE, "Close"});
    }

    private static void assertStartExits(String[]... answers) {
        // Only SEVERE messages are kept, so the final assertion compares exactly the error lines
        // logged during start-up.
        List<String> severe = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE) {
                    severe.add(r.getMessage());
                }
            }

            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is attached to the installer's logger by name and removed in finally, so
        // later tests in the same JVM do not add to this list.
        Logger logger = Logger.getLogger("com.beldetia.markushsuite.AbstractModuleInstaller");
        logger.addHandler(handler);
        // The constructor starts the timer before start.run(), because run blocks this thread
        // while a modal dialog shows; the ticks run on the event dispatch thread and can press
        // buttons meanwhile.
        DialogAnswerer answerer = new DialogAnswerer(answers);
        try {
            // get() throws NoSuchElementException when no CuratorModuleInstaller is registered
            // under Modules/Start, which fails the test.
            Runnable start = Lookups.forPath("Modules/Start").lookupAll(Runnable.class).stream()
                    .filter(r -> r instanceof CuratorModuleInstaller).findFirst().get();
            start.run();
            // Reaching this line means exit() was never called.
            fail("the start went on past the refused licence");
        } catch (ExitRequested expected) {
        } finally {
            // Stopped in finally so that a failing test leaves no timer clicking the dialogs of
            // later tests.
            answerer.stop();
            logger.removeHandler(handler);
        }
        // A step left in the queue means its dialog never showed or never had the button.
        assertTrue(answerer.isDone());
        assertEquals(Arrays.asList("No valid license found."), severe);
    }

    /**
     * Answers modal dialogs from a Swing timer: each step is {title, button text}.
     */
    static final class DialogAnswerer {

        private final Deque<String[]> steps;
        /**
         * Fires every 100 ms on the event dispatch thread and runs tick.
         */
        private final Timer timer = new Timer(100, this::tick);

        DialogAnswerer(String[]... steps) {
            this.steps = new ArrayDeque<>(Arrays.asList(steps));
            timer.start();
        }

        /**
         * Looks only at the head step, so steps are answered strictly in order, and it clicks at
         * most one button per tick. When no showing dialog has that title, or the button is not
         * there yet, the tick does nothing and a later tick tries again. Once the queue is empty,
         * peek gives null and nothing is clicked.
         */
        private void tick(ActionEvent e) {
            String[] step = steps.peek();
            for (Window w : Window.getWindows()) {
                if (step != null && w instanceof Dialog && w.isShowing() && step[0].equals(((Dialog) w).getTitle())) {
                    AbstractButton button = findButton(w, step[1]);
                    if (button != null) {
                        // The step is popped before the click. If the click opens another modal
                        // dialog, doClick does not return until that dialog closes, and the ticks
                        // fired in the meantime must already see the next step.
                        steps.pop();
                        button.doClick();
                        return;
                    }
                }
            }
        }

        boolean isDone() {
            return steps.isEmpty();
        }

        void stop() {
            timer.stop();
        }

        /**
         * Depth-first search of the component tree; the first button whose text equals the given
         * text exactly is returned, or null.
         */
        private static AbstractButton findButton(Container c, String text) {
            for (java.awt.Component child : c.getComponents()) {
                if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                    return (AbstractButton) child;
                }
                AbstractButton found = child instanceof Container ? findButton((Container) child, text) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }

    /** Thrown by the test's exit, as a real exit never returns to the start. */
    static final class ExitRequested extends RuntimeException {
    }

    /**
     * Keeps the test JVM alive: exit only unwinds the caller.
     */
    @ServiceProvider(service = LifecycleManager.class, position = 1)
    public static final class TestLifecycleManager extends LifecycleManager {

        @Override
        public void saveAll() {
        }

        /**
         * Throwing unwinds start.run() back to assertStartExits instead of ending the JVM.
         * Position 1 in the registration orders this manager ahead of others with a higher
         * position in the default lookup.
         */
        @Override
        public void exit() {
            throw new ExitRequested();
        }
    }
}
