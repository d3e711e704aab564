/*
 * Table cell renderer that draws a MapPrinter snapshot into its own area. paintComponent(Graphics,
 * MapPrinter) rescales the snapshot's projection to the cell width and renders each layer's
 * graphics with it.
 */
package weldalin.map.view;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MapReportRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	public MapReportRenderer() {		
	
	}
	
    /**
     * Layout, repaint and property-change notifications are no-ops, so reusing the renderer for
     * cells triggers no extra layout or painting.
     */
    public void invalidate() {}
    
    public void validate() {}
    
    public void revalidate() {}
    
    public void repaint(long tm, int x, int y, int width, int height) {}
    
    public void repaint(Rectangle r) {}
    
    public void repaint() {}
    
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
   
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		setBackground(Color.white);

		return this;

	}
	
	public void paintComponent(Graphics g, MapPrinter p) {

		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		
		Point2D center = p.getCenter();
		
		Point2D oldUL = p.getUpperLeft();

		Proj scaledProj = (Proj)p.getProjection().makeClone();
		
		// Ratio of projection width to cell width, less 0.02. For example, 1000 / 500 gives 1.98,
		// which zooms the map out to fit the narrower cell.
		float scaleMod = (float)scaledProj.getWidth() / getWidth() - 0.02F;
				
		scaledProj.setScale(p.getScale() * scaleMod);

		Point2D newUL = scaledProj.getUpperLeft();
		
		// If rescaling moved the corner, the center is shifted by old minus new corner, pulling
		// the corner back. For example, center x 15, old corner 10 and new corner 8 give 17.
		if (oldUL != null && !newUL.equals(oldUL)) {
						
			Point2D newCenter = new Point2D.Double((center.getX() + (oldUL.getX() - newUL.getX())), (center.getY() + (oldUL.getY()  - newUL.getY())));
			scaledProj.setCenter(newCenter);

		}

		// Every layer in the snapshot must be an OMGraphicHandlerLayer for this cast to work.
		for (Layer layer : p.getLayers()) paintLayer(g, (OMGraphicHandlerLayer)layer, scaledProj);		
		
	}
	
	/**
	 * Temporarily gives the layer the print projection and prepares its graphics for it, then
	 * renders them in the layer's font. Afterwards it restores the font in a finally block and
	 * restores the original projection and graphics.
	 */
	public void paintLayer(Graphics g, OMGraphicHandlerLayer layer, Projection proj) {
		
		Projection oldProj = layer.getProjection();
		
		if (!proj.equals(oldProj)) {
			
			layer.setProjection(proj);
			layer.setList(layer.getRenderPolicy().prepare());
			
		}
		
        OMGraphicList list = layer.getList();

		if (list != null) {
			
	        Font oldFont = g.getFont();
	        
	        try {
	        	
	        	g.setFont(layer.getFont());
	        	list.render(g);
	        	
	        } finally {
	        	
	        	g.setFont(oldFont);
	        	
	        }	        	
	        
		}
		
		layer.setProjection(oldProj);			
		layer.setList(layer.getRenderPolicy().prepare());
		
	}

}
