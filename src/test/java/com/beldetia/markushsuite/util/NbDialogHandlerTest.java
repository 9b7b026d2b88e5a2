/*
 * Each call to answer starts a Swing Timer and then calls an NbDialogHandler method inside
 * invokeAndWait. The modal dialog blocks that call while its event loop still runs the timer. The
 * timer finds the showing JDialog, stores it and its JOptionPane in shown and pane, and clicks the
 * named button or sends a window-closing event. The test then reads shown and pane for owner,
 * title and message type, and the returned value for the user's choice.
 */
package com.beldetia.markushsuite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.beldetia.markush.gui.util.DialogHandler.AdditionMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;
import org.openide.windows.WindowManager;

/**
 * The dialogs of NbDialogHandler open over the main window and give back the user's choice; a timer
 * plays the user by pressing a button of the showing dialog (or closing it).
 */
public class NbDialogHandlerTest {

    /**
     * Written by the timer on the event thread and read by the test after invokeAndWait returns;
     * reset to null at the start of each answer.
     */
    private JDialog shown;
    private JOptionPane pane;

    @Test
    public void dialogsAppearOverTheMainWindowAndReturnTheChoice() throws Exception {
        // The error dialog returns nothing, so the callable gives null and only the dialog itself
        // is checked.
        answer("OK", () -> {
            NbDialogHandler.showErrorMessageDialog("Broken", "Problem");
            return null;
        });
        assertSame(WindowManager.getDefault().getMainWindow(), shown.getOwner());
        assertEquals("Problem", shown.getTitle());
        assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());

        assertEquals(JOptionPane.NO_OPTION, (int) answer("No", () -> NbDialogHandler.showConfirmDialog(
                "Save?", "Save", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)));
        assertSame(WindowManager.getDefault().getMainWindow(), shown.getOwner());

        // showOptionDialog returns the index of the pressed option, here 1 for Second.
        assertEquals(1, (int) answer("Second", () -> NbDialogHandler.showOptionDialog("Pick", "Options",
                JOptionPane.PLAIN_MESSAGE, null, new Object[] {"First", "Second"}, "First")));

        // The addition-mode dialog labels its buttons with each AdditionMode's toString and
        // returns the matching constant.
        assertEquals(AdditionMode.REPLACE, answer(AdditionMode.REPLACE.toString(),
                NbDialogHandler::showStructureAdditionModeDialog));
        assertSame(WindowManager.getDefault().getMainWindow(), shown.getOwner());
        // Closing the window without pressing a button must give null.
        assertNull("closing the dialog chooses nothing", answer(null, NbDialogHandler::showStructureAdditionModeDialog));
    }

    /** Opens the dialog on the event thread and presses the button with that text (null: closes it). */
    private <T> T answer(String button, Callable<T> dialog) throws Exception {
        shown = null;
        // The timer fires every 100 ms on the event thread and keeps firing while a modal dialog
        // shows, because a modal dialog pumps events.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                // Only the first showing JDialog is handled; the timer is stopped and the loop
                // broken, so each answer presses at most once.
                if (w instanceof JDialog && w.isShowing()) {
                    shown = (JDialog) w;
                    pane = find(w, JOptionPane.class, null);
                    ((Timer) e.getSource()).stop();
                    if (button == null) {
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    } else {
                        // find gives null when no button has that text, and doClick would then
                        // fail inside the timer.
                        find(w, AbstractButton.class, button).doClick();
                    }
                    break;
                }
            }
        });
        timer.start();
        AtomicReference<T> result = new AtomicReference<>();
        // Returns only after the dialog is closed and the handler method has returned its value.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(dialog.call());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // Stops the timer even when no dialog ever showed, where it would still be running.
        timer.stop();
        return result.get();
    }

    private static <C extends Component> C find(Container root, Class<C> type, String text) {
        for (Component c : root.getComponents()) {
            // The text check casts to AbstractButton, so non-null text suits button types only;
            // with null text the first component of the type wins, searched depth first.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                C found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
