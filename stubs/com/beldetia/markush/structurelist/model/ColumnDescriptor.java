/*
 * Stand-in for the column descriptor of the maker's Markush library
 * (com.beldetia.markush.structurelist.model), which can't be had.
 */
package com.beldetia.markush.structurelist.model;

/**
 * A calculated column of a structure table, named after its calculator.
 */
public class ColumnDescriptor {

    private final ColumnCalculator calculator;

    public ColumnDescriptor(ColumnCalculator calculator) {
        this.calculator = calculator;
    }

    public ColumnCalculator getCalculator() {
        return calculator;
    }

    public String getName() {
        return calculator.getDefaultColumnName();
    }
}
