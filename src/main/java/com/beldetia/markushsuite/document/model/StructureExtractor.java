/*
 * Picks the compounds of a document model that pass the mass, similarity and substructure filters
 * set in the options, keeping one molecule per distinct reference. process() first builds the
 * optional searchers from prepared queries, then walks the distinct references, looks each up in
 * the reference map and tests it with filter(), reporting one progress step per reference. The
 * searchers are instance state, set up once per process() call and reused for every candidate, so
 * filter() depends on that setup having run first. getMolecules() returns null until process() has
 * run.
 */
package com.beldetia.markushsuite.document.model;

import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.monitoring.ProgressMonitorSupport;
import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.beldetia.search.mcs.MaxCommonSubstructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Describes recognize structures process of a document.
 */
public final class StructureExtractor extends ProgressMonitorSupport {
    
    private static final Logger logger = Logger.getLogger(StructureExtractor.class.getName());
    
    /**
     * Key under which filter() stores the similarity upper bound, as a float, on a molecule that
     * reaches the similarity threshold.
     */
    public static final String SIMILARITY_SCORE_PROPERTY = "Similarity score";
    
    final DocumentModel documentModel;
    final StructureExtractorOptions options;
    
    /**
     * Both searchers stay null unless the matching filter is enabled in the options, and filter()
     * uses each only behind the same enabled check.
     */
    private SimpleSearcher searcher;
    private MaxCommonSubstructure mcsSearcher;
    private List<Molecule> molecules;
    
    public StructureExtractor(DocumentModel documentModel, StructureExtractorOptions options) {
        this.documentModel = documentModel;
        this.options = options;
    }
    
    public void process() {
        progressMonitor.startPhase("Processing document", 0);
        
        initSubstructureFiltering();
        initSimilarityFiltering();
        
        List<String> references = documentModel.getDistinctReferences();
        
        // The step count equals the number of distinct references, which matches the single
        // nextStep() call per reference in collectMolecules().
        progressMonitor.startPhase("Extracting structures", references.size());
        
        collectMolecules(references);
    }
    
    /**
     * Initializes substructure search for filtering.
     */
    private void initSubstructureFiltering() {
        if (options.isSubstructureFilteringEnabled()) {
            // search type 2: substructure search
            MolSearchOptions searchOptions = new MolSearchOptions(2);
            searchOptions.setHomologyNarrowTranslation(HomologyTranslationOption.ALL);
            
            searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, searchOptions);
            Molecule preparedQuery = prepareQuery(options.getSubstructureFilterQuery());
            searcher.setQuery(preparedQuery);
        }
    }
    
    /**
     * Initializes Maximum Common Substructure search for filtering.
     */
    private void initSimilarityFiltering() {
        if (options.isSimilarityFilteringEnabled()) {
            mcsSearcher = MaxCommonSubstructure.newInstance();
            Molecule preparedQuery = prepareQuery(options.getSimilarityFilterQuery());
            mcsSearcher.setQuery(preparedQuery);
        }
    }
    
    /**
     * Aromatizes the query the same way filter() aromatizes each similarity target, so both sides
     * are compared in the same form, then drops R-atoms through removeUnusedRatoms().
     */
    private static Molecule prepareQuery(Molecule origQuery) {
        Molecule query = origQuery.clone();
        query.aromatize();
        removeUnusedRatoms(query);
        return query;
    }
    
    /**
     * If R-group is not specified for an R-atom, the atom is removed.
     */
    private static void removeUnusedRatoms(Molecule query) {
        // For an R-group molecule, only R-atoms whose R-group has no definition (findRgroupIndex
        // returns -1) are removed; any other molecule loses all its R-atoms.
        if (query instanceof RgMolecule) {
            for (MolAtom ratom : MoleculeUtils.collectRatoms(query)) {
                if (((RgMolecule)query).findRgroupIndex(ratom.getRgroup()) == -1) {
                    query.removeAtom(ratom);
                }
            }
        } else {
            for (MolAtom ratom : MoleculeUtils.collectRatoms(query)) {
                query.removeAtom(ratom);
            }
        }
    }
    
    private void collectMolecules(List<String> references) {
        Map<String, Molecule> refMap = documentModel.getRefMap();
        molecules = new ArrayList<>();
        
        for (String ref : references) {
            Molecule mol = refMap.get(ref);
            if (filter(mol)) {
                molecules.add(documentModel.getMoleculeWithReferenceProperty(ref));
            }
            progressMonitor.nextStep();
        }
    }
    
    /**
     * Returns true only when the molecule passes every enabled check, in this order: compound
     * check, mass range, similarity, substructure; the first failure, or any search exception,
     * rejects it.
     */
    private boolean filter(Molecule mol) {
        if (!MoleculeUtils.isCompound(mol)) {
            return false;
        }
        
        double mass = mol.getMass();
        // Both bounds are inclusive: with minimum 100 and maximum 500, masses of 100 and 500 pass,
        // while 99.9 and 500.1 are rejected.
        if (options.getMaximumMass() < mass || mass < options.getMinimumMass()) {
            return false;
        }
        
        if (options.isSimilarityFilteringEnabled()) {
            // The target is aromatized on a clone to match the prepared query, but the score
            // property is set on the molecule from the reference map.
            Molecule clone = mol.clone();
            clone.aromatize();
            mcsSearcher.setTarget(clone);
            try {
                float score = mcsSearcher.calculateSimilarityUpperBound();
                // Example: with a threshold of 0.5, a score of 0.5 keeps the molecule and a score
                // of 0.49 rejects it.
                if (score >= options.getSimilarityThreshold()) {
                    mol.setPropertyObject(SIMILARITY_SCORE_PROPERTY, score);
                } else {
                    return false;
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Unexpected search error occurred during similarity filtering.", e);
                return false;
            }
        }
        
        if (options.isSubstructureFilteringEnabled()) {
            // Unlike the similarity check, the molecule is passed here without cloning or
            // aromatizing.
            searcher.setTarget(mol);
            try {
                return searcher.isMatching();
            } catch (SearchException e) {
                logger.log(Level.INFO, "Unexpected search error occurred during substructure filtering.", e);
                return false;
            }
        }
        
        return true;
    }

    public List<Molecule> getMolecules() {
        return molecules;
    }
}
