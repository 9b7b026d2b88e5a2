/*
 * Stand-in for the simple searcher of the maker's search toolkit (com.beldetia.search), which can't be had.
 * The substructure search is handed on to CDK (DfPattern).
 */
package com.beldetia.search;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.DfPattern;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;

/**
 * Substructure search of one query in targets. Query atoms match by element and aromaticity, bonds by
 * order or aromaticity; pseudo atoms of the query (R-atoms, any-atoms) match any atom.
 */
public class SimpleSearcher {

    private final boolean aromatize;
    private DfPattern pattern;
    private Molecule target;

    SimpleSearcher(boolean aromatize) {
        this.aromatize = aromatize;
    }

    public void setQuery(Molecule query) {
        Molecule q = query;
        if (aromatize) {
            q = query.clone();
            q.aromatize();
        }
        QueryAtomContainer qc = QueryAtomContainer.create(q.getContainer(),
                Expr.Type.ALIPHATIC_ELEMENT, Expr.Type.AROMATIC_ELEMENT,
                Expr.Type.SINGLE_OR_AROMATIC, Expr.Type.ALIPHATIC_ORDER);
        for (int i = 0; i < qc.getAtomCount(); i++) {
            if (q.getContainer().getAtom(i) instanceof IPseudoAtom) {
                ((QueryAtom) AtomRef.deref(qc.getAtom(i))).setExpression(new Expr(Expr.Type.TRUE));
            }
        }
        pattern = DfPattern.findSubstructure(qc);
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

    /**
     * @return true when the query is a substructure of the target
     */
    public boolean isMatching() throws SearchException {
        try {
            Molecule t = target;
            if (aromatize) {
                t = target.clone();
                t.aromatize();
            }
            return pattern.matches(t.getContainer());
        } catch (RuntimeException e) {
            throw new SearchException("Substructure search failed: " + e.getMessage(), e);
        }
    }
}
