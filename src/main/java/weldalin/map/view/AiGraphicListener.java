/*
 * Callbacks for a graphic being selected, changed or removed, each receiving the event with its
 * payload.
 */
package weldalin.map.view;

import java.util.EventListener;

public interface AiGraphicListener extends EventListener {
    
    void graphicSelected(AiGraphicEvent e);
    
    void graphicChange(AiGraphicEvent e);
    
    void graphicRemoved(AiGraphicEvent e);
}
