/*
 * Stand-in for the dialog handler of the maker's Markush library, which can't be had. Message, confirm
 * and option dialogs through JOptionPane: static forms take the parent component, the handler's
 * methods a supplier of it (looked up only when the dialog opens).
 */
package com.beldetia.markush.gui.util;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class DialogHandler {

    /** How structures are added to a list that already has some. */
    public enum AdditionMode {
        APPEND("Append"), REPLACE("Replace");

        private final String label;

        AdditionMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static final DialogHandler GLOBAL_HANDLER = new DialogHandler();

    protected DialogHandler() {
    }

    public static DialogHandler getGlobalHandler() {
        return GLOBAL_HANDLER;
    }

    public void showMessageDialog(Supplier<Component> parent, Object message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent.get(), message, title, messageType);
    }

    public int showConfirmDialog(Supplier<Component> parent, Object message, String title,
            int optionType, int messageType) {
        return showConfirmDialog(parent.get(), message, title, optionType, messageType);
    }

    public int showOptionDialog(Supplier<Component> parent, Object message, String title, int messageType,
            Icon icon, Object[] options, Object initialValue) {
        return JOptionPane.showOptionDialog(parent.get(), message, title, JOptionPane.DEFAULT_OPTION,
                messageType, icon, options, initialValue);
    }

    public static int showConfirmDialog(Component parent, Object message, String title,
            int optionType, int messageType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }

    public static void showWarningMessageDialog(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /** @return the mode the user chose, null when the dialog was closed */
    public static AdditionMode showStructureAdditionModeDialog(Supplier<Component> parent) {
        AdditionMode[] modes = AdditionMode.values();
        int choice = JOptionPane.showOptionDialog(parent.get(), "How should the structures be added?",
                "Add Structures", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                modes, modes[0]);
        return choice < 0 ? null : modes[choice];
    }
}
