package weldalin.common.view;

import java.util.EventListener;

/** The listener of task panel show and hide events. */
public interface TaskPanelListener extends EventListener {

    /** Invoked when the panel is shown. */
    void panelShow(TaskPanelEvent event);

    /** Invoked when the panel is hidden. */
    void panelHide(TaskPanelEvent event);
}
