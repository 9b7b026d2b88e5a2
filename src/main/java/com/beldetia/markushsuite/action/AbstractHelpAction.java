/*
 * Opens the product help page by reading its URL string from the product information service found
 * through the default Lookup and handing it to the URL displayer for an external browser.
 */
package com.beldetia.markushsuite.action;

import com.beldetia.markushsuite.service.ProductInformationService;
import com.beldetia.markushsuite.service.UrlDisplayerService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;

public class AbstractHelpAction implements ActionListener {
    
    private static final Logger logger = Logger.getLogger(AbstractHelpAction.class.getName());
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            ProductInformationService service = Lookup.getDefault().lookup(ProductInformationService.class);
            // A malformed help URL is only logged as SEVERE; the user gets no message.
            new UrlDisplayerService().showURLExternal(new URL(service.getHelpUrl()));
        } catch (MalformedURLException ex) {
        	logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
