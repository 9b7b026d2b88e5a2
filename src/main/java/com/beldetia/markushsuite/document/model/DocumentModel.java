package com.beldetia.markushsuite.document.model;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.MoleculeAdapter;
import beldetia.calculations.clean.fixers.length.BondLengthChecker;
import beldetia.calculations.clean.fixers.length.BondLengthFixer;
import beldetia.calculations.clean.fixers.ring.RingChecker;
import beldetia.calculations.clean.fixers.ring.RingFixer;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.monitoring.ProgressMonitor;
import com.beldetia.markush.monitoring.ProgressMonitorSupport;
import com.beldetia.markushsuite.document.js.DocumentSelectionEvent;
import com.beldetia.markushsuite.util.CuratorDictionaryUtils;
import com.beldetia.search.DuplicateChecker;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The document model of a formatted document.
 * The document is processed in background, the javascript models for the document is built up and into
 * Java data structures which can be used by ChemCurator later on. 
 */
public class DocumentModel implements ChangeListener {
    
	private static final Logger logger = Logger.getLogger(DocumentModel.class.getName());
	
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Keys are representative molecules, one per distinct structure. Each maps to the references
     * of all duplicates in registration order, so the first entry is the reference
     * getDistinctReferences reports.
     */
    private final Map<Molecule, List<String>> structureMap = new HashMap<>();
    /**
     * Every reference points to a molecule that is a key of structureMap.
     */
    private final Map<String, Molecule> refMap = new HashMap<>();
    private final Map<String, Map<String, String>> propertyMap = new HashMap<>();
    // String representation (SMILES, name) -> Molecule
    private final Map<String, Molecule> reprMap = new HashMap<>();
    
    // The references that are visible for the user and the molecules are in the JList
    private final Set<String> selectedRefs = new TreeSet<>(new ReferenceComparator());
    private final DocumentSelectionListModel selectionListModel = new DocumentSelectionListModel();
    private String contextKey = "";

    DocumentModel(File file) {
        this(file, null);
    }

    DocumentModel(File file, ProgressMonitor progressMonitor) {
    	DocumentLoader loader = new DocumentLoader(file);
    	if (progressMonitor != null) {
    		loader.setProgressMonitor(progressMonitor);
    	}
        // Shutting down right after submitting the only task lets awaitTermination in
        // waitForLoading serve as a "loading finished" barrier.
        executor.execute(loader);
        executor.shutdown();
    }

    public void addStructure(Molecule mol, String id) {
        waitForLoading();
        mol = getUniqueMoleculeKey(mol);
        registerReference(mol, id);
    }

    private Molecule getUniqueMoleculeKey(String mol, String format) throws MolFormatException {
    	// Caches by input string, so a repeated SMILES or name is imported and compared only once.
    	if (reprMap.containsKey(mol)) {
    		return reprMap.get(mol);
    	}
    	Molecule molecule = MolImporter.importMol(mol, format);
    	Molecule uniqueMol = getUniqueMoleculeKey(molecule);
        reprMap.put(mol, uniqueMol);
        return uniqueMol;
    }

    /**
     * Returns the unique key for the structure map. It is a molecule from the structureMap that
     * looks like the input molecule. If the input molecule has no 2D coordinates, they are calculated.
     * @param mol a molecule to search for in the map
     * @return the molecule which can be used as a unique key in the structureMap.
     */
    private Molecule getUniqueMoleculeKey(Molecule mol) {
        // Linear scan, so the cost grows with the number of distinct structures. The first
        // duplicate found becomes the key.
        for (Molecule m : structureMap.keySet()) {
            if (DuplicateChecker.areDuplicates(mol, m)) {
                return m;
            }
        }
        // Only a new key is cleaned or fixed: molecules without coordinates get 2D ones, and
        // others get their existing geometry repaired.
        if (0 == mol.getDim()) { // Makes the depiction of compounds without 2D coordinates possible
            Cleaner.clean(mol, 2);
        }
        else {
        	fixBondLength(mol);
        }
        structureMap.put(mol, new ArrayList<String>());
        return mol;
    }

