/*
 * Supplies a single compass graphic. prepare reuses the layer's list, adds a CompassGraphic only
 * when the list is empty, and regenerates the list for the current projection before returning it.
 */
package weldalin.map.layer.compass;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;

/**
 * Layer that shows the compass.
 */
public class CompassLayer extends OMGraphicHandlerLayer {

	private static final long serialVersionUID = 1L;

    public CompassLayer() {
        super();
        
        // Compass always visible
        setVisible(true);
    }
    
    @Override
    public OMGraphicList prepare() {
        OMGraphicList list = getList();
        
        if (list == null) {
            list = new OMGraphicList();
        }
        
        // Compass always single object
        if (list.size() == 0) {
            list.add(new CompassGraphic());
        }
        
        // Generating on every prepare keeps the graphic ready to render after each projection
        // change.
        list.generate(getProjection());
        return list;

    }
    
}
