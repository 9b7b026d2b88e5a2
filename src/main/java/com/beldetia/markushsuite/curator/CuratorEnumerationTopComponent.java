package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.view.EnumerationTopComponent;
import com.beldetia.markushsuite.view.MarkushTopComponent;

/**
 * Enumeration window of a curator Markush editor; it lives as long as the session.
 */
final class CuratorEnumerationTopComponent extends EnumerationTopComponent {

    CuratorEnumerationTopComponent(MarkushTopComponent markushComponent) {
        super(markushComponent);
    }

    @Override
    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }
}
