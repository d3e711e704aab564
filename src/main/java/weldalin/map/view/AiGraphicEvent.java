/*
 * Event carrying an arbitrary payload object alongside its source, delivered to AiGraphicListener
 * callbacks.
 */
package weldalin.map.view;

import java.util.EventObject;

public class AiGraphicEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private Object object;
    public AiGraphicEvent(Object source, Object object) {
        super(source);
        this.object = object;
    }
    public Object getObject() {
        return object;
    }
}
