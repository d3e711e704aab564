// Stand-in for OpenMap's com.bbn.openmap.event.CoordMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.coordFormatter.BasicCoordInfoFormatter;
import com.bbn.openmap.util.coordFormatter.CoordInfoFormatter;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/** A mouse mode that shows the coordinates under the mouse in the information line. */
public abstract class CoordMouseMode extends AbstractMouseMode {

	private static final long serialVersionUID = 1L;

	protected transient InformationDelegator infoDelegator;
	protected CoordInfoFormatter coordFormatter = new BasicCoordInfoFormatter();

	public CoordMouseMode() {
	}

	public CoordMouseMode(String id, boolean consumeEvents) {
		super(id, consumeEvents);
	}

	public InformationDelegator getInfoDelegator() {
		return infoDelegator;
	}

	public void setInfoDelegator(InformationDelegator id) {
		infoDelegator = id;
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof InformationDelegator) {
			setInfoDelegator((InformationDelegator) someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == infoDelegator) {
			setInfoDelegator(null);
		}
	}

	/** Shows the coordinates of the event's point. */
	public void fireMouseLocation(MouseEvent e) {
		if (infoDelegator == null) {
			return;
		}
		MapBean mb = getMapBean();
		Projection proj = mb == null ? null : mb.getProjection();
		Point2D llp = proj == null ? null : proj.inverse(e.getX(), e.getY());
		infoDelegator.displayCoordinates(coordFormatter.createCoordinateInformationLine(e.getX(), e.getY(), llp, this));
	}

	public void mouseMoved(MouseEvent e) {
		fireMouseLocation(e);
		super.mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e) {
		fireMouseLocation(e);
		super.mouseDragged(e);
	}
}
