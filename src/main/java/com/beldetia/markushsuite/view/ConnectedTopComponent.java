/*
 * Keeps every open connected view attached to the most recently connected editor model.
 * connectAllToMarkush and connectAllToStructureTable record the source component and its model in
 * static fields, then push the connection to each open view. Each view borrows the source's
 * undo/redo and data object and then calls a subclass hook. A view opened later picks up the
 * stored pair in componentOpened, and resetAll clears both the fields and the views.
 */
package com.beldetia.markushsuite.view;

import com.beldetia.markush.editor.model.MarkushEditorModel;
import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.util.Set;
import java.util.function.Consumer;

import org.openide.awt.UndoRedo;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Base top component which is aware of the currently opened markush structure
 * editor and is always automatically updated.
 */
public abstract class ConnectedTopComponent extends AbstractTopComponent {

    /**
     * The first pair tracks the latest connection of either kind. The Markush pair changes only on
     * Markush connections, so Markush-only views keep it after a table connects.
     */
    protected static AbstractTopComponent lastTopComponent = null;
    protected static Object lastModel = null;
    protected static AbstractTopComponent lastMarkushTopComponent = null;
    protected static MarkushEditorModel lastMarkushModel = null;

    /**
     * Stays NONE while unconnected; otherwise it is borrowed, so undo acts on the connected
     * editor.
     */
    private UndoRedo undoRedo = UndoRedo.NONE;

    public ConnectedTopComponent() {
        super(null);
    }

    private void reset() {
        undoRedo = UndoRedo.NONE;
        setDataObject(null);
        onReset();
    }

    private void update() {
        // Re-sets the current data object, which removes and re-adds its entries so that a changed
        // Savable is picked up.
        setDataObject(getDataObject());
        onUpdate();
    }

    private void connectToMarkush(AbstractTopComponent topComponent, MarkushEditorModel model) {
        undoRedo = topComponent.getUndoRedo();
        setDataObject(topComponent.getDataObject());
        onMarkushConnected(model);
    }

    private void connectToStructureTable(AbstractTopComponent topComponent, StructureTableModel model) {
        // Markush-only views ignore tables and keep their current connection.
        if (isMarkushOnly()) {
            return;
        }
        undoRedo = topComponent.getUndoRedo();
        setDataObject(topComponent.getDataObject());
        onStructureTableConnected(model);
    }

    protected boolean isMarkushOnly() {
        return true;
    }
    
    protected abstract void onReset();

    protected abstract void onUpdate();

    protected abstract void onMarkushConnected(MarkushEditorModel model);

    /**
     * Views whose isMarkushOnly returns false must override this, because connectToStructureTable
     * reaches it for them.
     */
    protected void onStructureTableConnected(StructureTableModel tableModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public UndoRedo getUndoRedo() {
        return undoRedo;
    }

    @Override
    protected void componentClosed() {
        super.componentClosed();
        // A closed view drops its data object and undo/redo.
        reset();
    }

    @Override
    protected void componentOpened() {
        super.componentOpened();
        // Example: a Markush model connects and then a table connects. A Markush-only view opened
        // afterwards connects to the Markush model, while other views connect to the table.
        Object model = isMarkushOnly() ? lastMarkushModel : lastModel;
        AbstractTopComponent topComponent = isMarkushOnly() ? lastMarkushTopComponent : lastTopComponent;
        if (model != null) {
            if (model instanceof MarkushEditorModel) {
                connectToMarkush(topComponent, (MarkushEditorModel) model);
            } else if (model instanceof StructureTableModel) {
                connectToStructureTable(topComponent, (StructureTableModel) model);
            }
        } else {
            reset();
        }
    }

    public static void resetAll() {
        lastTopComponent = null;
        lastModel = null;
        lastMarkushTopComponent = null;
        lastMarkushModel = null;
        forEachConnectedTopComponent(ConnectedTopComponent::reset);
    }

    public static void updateAll() {
        forEachConnectedTopComponent(ConnectedTopComponent::update);
    }

    public static void connectAllToMarkush(AbstractTopComponent topComponent, MarkushEditorModel model) {
        // An identity check against the latest model of either kind makes reconnecting the same
        // model a no-op.
        if (model == lastModel) {
            return;
        }
        lastTopComponent = topComponent;
        lastModel = model;
        lastMarkushTopComponent = topComponent;
        lastMarkushModel = model;
        forEachConnectedTopComponent((tc) -> tc.connectToMarkush(topComponent, model));
    }

    public static void connectAllToStructureTable(AbstractTopComponent topComponent, StructureTableModel model) {
        if (model == lastModel) {
            return;
        }
        lastTopComponent = topComponent;
        lastModel = model;
        forEachConnectedTopComponent((tc) -> tc.connectToStructureTable(topComponent, model));
    }

    private static void forEachConnectedTopComponent(Consumer<ConnectedTopComponent> action) {
        // Only opened components are visited; closed ones catch up in componentOpened.
        Set<TopComponent> openedTopComponents = WindowManager.getDefault().getRegistry().getOpened();
        openedTopComponents.stream().filter((tc) -> tc instanceof ConnectedTopComponent)
                .forEach((tc) -> action.accept((ConnectedTopComponent) tc));
    }
}
