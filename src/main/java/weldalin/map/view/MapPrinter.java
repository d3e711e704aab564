/*
 * Captures a print-ready snapshot of a MapBean: a projection sized to the output, plus the center,
 * upper-left corner, scale and ordered list of visible layers. Both constructors clone the map's
 * projection, so resizing and rescaling leave the on-screen map untouched. One constructor keeps
 * the map's scale and takes the corner from the caller; the other derives a scale that fits the
 * current view into the output size.
 */
package weldalin.map.view;

import weldalin.map.layer.printbounds.PrintBoundsLayer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.layer.BufferedLayer;
import com.bbn.openmap.proj.Proj;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class MapPrinter {
	
	private Point2D center;
	
	private Point2D upperLeft;
	
	private Proj projection;
	
	private List<Layer> layers;
	
	private float scale;
	
	public MapPrinter(MapBean mb, Point2D upperLeft, int width, int height) {
		
		center = mb.getCenter();
		
		projection = (Proj)mb.getProjection().makeClone();
		
		projection.setWidth(width);					
		projection.setHeight(height);
		
		projection.setCenter(center);
		
		this.upperLeft = upperLeft;
		
		this.scale = mb.getScale();
		
		fillLayers(mb);
		
	}	
	
	public MapPrinter(MapBean mb, int width, int height) {
		
		center = mb.getCenter();
		
		projection = (Proj)mb.getProjection().makeClone();
		
		projection.setWidth(width);					
		projection.setHeight(height);		
										
		upperLeft = mb.getProjection().getUpperLeft();
		Point2D lowerRight = mb.getProjection().getLowerRight();		
		
		scale = projection.getScale(upperLeft, lowerRight, new Point(0, 0), new Point(width, height));		
		// Rounds the fitted scale down to a whole hundred, so 12345.6 becomes 12300. The
		// upper-left corner is then read again from the rescaled projection.
		scale = ((int)(scale / 100F)) * 100;
		
		projection.setScale(scale);
		upperLeft = projection.getUpperLeft();
		
		fillLayers(mb);
		
	}
	
	private void fillLayers(MapBean mb) {
		
		layers = new ArrayList<Layer>();
		
		// Walks the components from last to first because Swing paints index 0 on top, so the list
		// is ordered from the bottom layer up. BufferedLayer children are expanded in the same
		// way, and hidden layers and the print-bounds layer are left out.
		for (int i = mb.getComponentCount() - 1; i >= 0; i--) {

			Layer layer = (Layer)mb.getComponent(i);
			
			if (layer.isVisible() && !(layer instanceof PrintBoundsLayer)) {
			
				if (layer instanceof BufferedLayer) {
					
					Component[] subLayers = ((BufferedLayer)layer).getLayers();
					
					for (int j = subLayers.length - 1; j >= 0; j--) {

						Layer subLayer = (Layer)subLayers[j];
						if (subLayer.isVisible()) layers.add(subLayer);						
						
					}
					
				} else {
					
					layers.add(layer);
					
				}
				
			}
			
		}
		
	}
	
	public Point2D getCenter() {
		
		return center;
		
	}
	
	public Point2D getUpperLeft() {
		
		return upperLeft;
		
	}
	
	public Proj getProjection() {
		
		return projection;
		
	}
	
	public List<Layer> getLayers() {
		
		return layers;
		
	}
	
	public float getScale() {
		
		return scale;
		
	}
	
}
