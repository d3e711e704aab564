// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDrawingTool: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.PaintListener;
import com.bbn.openmap.gui.OMToolComponent;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicConstants;
import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.omGraphics.event.EOMGEvent;
import com.bbn.openmap.omGraphics.event.EOMGListener;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a new graphic or changes an existing one for a requestor (a layer): while it is active
 * its mouse mode gives the map's mouse to the editable graphic, which it paints over the map.
 * When editing ends (a press beside the graphic, another mouse mode, or deactivate()) the
 * requestor gets the graphic with the action: add for a new one, update for a changed one.
 */
public class OMDrawingTool extends OMToolComponent implements DrawingTool, EOMGListener, PaintListener,
		PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	protected final List<EditToolLoader> loaders = new ArrayList<EditToolLoader>();
	protected transient EditableOMGraphic currentEditable;
	protected transient DrawingToolRequestor requestor;
	protected transient MouseDelegator mouseDelegator;
	protected transient OMDrawingToolMouseMode dtmm;
	protected transient MapBean mapBean;
	protected transient InformationDelegator infoDelegator;
	protected transient Projection projection;
	protected transient boolean creating;
	protected transient String previousModeID;

	public OMDrawingTool() {
		setKey("omdrawingtool");
		setUseAsTool(false);
	}

	protected OMDrawingToolMouseMode createMouseMode() {
		return new OMDrawingToolMouseMode(this);
	}

	public OMDrawingToolMouseMode getMouseMode() {
		if (dtmm == null) {
			dtmm = createMouseMode();
		}
		return dtmm;
	}

	public MouseDelegator getMouseDelegator() {
		return mouseDelegator;
	}

	public void setMouseDelegator(MouseDelegator md) {
		if (mouseDelegator != null) {
			mouseDelegator.removePropertyChangeListener(this);
			mouseDelegator.removeMouseMode(getMouseMode());
		}
		mouseDelegator = md;
		if (md != null) {
			md.addMouseMode(getMouseMode());
			md.addPropertyChangeListener(this);
		}
	}

	public MapBean getMapBean() {
		return mapBean;
	}

	public void setMapBean(MapBean mb) {
		mapBean = mb;
	}

	public Projection getProjection() {
		if (mapBean != null && mapBean.getProjection() != null) {
			projection = mapBean.getProjection();
		}
		return projection;
	}

	public void setProjection(Projection proj) {
		projection = proj;
	}

	// ------------------------------------------------------------ loaders

	public void addLoader(EditToolLoader loader) {
		if (loader != null && !loaders.contains(loader)) {
			loaders.add(loader);
		}
	}

	public void removeLoader(EditToolLoader loader) {
		loaders.remove(loader);
	}

	public EditToolLoader[] getLoaders() {
		return loaders.toArray(new EditToolLoader[0]);
	}

	public boolean canEdit(Class<?> clazz) {
		for (EditToolLoader l : loaders) {
			for (String name : l.getEditableClasses()) {
				if (name.equals(clazz.getName())) {
					return true;
				}
				try {
					if (Class.forName(name).isAssignableFrom(clazz)) {
						return true;
					}
				} catch (Throwable e) {
					// an unknown class edits nothing
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------ drawing

	public OMGraphic create(String classname, DrawingToolRequestor requestor) {
		return create(classname, null, requestor, true);
	}

	public OMGraphic create(String classname, GraphicAttributes ga, DrawingToolRequestor requestor) {
		return create(classname, ga, requestor, true);
	}

	/**
	 * The showGUI argument is ignored in this stub, which has no attribute palette; in OpenMap it
	 * controls whether the drawing tool's GUI is shown while the graphic is drawn.
	 */
	public OMGraphic create(String classname, GraphicAttributes ga, DrawingToolRequestor requestor, boolean showGUI) {
		if (isActivated()) {
			deactivate();
		}
		if (ga == null) {
			ga = GraphicAttributes.getGADefaultClone();
		}
		for (EditToolLoader l : loaders) {
			EditableOMGraphic eomg = l.getEditableGraphic(classname, ga);
			if (eomg != null && eomg.getGraphic() != null) {
				activate(eomg, requestor, true);
				return eomg.getGraphic();
			}
		}
		return null;
	}

	public OMGraphic edit(OMGraphic g, DrawingToolRequestor requestor) {
		return edit(g, requestor, null);
	}

	public OMGraphic edit(OMGraphic g, DrawingToolRequestor requestor, MouseEvent e) {
		if (g == null) {
			return null;
		}
		if (isActivated()) {
			if (currentEditable.getGraphic() == g) {
				return g;
			}
			deactivate();
		}
		for (EditToolLoader l : loaders) {
			EditableOMGraphic eomg = l.getEditableGraphic(g);
			if (eomg != null) {
				activate(eomg, requestor, false);
				if (e != null) {
					eomg.mousePressed(e);
				}
				return g;
			}
		}
		return null;
	}

	public OMGraphic edit(EditableOMGraphic eomg, DrawingToolRequestor requestor, MouseEvent e) {
		activate(eomg, requestor, false);
		if (e != null) {
			eomg.mousePressed(e);
		}
		return eomg.getGraphic();
	}

	protected void activate(EditableOMGraphic eomg, DrawingToolRequestor req, boolean isNew) {
		currentEditable = eomg;
		requestor = req;
		creating = isNew;
		eomg.setProjection(getProjection());
		eomg.addEOMGListener(this);
		if (mapBean != null) {
			mapBean.addPaintListener(this);
		}
		if (mouseDelegator != null) {
			MapMouseMode active = mouseDelegator.getActiveMouseMode();
			if (active != getMouseMode()) {
				previousModeID = active == null ? null : active.getID();
				mouseDelegator.setActiveMouseMode(getMouseMode());
			}
		}
		afterEvent();
	}

	public boolean isActivated() {
		return currentEditable != null;
	}

	public EditableOMGraphic getCurrentEditable() {
		return currentEditable;
	}

	/** Ends the drawing: the requestor gets the graphic (added or updated). */
	public void deactivate() {
		EditableOMGraphic eomg = currentEditable;
		if (eomg == null) {
			return;
		}
		OMGraphic g = eomg.getGraphic();
		boolean drawn = !(eomg.getStateMachine().getState() == eomg.getStateMachine()
				.getState(EOMGStateMachine.GRAPHIC_UNDEFINED));
		DrawingToolRequestor req = requestor;
		boolean isNew = creating;
		cleanUp();
		if (g != null && req != null && drawn) {
			g.setVisible(true);
			g.deselect();
			if (getProjection() != null) {
				g.generate(getProjection());
			}
			req.drawingComplete(g, new OMAction(isNew ? OMGraphicConstants.ADD_GRAPHIC_MASK
					: OMGraphicConstants.UPDATE_GRAPHIC_MASK));
		}
	}

	/** Ends the drawing and has the requestor delete the graphic. */
	public void deleteCurrentGraphic() {
		EditableOMGraphic eomg = currentEditable;
		if (eomg == null) {
			return;
		}
		OMGraphic g = eomg.getGraphic();
		DrawingToolRequestor req = requestor;
		boolean isNew = creating;
		cleanUp();
		if (g != null && req != null && !isNew) {
			req.drawingComplete(g, new OMAction(OMGraphicConstants.DELETE_GRAPHIC_MASK));
		}
	}

	private void cleanUp() {
		if (currentEditable != null) {
			currentEditable.removeEOMGListener(this);
		}
		currentEditable = null;
		requestor = null;
		creating = false;
		if (mapBean != null) {
			mapBean.removePaintListener(this);
			mapBean.setCursor(getMouseMode().getModeCursor());
			mapBean.repaint();
		}
		if (mouseDelegator != null && mouseDelegator.getActiveMouseMode() == getMouseMode() && previousModeID != null) {
			String id = previousModeID;
			previousModeID = null;
			mouseDelegator.setActiveMouseModeWithID(id);
		}
	}

	/** Called after the editable graphic took a mouse event. */
	public void afterEvent() {
		if (mapBean != null) {
			mapBean.repaint();
		}
	}

	public void listenerPaint(Object source, Graphics g) {
		EditableOMGraphic eomg = currentEditable;
		if (eomg != null) {
			Projection p = getProjection();
			if (p != null && eomg.getProjection() != p) {
				eomg.setProjection(p);
			}
			eomg.render(g);
		}
	}

	public void eomgChanged(EOMGEvent event) {
		if (event.isDone()) {
			deactivate();
			return;
		}
		if (mapBean != null && event.getCursor() != null) {
			mapBean.setCursor(event.getCursor());
		}
		if (infoDelegator != null) {
			infoDelegator.displayInfoLine(event.getMessage());
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (MouseDelegator.ActiveModeProperty.equals(evt.getPropertyName()) && evt.getNewValue() != getMouseMode()
				&& isActivated()) {
			previousModeID = null;
			deactivate();
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			setMapBean((MapBean) someObj);
		} else if (someObj instanceof MouseDelegator) {
			setMouseDelegator((MouseDelegator) someObj);
		} else if (someObj instanceof InformationDelegator) {
			infoDelegator = (InformationDelegator) someObj;
			getMouseMode().setInfoDelegator(infoDelegator);
		} else if (someObj instanceof EditToolLoader) {
			addLoader((EditToolLoader) someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == mapBean) {
			deactivate();
			setMapBean(null);
		} else if (someObj == mouseDelegator) {
			setMouseDelegator(null);
		} else if (someObj == infoDelegator) {
			infoDelegator = null;
		} else if (someObj instanceof EditToolLoader) {
			removeLoader((EditToolLoader) someObj);
		}
	}
}