    /**
     * Fixes the ring geometry and the bond lengths of the molecule if necessary
     * @param mol the molecule of which bond lengths are checked
     */
    private void fixBondLength(Molecule mol) {
    	MoleculeAdapter structure = new MoleculeAdapter(mol);
        // Rings are checked and fixed before bond lengths, and the same 1.54 value is passed to
        // both checkers.
        RingChecker.Result<MoleculeAdapter> wrongRings = RingChecker.collectWrongRings(structure, 1.54);
        if (!wrongRings.getInvalidBonds().isEmpty()) {
            if (RingFixer.isFixPossible(wrongRings)) {
                setNewCoordinates(mol, RingFixer.calculateCorrectCoordinates(wrongRings));
            }
        }
        BondLengthChecker.Result<MoleculeAdapter> wrongLengths = 
        		BondLengthChecker.collectWrongConnectionLengths(structure, 1.54);
        if (!wrongLengths.getInvalidBonds().isEmpty()) {
            if (BondLengthFixer.isFixPossible(wrongLengths)) {
                setNewCoordinates(mol, BondLengthFixer.calculateCorrectCoordinates(wrongLengths));
            }
        }
    }
    
    private static void setNewCoordinates(MoleculeGraph moleculeGraph, Point2D[] coordinates) {
        // Coordinate i is applied to atom i, so the array must not be longer than the atom count.
        for (int i = 0; i < coordinates.length; ++i) {
            moleculeGraph.getAtom(i).setXY(coordinates[i].getX(), coordinates[i].getY());
        }
    }
    
    private void registerReference(Molecule mol, String ref) {
        // mol must already be a key of structureMap, as getUniqueMoleculeKey ensures; otherwise
        // get returns null.
        structureMap.get(mol).add(ref);
        refMap.put(ref, mol);
    }

    public Molecule getMoleculeWithReferenceProperty(String ref) {
        waitForLoading();
        // The reference and the stored properties are set on the clone, not on the key shared by
        // equivalent references. An unknown ref fails here.
        Molecule mol = refMap.get(ref).clone();
        DocumentReferenceUtils.setReferenceProperty(mol, ref);
        Map<String, String> props = propertyMap.get(ref);
        if (props != null) {
            props.forEach(mol::setProperty);
        }
        return mol;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // SELECT and DESELECT only change the set; the JList is refreshed on STOP or DESELECT_ALL,
        // so a batch of changes produces one update.
        waitForLoading();
        DocumentSelectionEvent docEvent = (DocumentSelectionEvent) e;
        switch (docEvent.getType()) {
            case SELECT:
                selectedRefs.add(docEvent.getRef());
                break;
            case DESELECT:
                selectedRefs.remove(docEvent.getRef());
                break;
            case STOP:
                updateListModel();
                break;
            case DESELECT_ALL:
                selectedRefs.clear();
                updateListModel();
                break;
            default:
                throw new AssertionError("Should not happen.");
        }
    }
    
    public Set<String> getSelectedReferences() {
        // Returns the live set, ordered by ReferenceComparator.
        return selectedRefs;
    }

    /**
     * Shows one row per distinct structure. The reference that sorts first under
     * ReferenceComparator supplies the row's properties.
     */
    private void updateListModel() {
        List<Molecule> structures = new ArrayList<>();
        Set<Molecule> duplicates = new HashSet<>();
        for (String ref: selectedRefs) {
            Molecule mol = refMap.get(ref);
            // A reference whose structure failed to import has no molecule and no row.
            if (mol != null && !duplicates.contains(mol)) {
                duplicates.add(mol);
                structures.add(getMoleculeWithReferenceProperty(ref));
            }
        }
        selectionListModel.clear();
        selectionListModel.addAll(structures);
    }

    public ListModel<Molecule> getListModel() {
        waitForLoading();
        return selectionListModel;
    }

    public Map<String, Molecule> getRefMap() {
        waitForLoading();
        return refMap;
    }

    public Map<Molecule, List<String>> getStructureMap() {
        waitForLoading();
        return structureMap;
    }
     
    public Collection<String> getEquivalentReferences(String ref) {
    	waitForLoading();
        Molecule mol = refMap.get(ref);
        // Read-only view of the live list; an unknown ref has no entry, so this fails.
        return Collections.unmodifiableList(structureMap.get(mol));
    }
    
    public List<String> getDistinctReferences() {
        waitForLoading();
        List<String> references = new ArrayList<>();
        structureMap.forEach((mol, refs) ->
                references.add(refs.get(0))
        );
        Collections.sort(references, new ReferenceComparator());
        return references;
    }
    
