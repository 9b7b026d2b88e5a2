/*
 * Registered as the ProductInformationService, so code that looks that service up in the default
 * lookup gets the curator product, its help page address and its About image.
 */
package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.Product;
import com.beldetia.markushsuite.service.ProductInformationService;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.lookup.ServiceProvider;

/**
 * Identity of the curator product: its help page and About image.
 */
@ServiceProvider(service = ProductInformationService.class)
public final class CuratorProductInformationService implements ProductInformationService {

    @Override
    public Product getProduct() {
        return Product.CHEMCURATOR;
    }

    @Override
    public String getHelpUrl() {
        return "https://vendor.example/curator/help/";
    }

    @Override
    public ImageIcon getAboutImage() {
        // The image is loaded from the module class path by resource path; false skips the search
        // for localized variants.
        return ImageUtilities.loadImageIcon("com/beldetia/markushsuite/curator/about.png", false);
    }
}
