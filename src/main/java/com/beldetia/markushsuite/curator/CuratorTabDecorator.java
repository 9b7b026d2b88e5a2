package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.Color;

import org.netbeans.core.multitabs.TabDecorator;
import org.netbeans.swing.tabcontrol.TabData;
import org.openide.util.lookup.ServiceProvider;

/**
 * Draws the document tab of each editor (Markush editor and its enumeration window) in the colour the
 * tab colour registry gave the editor; other tabs keep their colours.
 */
@ServiceProvider(service = TabDecorator.class)
public final class CuratorTabDecorator extends TabDecorator {

    @Override
    public Color getBackground(TabData tab, boolean selected) {
        return tab.getComponent() instanceof EditorTopComponent editor ? editor.getColor() : null;
    }
}
