package be.ac.garvevex.cocompose.eclipse.dnd;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.Transfer;

/**
 * Textual TransferDropTargetListener. Passes the transferred data on
 * in a NativeDropRequest.
 */
public class TextTransferDropTargetListener extends AbstractTransferDropTargetListener {

    /**
     * Creates the Listener with the given viewer as target.
     * @param viewer the EditPartViewer that is the target of this listener
     * @param xfer the only Transfer we care about
     */
    public TextTransferDropTargetListener(EditPartViewer viewer, Transfer xfer) {
        super(viewer, xfer);
    }

    /**
     * Set the transferable to the request. 
     */
    protected void updateTargetRequest() {
        // Each drag update copies the event's current transfer data into the request, so the
        // request always carries the data of the latest event.
        getNativeDropRequest().setData(getCurrentEvent().data);
    }

    /**
     * @see AbstractTransferDropTargetListener#createTargetRequest()
     */
    protected Request createTargetRequest() {
        // The request must be a NativeDropRequest, since getNativeDropRequest casts the target
        // request to that type.
        return new NativeDropRequest();
    }
    
    /**
     * Returns the target request as a NativeDropRequest.
     * @return the target request as a NativeDropRequest
     */
    protected NativeDropRequest getNativeDropRequest() {
        // The cast holds because createTargetRequest always builds a NativeDropRequest.
        return (NativeDropRequest)getTargetRequest();
    }

}
