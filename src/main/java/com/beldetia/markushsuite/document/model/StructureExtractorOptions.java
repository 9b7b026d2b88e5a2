package com.beldetia.markushsuite.document.model;

import beldetia.struc.Molecule;

/**
 * Options to control matching structure recognition.
 */
public class StructureExtractorOptions {
    
    /**
     * The defaults accept any mass from 0 to Double.MAX_VALUE, with a threshold of 0.5. Both
     * queries start null, so both structure filters are off.
     */
    private double minMass = 0d;
    private double maxMass = Double.MAX_VALUE;
    private Molecule substructureQuery = null;
    private Molecule similarityQuery = null;
    private double threshold = 0.5d;

    public StructureExtractorOptions() {}

    /**
     * @param mass must be a non-negative value
     */
    public StructureExtractorOptions setMinimumMass(double mass) {
        // Nothing is checked here. If the minimum is above the maximum, every molecule fails the
        // mass filter.
        this.minMass = mass;
        return this;
    }

    /**
     * @param mass must be a non-negative value
     */
    public StructureExtractorOptions setMaximumMass(double mass) {
        this.maxMass = mass;
        return this;
    }

    /**
     * Sets the query molecule for substructure filtering.
     * @param queryMol query molecule, null or empty disables substructure filtering
     */
    public StructureExtractorOptions setSubstructureFiltering(Molecule queryMol) {
        this.substructureQuery = queryMol;
        return this;
    }

    /**
     * Sets the query molecule for similarity filtering.
     * @param queryMol query molecule, null or empty disables similarity filtering
     */
    public StructureExtractorOptions setSimilarityFiltering(Molecule queryMol) {
        this.similarityQuery = queryMol;
        return this;
    }

    /**
     * @param value must be between 0 and 1
     */
    public StructureExtractorOptions setSimilarityThreshold(double value) {
        // Not range-checked here. StructureExtractor compares the score with this value using >=.
        this.threshold = value;
        return this;
    }

    public double getMinimumMass() {
        return minMass;
    }

    public double getMaximumMass() {
        return maxMass;
    }

    public boolean isSubstructureFilteringEnabled() {
        // A query with no atoms counts as no query, so the filter stays disabled.
        return substructureQuery != null && !substructureQuery.isEmpty();
    }
    
    public Molecule getSubstructureFilterQuery() {
        return substructureQuery;
    }

    public boolean isSimilarityFilteringEnabled() {
        return similarityQuery != null && !similarityQuery.isEmpty();
    }
    
    /**
     * @return query for similarity filtering, null if none was set.
     */
    public Molecule getSimilarityFilterQuery() {
        return similarityQuery;
    }

    public double getSimilarityThreshold() {
        return threshold;
    }
}
