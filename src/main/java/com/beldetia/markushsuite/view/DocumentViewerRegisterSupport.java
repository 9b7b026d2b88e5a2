package com.beldetia.markushsuite.view;

import com.beldetia.markushsuite.document.view.DocumentViewer;

/**
 * Allows to register and unregister additional {@link DocumentViewer}
 * instances.
 */
public interface DocumentViewerRegisterSupport {

    /**
     * Adds the specified {@link DocumentViewer} to the context of this
     * {@link DocumentViewerRegisterSupport} instance.
     *
     * @param viewer the {@link DocumentViewer} instance to add
     */
    void registerViewer(DocumentViewer viewer);

    /**
     * Removes the specified {@link DocumentViewer} from the context of this
     * {@link DocumentViewerRegisterSupport} instance.
     *
     * @param viewer the {@link DocumentViewer} instance to remove
     */
    void unregisterViewer(DocumentViewer viewer);

    /**
     * Returns the key identifier of the specified context.
     *
     * @return the key of the context
     */
    String getContextKey();
}
