// Stand-in for OpenMap's com.bbn.openmap.layer.OMGraphicHandlerLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A layer that draws a list of graphics. prepare() makes the list for the current projection;
 * doPrepare() runs it away from the event thread and shows the result. The layer also decides
 * what the mouse does to its graphics (highlight, select, tool tips).
 */
public class OMGraphicHandlerLayer extends Layer {

	private static final long serialVersionUID = 1L;

	/** Runs prepare() and paints the list. */
	public interface RenderPolicy {
		OMGraphicList prepare();

		void paint(Graphics g);
	}

	private transient OMGraphicList list;
	protected transient MapMouseInterpreter mouseEventInterpreter;
	protected transient MouseEvent currentMouseEvent;
	protected float minScale = Float.MIN_VALUE;
	protected float maxScale = Float.MAX_VALUE;
	private transient volatile Thread worker;
	private transient volatile boolean again;

	public OMGraphicHandlerLayer() {
	}

	public OMGraphicList getList() {
		return list;
	}

	public void setList(OMGraphicList list) {
		this.list = list;
	}

	/** The graphics for the current projection: by default the list, generated. */
	public OMGraphicList prepare() {
		OMGraphicList l = getList();
		if (l != null && getProjection() != null) {
			l.generate(getProjection());
		}
		return l;
	}

	/** Runs prepare() in a worker thread, then shows the list. */
	public void doPrepare() {
		synchronized (this) {
			if (worker != null) {
				again = true;
				return;
			}
			worker = new Thread(this::work, "prepare " + getName());
			worker.setDaemon(true);
		}
		worker.start();
	}

	private void work() {
		fireStatusUpdate(LayerStatusEvent.START_WORKING);
		try {
			while (true) {
				again = false;
				OMGraphicList l = null;
				try {
					l = prepare();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				final OMGraphicList result = l;
				synchronized (this) {
					if (!again) {
						worker = null;
						SwingUtilities.invokeLater(() -> {
							setList(result);
							repaint();
							fireStatusUpdate(LayerStatusEvent.FINISH_WORKING);
						});
						return;
					}
				}
			}
		} finally {
			synchronized (this) {
				worker = null;
			}
		}
	}

	public RenderPolicy getRenderPolicy() {
		return new RenderPolicy() {
			public OMGraphicList prepare() {
				return OMGraphicHandlerLayer.this.prepare();
			}

			public void renderDataForProjection(Projection proj, Graphics g) {
		if (proj == null || !isProjectionOK(proj)) {
			return;
		}
		Projection old = getProjection();
		setProjection(proj.makeClone());
		try {
			OMGraphicList l = prepare();
			if (l != null) {
				l.generate(proj);
				l.render(g);
			}
		} finally {
			setProjection(old);
			OMGraphicList cur = getList();
			if (cur != null && old != null) {
				cur.generate(old);
			}
		}
	}

	public void paint(Graphics g) {
				OMGraphicHandlerLayer.this.paint(g);
			}
		};
	}

	public void projectionChanged(ProjectionEvent e) {
		if (!isProjectionOK(e.getProjection())) {
			return;
		}
		if (setProjection(e) != null) {
			doPrepare();
		}
	}

	public boolean isProjectionOK(Projection proj) {
		return proj != null && proj.getScale() >= minScale && proj.getScale() <= maxScale;
	}

	public void renderDataForProjection(Projection proj, Graphics g) {
		if (proj == null || !isProjectionOK(proj)) {
			return;
		}
		Projection old = getProjection();
		setProjection(proj.makeClone());
		try {
			OMGraphicList l = prepare();
			if (l != null) {
				l.generate(proj);
				l.render(g);
			}
		} finally {
			setProjection(old);
			OMGraphicList cur = getList();
			if (cur != null && old != null) {
				cur.generate(old);
			}
		}
	}

	public void paint(Graphics g) {
		OMGraphicList l = getList();
		if (l != null) {
			l.render(g);
		}
	}

	// ------------------------------------------------------------ mouse

	public MapMouseInterpreter getMouseEventInterpreter() {
		if (mouseEventInterpreter == null) {
			mouseEventInterpreter = new StandardMapMouseInterpreter(this);
		}
		return mouseEventInterpreter;
	}

	public void setMouseEventInterpreter(MapMouseInterpreter mmi) {
		mouseEventInterpreter = mmi;
	}

	public MapMouseListener getMapMouseListener() {
		return getMouseEventInterpreter();
	}

	/** The mouse modes in which the layer takes mouse events. */
	public String[] getMouseModeServiceList() {
		String[] ids = getMouseModeIDsForEvents();
		return ids != null ? ids : new String[] { "Gestures" };
	}

	/** The mouse event being handled (set while select() runs for a press). */
	public MouseEvent getCurrentMouseEvent() {
		return currentMouseEvent;
	}

	public void setCurrentMouseEvent(MouseEvent e) {
		currentMouseEvent = e;
	}

	public boolean isHighlightable(OMGraphic omg) {
		return false;
	}

	public boolean isSelectable(OMGraphic omg) {
		return false;
	}

	public void highlight(OMGraphic omg) {
	}

	public void unhighlight(OMGraphic omg) {
	}

	/** The graphics were selected with the mouse: they are shown selected. */
	public void select(OMGraphicList omgl) {
		if (omgl != null) {
			omgl.select();
			repaint();
		}
	}

	public void deselect(OMGraphicList omgl) {
		if (omgl != null) {
			omgl.deselect();
			repaint();
		}
	}

	/** The text for the information line about the graphic, or null. */
	public String getInfoText(OMGraphic omg) {
		return null;
	}

	/** The tool tip for the graphic, or null. */
	public String getToolTipTextFor(OMGraphic omg) {
		return null;
	}

	public boolean receivesMapEvents() {
		return false;
	}
}
