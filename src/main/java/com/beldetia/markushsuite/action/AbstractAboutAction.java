/*
 * Opens the About dialog: it looks up the product information service, titles a modal dialog with
 * the product name from the resource bundle, shows the product information panel at a fixed size,
 * and disposes the dialog once it closes.
 */
package com.beldetia.markushsuite.action;

import com.beldetia.markushsuite.service.ProductInformationService;
import com.beldetia.markushsuite.view.ProductInformationPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public abstract class AbstractAboutAction implements ActionListener {
    
    private static final Logger logger = Logger.getLogger(AbstractAboutAction.class.getName());
    
    @Override
    public void actionPerformed(ActionEvent e) {
    	logger.log(Level.FINE, "{0} has been called.", AbstractAboutAction.class);
        ProductInformationService service = Lookup.getDefault().lookup(ProductInformationService.class);
        String title = NbBundle.getMessage(ProductInformationPanel.class, "LBL_AboutTitle", service.getProduct().getName());
        // Passing an empty options array gives the dialog no option buttons.
        DialogDescriptor descriptor = new DialogDescriptor(new ProductInformationPanel(service), title, true, new Object[0], null, DialogDescriptor.DEFAULT_ALIGN, null, null);
        Dialog dlg = null;
        try {
            dlg = DialogDisplayer.getDefault().createDialog(descriptor);
            dlg.setResizable(false);
            // Equal minimum, maximum and preferred sizes, with resizing off, pin the dialog at 576
            // by 492.
            dlg.setMinimumSize(new Dimension(576, 492));
            dlg.setMaximumSize(new Dimension(576, 492));
            dlg.setPreferredSize(new Dimension(576, 492));
            // A modal dialog blocks here until closed; the finally block disposes it even when
            // sizing or showing throws.
            dlg.setVisible(true);
        } finally {
            if (dlg != null) {
                dlg.dispose();
            }
        }
    }

}
