// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.event.MouseEvent;

/**
 * The layer's graphic nearest to the mouse (within a few pixels) is highlighted and gives the
 * tool tip and information line while the mouse moves; a press on it selects it (a selectable
 * one keeps the event).
 */
public class StandardMapMouseInterpreter implements MapMouseInterpreter {

	public static final float TOUCH = 4f;

	protected OMGraphicHandlerLayer layer;
	protected String[] mouseModeServiceList;
	protected OMGraphic highlighted;

	public StandardMapMouseInterpreter(OMGraphicHandlerLayer layer) {
		this.layer = layer;
	}

	public OMGraphicHandlerLayer getLayer() {
		return layer;
	}

	public void setMouseModeServiceList(String[] list) {
		mouseModeServiceList = list;
	}

	public String[] getMouseModeServiceList() {
		return mouseModeServiceList != null ? mouseModeServiceList : layer.getMouseModeServiceList();
	}

	protected OMGraphic closest(MouseEvent e) {
		OMGraphicList list = layer.getList();
		return list == null ? null : list.findClosest(e.getX(), e.getY(), TOUCH);
	}

	public boolean mousePressed(MouseEvent e) {
		OMGraphic g = closest(e);
		if (g != null && layer.isSelectable(g)) {
			OMGraphicList l = new OMGraphicList();
			l.add(g);
			layer.setCurrentMouseEvent(e);
			try {
				layer.select(l);
			} finally {
				layer.setCurrentMouseEvent(null);
			}
			return true;
		}
		return false;
	}

	public boolean mouseReleased(MouseEvent e) {
		return false;
	}

	/**
	 * Clicks are never consumed in this stub, where selection comes from the press alone;
	 * OpenMap's interpreter acts on clicks, telling left clicks from right ones.
	 */
	public boolean mouseClicked(MouseEvent e) {
		return false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		if (highlighted != null) {
			layer.unhighlight(highlighted);
			highlighted = null;
		}
		layer.fireHideToolTip();
	}

	public boolean mouseDragged(MouseEvent e) {
		return false;
	}

	public boolean mouseMoved(MouseEvent e) {
		OMGraphic g = closest(e);
		if (g != highlighted) {
			if (highlighted != null) {
				layer.unhighlight(highlighted);
			}
			highlighted = null;
			if (g != null && layer.isHighlightable(g)) {
				layer.highlight(g);
				highlighted = g;
			}
		}
		String tip = g == null ? null : layer.getToolTipTextFor(g);
		if (tip != null) {
			layer.fireRequestToolTip(tip);
		} else {
			layer.fireHideToolTip();
		}
		String info = g == null ? null : layer.getInfoText(g);
		if (info != null) {
			layer.fireRequestInfoLine(info);
		}
		return false;
	}

	public void mouseMoved() {
		if (highlighted != null) {
			layer.unhighlight(highlighted);
			highlighted = null;
		}
	}
}
