/*
 * Editor for scaling raster images that adds a way to bind the image to coordinates by inventory
 * sources. A popup item opens a sources dialog. While it is open, left clicks and the dialog's
 * coordinate events move the active source point, and the apply or close commands end the session.
 * The coordinate dialog and the sources dialog are not kept open together: opening either one
 * disposes the other.
 */
package weldalin.map.layer.edit;

import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.layer.AbstractRect;
import weldalin.map.omGraphics.EditableImageRect;
import weldalin.map.omGraphics.ImageRect;
import weldalin.map.view.CoordDlg;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.event.EOMGListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EditableScalingRaster extends EditableImageRect implements ActionListener, PropertyChangeListener {
	private static final String CHANGE_COORD_BY_SOURCE_COMMAND = "changeCoordBySrc";
	private SourcesDlg sourcesDlg;

	public EditableScalingRaster() {
		super();
	}

	public EditableScalingRaster(GraphicAttributes ga) {
		super(ga);
	}

	public EditableScalingRaster(AbstractRect omc) {
		super(omc);
	}
	
	/**
	 * Images loaded through this editor become ScalingRaster objects.
	 */
	protected ImageRect createImageRect(BufferedImage ii, String format) {
        return new ScalingRaster (ii, format);
    }

	@Override
    public boolean mouseClicked(MouseEvent e){
    	boolean res = super.mouseClicked(e);
    	// A click the base editor does not handle closes the sources dialog. A handled left click
    	// places the active source's point at the click and sends the same coordinates to the
    	// dialog.
    	if(sourcesDlg!=null){
    		if(!res){
    			sourcesDlg.removePropertyChangeListener(this);
    			sourcesDlg.dispose();
    			sourcesDlg=null;
    		}
    		else if(e.getButton()==MouseEvent.BUTTON1){
    			int i = sourcesDlg.getActivePoint();
    			OMPoint op = getCoordPoint(i, "Источник №"+sourcesDlg.getSourceNumber(i));
	            op.set(e.getX(), e.getY());
	            sourcesDlg.setCoord(e.getX(), e.getY());
	            regenerate(getProjection());
	            repaint();
    		}
    	}
    	
    	return res;
    }
	
	@Override
	protected JPopupMenu createPopupMenu(){
		JPopupMenu popupMenu = super.createPopupMenu();
		
	    JMenuItem menuItem3 = new JMenuItem("Привязка по источникам...");
	    menuItem3.setActionCommand(CHANGE_COORD_BY_SOURCE_COMMAND);
	    menuItem3.addActionListener(this);
	    popupMenu.add(menuItem3);
		
		return popupMenu;
	}

	protected void showCoordDlg() {
		if(sourcesDlg!=null){
			sourcesDlg.removePropertyChangeListener(this);
			sourcesDlg.dispose();
			sourcesDlg=null;
		}
		if (coordDlg == null) {
			coordDlg = new CoordDlg(this);
			coordDlg.addPropertyChangeListener(this);
		}
		coordDlg.setVisible(true);
	}
	
	/**
	 * A sources dialog is created only when the raster returns an inventory, which needs a
	 * calculator set on it; otherwise the command does nothing.
	 */
	protected void showSourcesDlg() {
		if(coordDlg!=null){
			coordDlg.removePropertyChangeListener(this);
			coordDlg.dispose();
			coordDlg=null;
		}
		if (sourcesDlg == null) {
			Inventory inv = ((ScalingRaster)getGraphic()).getInventory();
			if(inv!=null){
				sourcesDlg = new SourcesDlg(this, ((ScalingRaster)getGraphic()).getInventory());
				sourcesDlg.addPropertyChangeListener(this);
        		sourcesDlg.setVisible(true);
			}
		}else{
			sourcesDlg.setVisible(true);
		}
	}

	
	public void actionPerformed(ActionEvent e) {
		if (CHANGE_COORD_BY_SOURCE_COMMAND .equals(e.getActionCommand())) {
			showSourcesDlg();
		}else if ("close_sources".equals(e.getActionCommand())) {
			sourcesDlg.removePropertyChangeListener(this);
			sourcesDlg.dispose();
    		sourcesDlg=null;
    		// Both endings reset points to two empty slots, dropping the source markers; apply
    		// first passes the dialog to linkCoord.
    		points = new OMPoint [2];
		}else if ("apply_sources".equals(e.getActionCommand())) {
    		linkCoord(sourcesDlg);
			sourcesDlg.removePropertyChangeListener(this);
			sourcesDlg.dispose();
    		sourcesDlg=null;
    		points = new OMPoint [2];
		}else
			super.actionPerformed(e);
	}
	
   public void propertyChange(PropertyChangeEvent evt) {
        // coord_sources carries a java.awt.Point for the active source; close_sources forgets the
        // dialog without disposing it.
        if ("coord_sources".equals(evt.getPropertyName())){
        	int i = sourcesDlg.getActivePoint();
        	Point p = (Point)evt.getNewValue();
        	OMPoint op = getCoordPoint(i, "Источник №"+sourcesDlg.getSourceNumber(i));
    		op.set(p.x, p.y);
    		regenerate(getProjection());
    		repaint();
        }else if ("close_sources".equals(evt.getPropertyName())){
    		sourcesDlg.removePropertyChangeListener(this);
    		sourcesDlg = null;
    		points = new OMPoint [2];
    		regenerate(getProjection());
    		repaint();
    	}else 
        	super.propertyChange(evt);
	}

	/**
	 * Removing a listener also disposes any open sources dialog.
	 */
	public synchronized void removeEOMGListener(EOMGListener listener) {
		super.removeEOMGListener(listener);
		if(sourcesDlg!=null){
			sourcesDlg.removePropertyChangeListener(this);
			sourcesDlg.dispose();
			sourcesDlg = null;
		}
	}

}
