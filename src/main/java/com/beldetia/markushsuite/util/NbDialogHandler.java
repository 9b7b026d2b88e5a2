/*
 * Shows message, confirm, option and structure-addition-mode dialogs through the global
 * DialogHandler, passing a method reference to the NetBeans main window as the parent in each
 * case. The class is abstract and has a private constructor, so its methods are called statically.
 */
package com.beldetia.markushsuite.util;

import com.beldetia.markush.gui.util.DialogHandler;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.openide.windows.WindowManager;

/**
 * Wrapper of the default DialogHandler for NetBeans.
 */
public abstract class NbDialogHandler extends DialogHandler {

    private NbDialogHandler() {
    }

    public static void showInfoMessageDialog(Object message, String title) {
        // The method reference is not evaluated here, so the main window is looked up only when
        // the handler asks for the parent.
        getGlobalHandler().showMessageDialog(NbDialogHandler::getMainWindow,
                message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarningMessageDialog(Object message, String title) {
        getGlobalHandler().showMessageDialog(NbDialogHandler::getMainWindow,
                message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showErrorMessageDialog(Object message, String title) {
        getGlobalHandler().showMessageDialog(NbDialogHandler::getMainWindow,
                message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static int showConfirmDialog(Object message, String title,
            int optionType, int messageType) {
        // The global handler's result is returned unchanged; it is the int that identifies the
        // option the user chose.
        return getGlobalHandler().showConfirmDialog(
                NbDialogHandler::getMainWindow,
                message, title, optionType, messageType);
    }

    public static int showOptionDialog(Object message, String title,
            int messageType, Icon icon, Object[] options, Object initialValue) {
        return getGlobalHandler().showOptionDialog(
                NbDialogHandler::getMainWindow,
                message, title, messageType, icon, options, initialValue);
    }

    public static AdditionMode showStructureAdditionModeDialog() {
        // Delegates to the inherited overload that takes a parent supplier.
        return showStructureAdditionModeDialog(NbDialogHandler::getMainWindow);
    }

    private static Component getMainWindow() {
        // This is looked up on every call, so it reflects the current main window.
        return WindowManager.getDefault().getMainWindow();
    }
}
