package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.action.AbstractAboutAction;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

/**
 * Help menu item showing the About dialog of the curator.
 */
@ActionID(category = "Help", id = "com.beldetia.markushsuite.curator.AboutAction")
@ActionRegistration(displayName = "About Structure Curator")
@ActionReference(path = "Menu/Help", position = 1500)
public final class AboutAction extends AbstractAboutAction {
}
