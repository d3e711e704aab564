package weldalin.common.view;

import java.io.Serializable;
import java.util.EventObject;

/** The event of the task panel. */
public class TaskPanelEvent extends EventObject implements Serializable { 
    private static final long serialVersionUID = 1L;

    /**
     * The source is the panel that fired the event.
     */
    public TaskPanelEvent( Object source ) {
        super(source);
    }
}
