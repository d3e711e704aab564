/*
 * Drawing tool that takes its mouse handling from ESDrawingToolMouseMode, so finishing a drag of
 * an emission source updates the source's stored coordinates.
 */
package weldalin.map.layer.sources;

import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.layer.OMDrawingTool;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.DrawingToolRequestor;
import com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode;

public class ESDrawingTool extends OMDrawingTool {
	private static final long serialVersionUID = 1L;

	protected OMDrawingToolMouseMode createMouseMode() {
		return new ESDrawingToolMouseMode(this);
	}
	
    /**
     * Graphics that are not emission sources, or that come from another requestor, are returned
     * from the superclass unchanged.
     */
    @Override
    public OMGraphic create(String classname, GraphicAttributes ga, DrawingToolRequestor requestor, boolean showGUI) {
    	OMGraphic omg = super.create(classname, ga, requestor, showGUI);
    	if (omg instanceof EmissionSourceGraphic && requestor instanceof EmissionSourceLayer) { //создан объект пользователем
    		Inventory inv = null;
    		if (inv==null) {
    			return null;
    		}
    		((EmissionSourceGraphic)omg).setInventory(inv);
    	}
    	return omg;
    }	
	
}
