/*
 * Mouse mode that, once a drag of an emission source graphic ends, writes the graphic's new
 * position into its InventorySource in the inventory's own frame. mouseReleased checks whether a
 * point was being moved, lets the superclass finish the edit, then calls changeCoord for the
 * graphic or for each emission source in a group. A release with no current graphic switches back
 * to the select mode.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.InventorySource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.event.SelectMouseMode;
import weldalin.map.proj.UTMProjection;
import weldalin.map.util.coordFormatter.CoordFormatter;

import and.util.Utilities;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;
import com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

public class ESDrawingToolMouseMode extends OMDrawingToolMouseMode {
	private static final long serialVersionUID = 1L;

	public ESDrawingToolMouseMode() {
		super();
		coordFormatter = new CoordFormatter();
	}
	
	public ESDrawingToolMouseMode(ESDrawingTool drawingTool) {
		super(drawingTool);
		coordFormatter = new CoordFormatter();
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		EditableOMGraphic graphic = getCurrentGraphic();
		// Read before the superclass runs, so that the decision uses the state the drag had at
		// release time.
		boolean ismoving = graphic != null && graphic.getMovingPoint() != null;
		super.mouseReleased(e);
		if (ismoving) {
			OMGraphic omGraphic = graphic.getGraphic();
			if (omGraphic instanceof EmissionSourceGraphic) { //NB установка геоданных
				changeCoord(drawingTool.getProjection(), omGraphic);
			}
			else
			if (omGraphic instanceof OMGraphicList) { //поддержка гуппы объектов для ручной отрисовки
				Iterator<?> it = ((OMGraphicList)omGraphic).iterator();
				while (it.hasNext()) {
					omGraphic = (OMGraphic) it.next();
					if (omGraphic instanceof EmissionSourceGraphic) { //NB установка геоданных
						changeCoord(drawingTool.getProjection(), omGraphic);
					}
				}	
				return;
			}
		}
		else if (getCurrentGraphic() == null) {
			drawingTool.getMouseDelegator().setActiveMouseModeWithID(
					SelectMouseMode.modeID);
		}
	}

	/**
	 * Ends with inv.setDirty, so every coordinate change marks the inventory as modified.
	 */
	private void changeCoord(Projection proj, OMGraphic omGraphic) {
		EmissionSourceGraphic ssp = (EmissionSourceGraphic)omGraphic;
		Inventory inv = ssp.getInventory();
		InventorySource ss = ssp.getEmissionSource(); 
		// A graphic drawn without a source gets a new InventorySource, built from the inventory's
		// code and a newly added source slot. The source is given an empty pollutant list if it
		// has none.
		if (ss==null) {
			ss = new InventorySource(inv.getNuCode(), inv.addSource());
			//NB гарантируется наличие списка загрязнений
			if (ss.getPollutants()==null) {
				ss.setPollutants(new ArrayList<>());
			}
			ssp.setEmissionSource(ss);
		}
		// Rectangles take both ends and the width from getMiddlePoints. Indices 0-1 and 2-3 hold
		// the ends and are passed to reversePoint in swapped order (1 before 0). Index 4 is the
		// width, rounded to 2 places, so 12.3456 becomes 12.35.
		if (ssp instanceof EmissionSourceRect) {
			double[] fs = ((EmissionSourceRect)ssp).getMiddlePoints((UTMProjection)proj);
			ss.setAreaWidth((float)Utilities.round(fs[4],2));
			Point2D newP1 = ssp.getInventory().reversePoint(fs[1],fs[0]);
			Point2D newP2 = ssp.getInventory().reversePoint(fs[3],fs[2]);
			ss.setCoord(new Point((int)Utilities.round(newP1.getX()),(int)Utilities.round(newP1.getY())), new Point((int)Utilities.round(newP2.getX()),(int)Utilities.round(newP2.getY())));		
		}
		else {
			// Other shapes turn both lat/lon endpoints into UTM easting and northing. Each point
			// is then mapped by the inventory's reversePoint and rounded to whole ints.
			double lat1 = ssp.getLat1();
			double lon1 = ssp.getLon1();
			double lat2 = ssp.getLat2();
			double lon2 = ssp.getLon2();
			LatLonPoint llp1 = new LatLonPoint.Double(lat1, lon1);
			LatLonPoint llp2 = new LatLonPoint.Double(lat2, lon2);
			UTMPoint up1 = ((UTMProjection)proj).LLtoUTM(llp1);
			UTMPoint up2 = ((UTMProjection)proj).LLtoUTM(llp2);
			Point2D newP1 = ssp.getInventory().reversePoint(up1.easting,up1.northing);
			Point2D newP2 = ssp.getInventory().reversePoint(up2.easting,up2.northing);
			ss.setCoord(new Point((int)Utilities.round(newP1.getX()),(int)Utilities.round(newP1.getY())), new Point((int)Utilities.round(newP2.getX()),(int)Utilities.round(newP2.getY())));
		}
		inv.setDirty();
	}

}