    public void removeAnnotations(Collection<String> references) {
        waitForLoading();
        for (String ref: references) {
            if (refMap.containsKey(ref)) {
                Molecule mol = refMap.remove(ref);
                List<String> list = structureMap.get(mol);
                // The key goes when its last reference does, so no structure is ever left with an
                // empty list, which getDistinctReferences relies on.
                if (list.size() == 1) {
                    structureMap.remove(mol);
                }
                else {
                    list.remove(ref);
                }
            }
        }
        // The JList is rebuilt only if a removed reference was selected.
        if (selectedRefs.removeAll(references)) {
        	updateListModel();
        }
    }

    /**
     * Sets a context where ChemCurator performs reactions and other editing operations
     * @param contextKey a non-null unique identifier for a specific context
     */
    public void setContextKey(String contextKey) {
        if (contextKey == null) {
            throw new IllegalArgumentException("Context key cannot be null.");
        }
        this.contextKey = contextKey;
    }

    public String getContextKey() {
        return contextKey;
    }

    /**
     * Wait until document processing is over for safe accessing its model classes and be sure the 
     * document model is ready.
     */
    private void waitForLoading() {
        try {
            // Waits until the loader has ended, however long the document takes, so callers never
            // see a partly built model.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException e) {
            throw new RuntimeException("Document model loading was interrupted.");
        }
    }
    
    /**
     * Loads the document in a background thread
     */
    private class DocumentLoader extends ProgressMonitorSupport {

        private final File file;

        private DocumentLoader(File file) {
            this.file = file;
        }

        @Override
        public void process() {
        	logger.info("Opening document: " + file);
            try {
            	// Zero steps, because the structure count is known only after the builder returns.
            	progressMonitor.startPhase("Opening document", 0);
            	DocumentModelBuilder builder = new DocumentModelBuilder(file);
                List<DocumentModelBuilder.AnnotatedStructure> structures = builder.getAnnotatedStructures();
                
                progressMonitor.startPhase("Collecting chemical structures", structures.size());
                for (DocumentModelBuilder.AnnotatedStructure structure: structures) {
                	try {
                		processStructure(structure);
                	}
                	finally {
                		// Advancing in finally keeps the progress count right even when a
                		// structure fails.
                		progressMonitor.nextStep();
                	}
                }
            }
            catch (IOException e) {
            	// After an IOException the model stays empty, and waiters are still released
            	// because the task ends.
            	logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        
        private void processStructure(DocumentModelBuilder.AnnotatedStructure structure) 
        		throws MolFormatException {
        	try {
        		final Molecule mol;
                // SMILES takes precedence over the name; a structure with neither still gets a
                // reference, under an empty molecule.
                if (structure.hasSmiles()) {
                    mol = getUniqueMoleculeKey(structure.getSmiles(), "cxsmiles");
                }
                else if (structure.hasName()) {
                    String options = "name:rgroups,ocr," + CuratorDictionaryUtils.getNamingOption();
                    mol = getUniqueMoleculeKey(structure.getName(), options);
                }
                else {
                    mol = getUniqueMoleculeKey(new Molecule());
                }
                
                if (structure.hasName()) {
                	addProperty(structure.getUid(), "Original name", structure.getName());
                }
                if (structure.hasSource()) {
                    addProperty(structure.getUid(), "Source", structure.getSource());
                }
                
               // Any failure above skips registration, so that uid is missing from refMap, while
               // properties already added stay in propertyMap.
               registerReference(mol, structure.getUid());
        	}
        	catch (Exception ex) {
        		// Don't want to stop loading document, just log it.
        		logger.log(Level.INFO, ex.getMessage(), ex);
        	}
        }
        
        private void addProperty(String uid, String key, String value) {
        	Map<String, String> map = propertyMap.get(uid);
            if (map == null) {
                map = new HashMap<>();
                propertyMap.put(uid, map);
            }
            map.put(key, value);
        }
    }
    
    /**
     * Updates the structure of a document object and of all its equivalent references.
     */
    public List<String> updateStructureWithReference(String molRef, Molecule newMolecule) {
        waitForLoading();
        final Molecule origMol = refMap.get(molRef);
        final List<String> references = structureMap.get(origMol);
        for (String ref: references) {
            refMap.put(ref, newMolecule);
        }
        // The old key is removed before the new one is added, so passing the molecule already held
        // keeps it, and the same reference list object is carried over.
        structureMap.remove(origMol);
        structureMap.put(newMolecule, references);
        updateListModel();
        return references;
    }
}
