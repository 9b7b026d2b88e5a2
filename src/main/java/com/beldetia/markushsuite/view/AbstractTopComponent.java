/*
 * Base top component whose lookup is backed by an InstanceContent. The InstanceContent holds the
 * data object, its primary file, its node delegate and its Savable, so anything watching the
 * lookup sees the current document. setDataObject swaps the whole set, and addContent and
 * removeContent manage single entries.
 */
package com.beldetia.markushsuite.view;

import org.netbeans.api.actions.Savable;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

public abstract class AbstractTopComponent extends TopComponent {

    private final InstanceContent content;

    public AbstractTopComponent(DataObject dataObject) {
        content = new InstanceContent();
        // The lookup must be associated before setDataObject runs, because removeContent finds
        // entries through getLookup.
        associateLookup(new AbstractLookup(content));
        setDataObject(dataObject);
    }

    protected final void setDataObject(DataObject dataObject) {
        // Old entries of these four types are removed first, so switching data objects leaves no
        // stale entries; passing null only clears them.
        removeContent(DataObject.class, FileObject.class, Node.class, Savable.class);
        if (dataObject != null) {
            addContent(dataObject);
            addContent(dataObject.getPrimaryFile());
            addContent(dataObject.getNodeDelegate());
            // The data object may have no Savable; addContent skips the null.
            addContent(dataObject.getLookup().lookup(Savable.class));
        }
    }

    protected final void addContent(Object object) {
        if (object != null) {
            content.add(object);
        }
    }

    protected final void removeContent(Class<?>... classes) {
        for (Class<?> clazz : classes) {
            // lookup returns one instance per class, so each listed class removes at most one
            // object per call.
            Object obj = getLookup().lookup(clazz);
            if (obj != null) {
                content.remove(obj);
            }
        }
    }

    public DataObject getDataObject() {
        // Returns null while no data object is set.
        return getLookup().lookup(DataObject.class);
    }
}
