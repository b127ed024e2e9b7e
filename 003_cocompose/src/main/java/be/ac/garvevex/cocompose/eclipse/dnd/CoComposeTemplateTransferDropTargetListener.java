/*
 * Turns palette templates dropped on a viewer into CoCompose elements. GEF's template drop
 * listener asks getFactory for a creation factory for each dropped template, and each factory is
 * built on CoCompose's shared model factory.
 */
package be.ac.garvevex.cocompose.eclipse.dnd;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeElementFactory;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.requests.CreationFactory;

/**
 * Drop listener for palette templates: the dropped template is turned into a CoCompose element.
 */
public class CoComposeTemplateTransferDropTargetListener extends TemplateTransferDropTargetListener {

    public CoComposeTemplateTransferDropTargetListener(EditPartViewer viewer) {
        super(viewer);
    }

    protected CreationFactory getFactory(Object template) {
        return new CoComposeElementFactory(CoCompose.getDefault().getFactory(), template);
    }
}
