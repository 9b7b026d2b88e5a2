/*
 * Exposes the product, a help URL and an about image to callers.
 */
package com.beldetia.markushsuite.service;

import com.beldetia.markushsuite.Product;

import javax.swing.ImageIcon;

public interface ProductInformationService {
    Product getProduct();

    String getHelpUrl();

    ImageIcon getAboutImage();
}
