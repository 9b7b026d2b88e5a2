/*
 * Stand-in for the tool bar base of the maker's Markush library, which can't be had: a fixed tool bar
 * whose buttons take their icons from Icons.
 */
package com.beldetia.markush.view;

import com.beldetia.icons.Icons;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class AbstractToolBar extends JToolBar {

    /**
     * @param rollover whether the buttons show their borders only under the mouse
     */
    public AbstractToolBar(boolean rollover) {
        setFloatable(false);
        setRollover(rollover);
    }

    /** A button with the icon at iconPath (relative to the icon root) and a tool tip. */
    protected JButton createButton(String iconPath, String tooltip) {
        return configure(new JButton(Icons.getIcon(iconPath)), tooltip);
    }

    protected JToggleButton createToggleButton(String iconPath, String tooltip) {
        return configure(new JToggleButton(Icons.getIcon(iconPath)), tooltip);
    }

    protected JToolBar.Separator createSeparator() {
        return new JToolBar.Separator();
    }

    private static <B extends AbstractButton> B configure(B button, String tooltip) {
        button.setToolTipText(tooltip);
        button.setFocusable(false);
        return button;
    }
}
