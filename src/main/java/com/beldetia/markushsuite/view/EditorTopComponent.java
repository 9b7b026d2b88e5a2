package com.beldetia.markushsuite.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.netbeans.swing.tabcontrol.TabDisplayer;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Base top component class for editors.
 */
public abstract class EditorTopComponent extends AbstractTopComponent {

    private static final String TAB_COLOR_PROPERTY = "tab-color";

    private Color color = null;

    public EditorTopComponent(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * Enforces repainting the tabs of the parent container when this top
     * component gets activated.
     */
    @Override
    protected void componentActivated() {
        enforcePaintTabIfNeeded();
    }

    /**
     * Enforces repainting the tabs of the parent container when the color of
     * this top component has changed.
     */
    protected void enforcePaintTabIfNeeded() {
        // The client property holds the color last pushed to the tabs; null means none.
        final Color stored = (Color) getClientProperty(TAB_COLOR_PROPERTY);
        if (stored != color
                || (stored != null && color != null && !stored.equals(color))) {
            // Walks every ancestor and repaints each TabDisplayer among its children. The property
            // is stored before repaint so the displayer reads the new color.
            for (Container container = getParent(); container != null;
                    container = container.getParent()) {
                for (final Component comp : container.getComponents()) {
                    if (comp instanceof TabDisplayer) {
                        putClientProperty(TAB_COLOR_PROPERTY, color);
                        comp.repaint();
                    }
                }
            }
        }
    }

    /**
     * Closes (the first) one of the related editors. If not called on the EDT,
     * the closing is scheduled on it.
     *
     * @param dataObject the related data object
     * @param clazz one of the {@link EditorTopComponent}s
     */
    public static void closeRelatedEditors(DataObject dataObject, Class<? extends EditorTopComponent> clazz) {
        // The registry is read only on the EDT. From other threads the call is rescheduled and
        // returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            Collection<TopComponent> openedTopComponents = TopComponent.getRegistry().getOpened();
            for (TopComponent tc : openedTopComponents) {
                // The class must match exactly, so subclasses of clazz are not closed.
                if (tc instanceof EditorTopComponent && tc.getClass().equals(clazz)) {
                    EditorTopComponent comp = (EditorTopComponent) tc;
                    // The data object is compared by identity, and only the first match is closed.
                    if (comp.getDataObject() == dataObject) {
                        tc.close();
                        break;
                    }
                }
            }
        } else {
            SwingUtilities.invokeLater(() -> {
                closeRelatedEditors(dataObject, clazz);
            });
        }
    }

    /**
     * Activates (the first) one of the related editors. If no related editor is
     * open, then returns false. If not called on the EDT, the activation runs on
     * it and this method waits for the result.
     *
     * @param dataObject the related data object
     * @param clazz one of the {@link EditorTopComponent}s
     * @return the result of the activation
     */
    public static boolean activateRelatedEditor(DataObject dataObject, Class<? extends EditorTopComponent> clazz) {
        if (SwingUtilities.isEventDispatchThread()) {
            Collection<TopComponent> openedTopComponents = TopComponent.getRegistry().getOpened();
            for (TopComponent tc : openedTopComponents) {
                if (tc instanceof EditorTopComponent && tc.getClass().equals(clazz)) {
                    EditorTopComponent comp = (EditorTopComponent) tc;
                    if (comp.getDataObject() == dataObject) {
                        comp.requestActive();
                        return true;
                    }
                }
            }
            return false;
        } else {
            // Off the EDT, the calling thread blocks until the EDT runs the task, so it must not
            // hold anything the EDT waits on. An interruption or failure yields false, and an
            // interruption stays set on the calling thread.
            FutureTask<Boolean> task = new FutureTask<>(() -> activateRelatedEditor(dataObject, clazz));
            SwingUtilities.invokeLater(task);
            try {
                return task.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException ex) {
            }
            return false;
        }
    }

    /**
     * Sets the color attribute of this top component, which is used for
     * coloring its tab.
     *
     * @param color the color of this top component
     */
    public void setColor(Color color) {
        // Does not repaint by itself; the tab takes the color on the next enforcePaintTabIfNeeded,
        // such as on activation.
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
