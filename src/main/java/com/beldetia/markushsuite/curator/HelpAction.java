package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.action.AbstractHelpAction;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

/**
 * Help menu item opening the product's help page in the external browser.
 */
@ActionID(category = "Help", id = "com.beldetia.markushsuite.curator.HelpAction")
@ActionRegistration(displayName = "Structure Curator Help")
@ActionReference(path = "Menu/Help", position = 100)
public final class HelpAction extends AbstractHelpAction {
}
