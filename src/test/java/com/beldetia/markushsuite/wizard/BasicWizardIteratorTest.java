/*
 * Checks that BasicWizardIterator holds the WizardDescriptor only while the wizard is shown. It is
 * null before, the same descriptor while the dialog is up, and null again after a cancel. A
 * one-shot timer samples the descriptor and cancels while the shown dialog holds up invokeAndWait.
 */
package com.beldetia.markushsuite.wizard;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * A wizard hands its descriptor to the iterator when it starts and takes it back when it closes.
 */
public class BasicWizardIteratorTest {

    @Test
    public void holdsTheDescriptorWhileTheWizardRuns() throws Exception {
        // A single always-valid panel with no settings, so that the iterator has a panel to show.
        WizardDescriptor.Panel<WizardDescriptor> panel = new WizardDescriptor.Panel<WizardDescriptor>() {
            @Override public java.awt.Component getComponent() { return new javax.swing.JPanel(); }
            @Override public HelpCtx getHelp() { return HelpCtx.DEFAULT_HELP; }
            @Override public void readSettings(WizardDescriptor settings) { }
            @Override public void storeSettings(WizardDescriptor settings) { }
            @Override public boolean isValid() { return true; }
            @Override public void addChangeListener(javax.swing.event.ChangeListener l) { }
            @Override public void removeChangeListener(javax.swing.event.ChangeListener l) { }
        };
        // instantiate is never reached because the wizard is cancelled; it only has to satisfy the
        // abstract class.
        BasicWizardIterator iterator = new BasicWizardIterator(Collections.singletonList(panel)) {
            @Override
            public Set<?> instantiate() {
                return Collections.emptySet();
            }
        };
        // No descriptor exists before a WizardDescriptor is built on the iterator.
        assertNull(iterator.getWizardDesicriptor());

        WizardDescriptor wizard = new WizardDescriptor(iterator);
        AtomicReference<WizardDescriptor> whileShown = new AtomicReference<>();
        // The 300 ms delay gives the dialog time to show; the timer reads the descriptor before
        // cancelling, so the sample is taken while the wizard still runs.
        Timer cancel = new Timer(300, e -> {
            whileShown.set(iterator.getWizardDesicriptor());
            wizard.doCancelClick();
        });
        cancel.setRepeats(false);
        cancel.start();
        // Returns only after the timer's cancel has closed the dialog.
        SwingUtilities.invokeAndWait(() -> DialogDisplayer.getDefault().createDialog(wizard).setVisible(true));

        // assertSame requires the very descriptor, not an equal one.
        assertSame(wizard, whileShown.get());
        assertNull(iterator.getWizardDesicriptor());
    }
}
