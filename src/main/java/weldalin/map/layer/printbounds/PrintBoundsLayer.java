package weldalin.map.layer.printbounds;

import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.Point;

/**
 * Layer holding the print area frame.
 */
public class PrintBoundsLayer extends EditorLayer {

	private static final long serialVersionUID = 1L;

	public PrintBoundsLayer() {
		super();
		setVisible(false);
		setName("Область печати");
	}
	
	@Override
	public OMGraphicList prepare() {
        // Reuses the existing list so an edited frame keeps its position across prepare calls.
        OMGraphicList list = getList();
        
        if (list == null) {
            list = new OMGraphicList();
        }
        
        // Only an empty list gets a default frame, so there is at most one created here.
        if (list.size() == 0) {
            list.add(new PrintBounds());
        }

        list.generate(getProjection());
        return list;
	}

    /**
     * Returns the layer name as the tool tip.
     * 
     * @param arg OMGraphic
     * @return String
     */
    public String getToolTipTextFor(OMGraphic arg) {
        return getName();
    }

	@Override
	public void drawingComplete(OMGraphic omg, OMAction action) {
		super.drawingComplete(omg, action);
		
		// Mask 4 is tested as the flag for adding a newly created graphic; other actions leave the
		// list unchanged.
		if (action.isMask(4)) {
			getList().add(omg); // add the created graphic to the list
		}
	}


	public Point getUpperLeft() {
		if (getList() != null) {
			// Assumes the first graphic is the PrintBounds; an empty list or another type at index
			// 0 throws.
			PrintBounds pb = (PrintBounds)getList().get(0);
			return new Point(pb.getLeft(), pb.getTop());
		}
		
		// With no list the origin is returned.
		return new Point(0, 0);
	}

	/**
	 * Graphics are not saved by this layer.
	 */
	public void saveOMGraphics() {
		// Nop!
	}

	/**
	 * Returns the current list instead of loading graphics.
	 */
	public OMGraphicList load() {
		// Nothing is read from storage, so graphics live only in memory.
		return getList();
	}

}
