package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.view.EnumerationTopComponent;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import org.openide.util.lookup.ServiceProvider;

/**
 * Markush editor of the curator; opened for a Markush file through its {@link Factory}, and not
 * kept between sessions.
 */
public final class CuratorMarkushTopComponent extends MarkushTopComponent {

    public CuratorMarkushTopComponent(MarkushDataObject dataObject) {
        super(dataObject);
    }

    @Override
    protected EnumerationTopComponent createEnumerationTopComponent() {
        return new CuratorEnumerationTopComponent(this);
    }

    @Override
    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }

    /**
     * Lets {@link MarkushDataObject} open this editor without knowing the product.
     */
    @ServiceProvider(service = MarkushDataObject.EditorFactory.class)
    public static final class Factory implements MarkushDataObject.EditorFactory {

        @Override
        public Class<? extends MarkushTopComponent> getEditorClass() {
            return CuratorMarkushTopComponent.class;
        }

        @Override
        public MarkushTopComponent createEditor(MarkushDataObject dataObject) {
            return new CuratorMarkushTopComponent(dataObject);
        }
    }
}
