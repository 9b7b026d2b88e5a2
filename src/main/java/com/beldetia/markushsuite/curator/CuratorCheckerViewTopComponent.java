package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.view.CheckerViewTopComponent;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.windows.TopComponent;

/**
 * Checker view of the curator, opened from the Window menu; it follows the active Markush editor
 * or structure table.
 */
@TopComponent.Description(preferredID = CuratorCheckerViewTopComponent.ID,
        persistenceType = TopComponent.PERSISTENCE_NEVER)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "com.beldetia.markushsuite.curator.CuratorCheckerViewTopComponent")
@ActionReference(path = "Menu/Window", position = 300)
@TopComponent.OpenActionRegistration(displayName = CheckerViewTopComponent.COMPONENT_NAME,
        preferredID = CuratorCheckerViewTopComponent.ID)
public final class CuratorCheckerViewTopComponent extends CheckerViewTopComponent {

    static final String ID = "CuratorCheckerViewTopComponent";
}
