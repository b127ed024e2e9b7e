package be.ac.garvevex.cocompose.eclipse.dnd;

import org.eclipse.gef.Request;

/**
 * Request that carries the data of a native (text) drop.
 */
public class NativeDropRequest extends Request {

    public static final String REQ_NATIVE_DROP = "native drop request";

    private Object data;

    public NativeDropRequest() {
        super(REQ_NATIVE_DROP);
    }

    public void setData(Object data) {
        this.data = data;
    }
}
