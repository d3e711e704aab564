// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMGraphic: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.layer.util.stateMachine.State;
import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.omGraphics.editable.GraphicEditState;
import com.bbn.openmap.omGraphics.editable.GraphicSelectedState;
import com.bbn.openmap.omGraphics.event.EOMGEvent;
import com.bbn.openmap.omGraphics.event.EOMGListener;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A graphic being drawn or changed with the mouse: it shows grab points on the graphic and
 * hands the mouse events to the state of its state machine (undefined, edit, selected,
 * unselected, set offset). Moving a grab point changes the graphic (setGrabPoints()); the
 * graphic's screen form comes back to the grab points by setGrabPoints(graphic).
 */
public abstract class EditableOMGraphic {

	/** Pixels within which a press takes a grab point or the graphic. */
	public static final int TOUCH = 4;

	protected EOMGStateMachine stateMachine;
	protected GrabPoint[] gPoints = new GrabPoint[0];
	protected GrabPoint movingPoint;
	protected Projection projection;
	protected boolean canGrabGraphic = true;
	/** The point that moves the whole graphic, made when the graphic itself is grabbed. */
	protected OffsetGrabPoint moveGrabPoint;
	protected final CopyOnWriteArrayList<EOMGListener> listeners = new CopyOnWriteArrayList<EOMGListener>();
	protected transient Component lastComponent;

	/** Sets up the state machine and the grab point array. */
	public abstract void init();

	public abstract void setGraphic(OMGraphic graphic);

	public abstract void createGraphic(GraphicAttributes ga);

	public abstract OMGraphic getGraphic();

	/** Puts the grab points where the graphic is on the screen. */
	public abstract void setGrabPoints(OMGraphic graphic);

	/** Changes the graphic to follow its grab points. */
	public abstract void setGrabPoints();

	/** Makes the grab points that are missing. */
	public void assertGrabPoints() {
	}

	public abstract boolean generate(Projection proj);

	public abstract void regenerate(Projection proj);

	public abstract void render(Graphics g);

	// ------------------------------------------------------------ state

	public EOMGStateMachine getStateMachine() {
		return stateMachine;
	}

	public void setStateMachine(EOMGStateMachine sm) {
		stateMachine = sm;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection proj) {
		projection = proj;
		if (proj != null && getGraphic() != null) {
			regenerate(proj);
		}
	}

	public GrabPoint[] getGrabPoints() {
		return gPoints;
	}

	public GrabPoint getGrabPoint(int index) {
		return index >= 0 && index < gPoints.length ? gPoints[index] : null;
	}

	public GrabPoint getMovingPoint() {
		return movingPoint;
	}

	public void setMovingPoint(GrabPoint gp) {
		movingPoint = gp;
	}

	public boolean getCanGrabGraphic() {
		return canGrabGraphic;
	}

	public void setCanGrabGraphic(boolean set) {
		canGrabGraphic = set;
	}

	/**
	 * The grab point under the mouse; else, when the graphic may be grabbed and the mouse is on
	 * it, a point that moves the whole graphic; else null.
	 */
	public GrabPoint getMovingPoint(MouseEvent e) {
		for (GrabPoint gp : gPoints) {
			if (gp != null && gp.isNear(e.getX(), e.getY())) {
				return gp;
			}
		}
		OMGraphic g = getGraphic();
		if (canGrabGraphic && g != null) {
			if (g.getNeedToRegenerate() && projection != null) {
				g.generate(projection);
			}
			if (g.distance(e.getX(), e.getY()) <= TOUCH) {
				moveGrabPoint = new OffsetGrabPoint(e.getX(), e.getY());
				attachToMovingGrabPoint(moveGrabPoint);
				return moveGrabPoint;
			}
		}
		return null;
	}

	/** Makes the grab points of the graphic follow the point that moves the whole graphic. */
	public void attachToMovingGrabPoint(OffsetGrabPoint gp) {
		for (GrabPoint p : gPoints) {
			if (p != null && p != gp) {
				gp.addGrabPoint(p);
			}
		}
	}

	public void detachFromMovingGrabPoint(OffsetGrabPoint gp) {
		for (GrabPoint p : gPoints) {
			gp.removeGrabPoint(p);
		}
	}

	/** Puts the moving point at the mouse and changes the graphic to follow. */
	public void move(MouseEvent e) {
		if (movingPoint != null) {
			movingPoint.set(e.getX(), e.getY());
			setGrabPoints();
		}
	}

