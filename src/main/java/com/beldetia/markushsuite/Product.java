package com.beldetia.markushsuite;

/**
 * The products built on this module; the running one is told by the product information service.
 */
public enum Product {

    MARKUSH_EDITOR("Markush Editor"),
    CHEMCURATOR("Structure Curator");

    private final String name;

    Product(String name) {
        this.name = name;
    }

    /**
     * Returns the display name of the product.
     */
    public String getName() {
        return name;
    }
}