	/** Places the grab points for a new graphic at the pixel; returns the one to move now. */
	public GrabPoint startGraphicAt(int x, int y) {
		GrabPoint last = null;
		for (GrabPoint gp : gPoints) {
			if (gp != null) {
				gp.set(x, y);
				last = gp;
			}
		}
		setGrabPoints();
		return last;
	}

	/** Whether the graphic takes new points while it is being drawn (polylines). */
	public boolean isGrowing() {
		return false;
	}

	/** Whether a growing graphic is finished with this release. */
	public boolean isComplete(MouseEvent e) {
		return true;
	}

	/** Adds a point to a growing graphic. */
	public void addNextPoint(int x, int y) {
	}

	/** Moves the offset point of an offset graphic (the moving point) to the mouse. */
	public void moveOffset(MouseEvent e) {
		if (movingPoint != null) {
			movingPoint.set(e.getX(), e.getY());
			setGrabPoints();
		}
	}

	// ------------------------------------------------------------ mouse

	public boolean mousePressed(MouseEvent e) {
		lastComponent = e.getComponent();
		return state().mousePressed(e);
	}

	public boolean mouseReleased(MouseEvent e) {
		lastComponent = e.getComponent();
		boolean ret = state().mouseReleased(e);
		if (moveGrabPoint != null && movingPoint != moveGrabPoint) {
			detachFromMovingGrabPoint(moveGrabPoint);
			moveGrabPoint = null;
		}
		return ret;
	}

	public boolean mouseClicked(MouseEvent e) {
		return state().mouseClicked(e);
	}

	public boolean mouseDragged(MouseEvent e) {
		lastComponent = e.getComponent();
		return state().mouseDragged(e);
	}

	public boolean mouseMoved(MouseEvent e) {
		return state().mouseMoved(e);
	}

	private State state() {
		return stateMachine.getState();
	}

	/** Whether the grab points are to be drawn now. */
	protected boolean showGrabPoints() {
		State s = stateMachine == null ? null : stateMachine.getState();
		return s instanceof GraphicSelectedState || s instanceof GraphicEditState;
	}

	/** Draws the grab points. */
	protected void renderGrabPoints(Graphics g) {
		if (!showGrabPoints()) {
			return;
		}
		for (GrabPoint gp : gPoints) {
			if (gp != null) {
				gp.setVisible(true);
				gp.generate(projection);
				gp.render(g);
				gp.setVisible(false);
			}
		}
	}

	/** Repaints the component of the last mouse event. */
	public void repaint() {
		redraw(null);
	}

	/** Repaints the component of the mouse event. */
	public void redraw(MouseEvent e) {
		Component c = e == null ? lastComponent : e.getComponent();
		if (c != null) {
			c.repaint();
		}
	}

	/** The lat/lon point under a pixel (needs the projection). */
	protected com.bbn.openmap.proj.coords.LatLonPoint latLon(int x, int y) {
		return projection.inverse(x, y, new com.bbn.openmap.proj.coords.LatLonPoint.Double());
	}

	/** Draws the graphic even while the layer keeps it hidden. */
	protected static void renderShown(OMGraphic g, Graphics gr) {
		if (g == null) {
			return;
		}
		boolean v = g.isVisible();
		g.setVisible(true);
		g.render(gr);
		g.setVisible(v);
	}

	// ------------------------------------------------------------ listeners

	public void addEOMGListener(EOMGListener l) {
		listeners.addIfAbsent(l);
	}

	public void removeEOMGListener(EOMGListener l) {
		listeners.remove(l);
	}

	public void clearEOMGListeners() {
		listeners.clear();
	}

	/** Asks the listeners to show the cursor and message. */
	public void fireEvent(Cursor cursor, String message) {
		EOMGEvent ev = new EOMGEvent(this, EOMGEvent.EOMG_CURSOR, cursor, message);
		for (EOMGListener l : listeners) {
			l.eomgChanged(ev);
		}
	}

	/** Tells the listeners that editing is over. */
	public void fireEditingFinished() {
		EOMGEvent ev = new EOMGEvent(this, EOMGEvent.EOMG_DONE, Cursor.getDefaultCursor(), "");
		for (EOMGListener l : listeners) {
			l.eomgChanged(ev);
		}
	}

	/** A palette to change the graphic, or null. */
	public Component getGUI(GraphicAttributes graphicAttributes) {
		return null;
	}
}
