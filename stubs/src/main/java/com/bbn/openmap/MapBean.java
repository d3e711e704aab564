// Stand-in for OpenMap's com.bbn.openmap.MapBean: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.event.ProjectionSupport;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.event.ZoomListener;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The map: a component that holds the visible layers as its children (the first child on top)
 * over a background, and hands its projection to every projection listener (the layers) when
 * the view changes. The projection takes the size of the component.
 */
public class MapBean extends JComponent implements ZoomListener, LightMapHandlerChild {

	private static final long serialVersionUID = 1L;

	protected Projection projection;
	protected ProjectionSupport projectionSupport = new ProjectionSupport(this);
	protected ProjectionFactory projectionFactory;
	protected Layer[] currentLayers = new Layer[0];
	protected final java.util.concurrent.CopyOnWriteArrayList<com.bbn.openmap.event.PaintListener> painters = new java.util.concurrent.CopyOnWriteArrayList<com.bbn.openmap.event.PaintListener>();

	public MapBean() {
		setLayout(null);
		setBackground(new Color(0xff, 0xff, 0xf4));
		setOpaque(true);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				fitProjection();
			}
		});
	}

	/** Sets the projection's size to the component's inner size and tells the listeners. */
	protected void fitProjection() {
		if (projection instanceof Proj) {
			Insets in = getInsets();
			int w = getWidth() - in.left - in.right;
			int h = getHeight() - in.top - in.bottom;
			if (w > 0 && h > 0 && (w != projection.getWidth() || h != projection.getHeight())) {
				Proj p = (Proj) projection.makeClone();
				p.setWidth(w);
				p.setHeight(h);
				setProjection(p);
			}
		}
		layoutLayers();
	}

	/** The paint of the map's background. */
	public java.awt.Paint getBckgrnd() {
		return getBackground();
	}

	/**
	 * This stub ignores a paint that is not a Color. OpenMap's MapBean keeps such a paint and
	 * fills the background with it.
	 */
	public void setBckgrnd(java.awt.Paint paint) {
		if (paint instanceof Color) {
			setBackground((Color) paint);
		}
	}

	public ProjectionFactory getProjectionFactory() {
		if (projectionFactory == null) {
			projectionFactory = new ProjectionFactory();
		}
		return projectionFactory;
	}

	public void setProjectionFactory(ProjectionFactory factory) {
		projectionFactory = factory;
	}

	public Projection getProjection() {
		return projection;
	}

	/** Shows the map in this projection; the listeners get it at once. */
	public void setProjection(Projection proj) {
		if (proj == null) {
			return;
		}
		projection = proj;
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom;
		if (proj instanceof Proj && w > 0 && h > 0 && (proj.getWidth() != w || proj.getHeight() != h)) {
			Proj p = (Proj) proj.makeClone();
			p.setWidth(w);
			p.setHeight(h);
			projection = p;
		}
		fireProjectionChanged();
		repaint();
	}

	/** The listeners get the projection only while the map is on a screen (see addNotify). */
	protected void fireProjectionChanged() {
		if (isDisplayable()) {
			projectionSupport.fireProjectionChanged(projection);
		}
	}

	/** Put on a screen: the layers get the current projection and prepare their graphics. */
	public void addNotify() {
		super.addNotify();
		if (projection != null) {
			fireProjectionChanged();
		}
	}

	public float getScale() {
		return projection == null ? 0f : projection.getScale();
	}

	public void setScale(float newScale) {
		if (projection instanceof Proj) {
			Proj p = (Proj) projection.makeClone();
			p.setScale(newScale);
			setProjection(p);
		}
	}

	public Point2D getCenter() {
		return projection == null ? null : projection.getCenter();
	}

	public void setCenter(double lat, double lon) {
		if (projection instanceof Proj) {
			Proj p = (Proj) projection.makeClone();
			p.setCenter(lat, lon);
			setProjection(p);
		}
	}

	public void setCenter(Point2D llp) {
		setCenter(llp.getY(), llp.getX());
	}

	public void zoom(ZoomEvent evt) {
		if (evt.isAbsolute()) {
			setScale(evt.getAmount());
		} else if (evt.isRelative()) {
			setScale(getScale() * evt.getAmount());
		}
	}

	public synchronized void addProjectionListener(ProjectionListener l) {
		projectionSupport.add(l);
		if (projection != null && isDisplayable()) {
			l.projectionChanged(new com.bbn.openmap.event.ProjectionEvent(this, projection));
		}
	}

	public synchronized void removeProjectionListener(ProjectionListener l) {
		projectionSupport.remove(l);
	}

	/** Shows these layers, the first one on top. */
	public void setLayers(Layer[] layers) {
		for (Layer l : currentLayers) {
			boolean kept = false;
			for (Layer n : layers) {
				kept |= n == l;
			}
			if (!kept) {
				removeProjectionListener(l);
				l.removed(this);
			}
		}
		removeAll();
		for (Layer l : layers) {
			add(l);
		}
		layoutLayers();
		Layer[] old = currentLayers;
		currentLayers = layers.clone();
		for (Layer l : layers) {
			boolean had = false;
			for (Layer o : old) {
				had |= o == l;
			}
			if (!had) {
				l.added(this);
				addProjectionListener(l);
			}
		}
		repaint();
	}

	public Layer[] getLayers() {
		return currentLayers.clone();
	}

	protected void layoutLayers() {
		Insets in = getInsets();
		for (Component c : getComponents()) {
			c.setBounds(in.left, in.top, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
		}
	}

	public void doLayout() {
		layoutLayers();
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		for (com.bbn.openmap.event.PaintListener p : painters) {
			Graphics gc = g.create();
			try {
				p.listenerPaint(this, gc);
			} finally {
				gc.dispose();
			}
		}
	}

	public void addPaintListener(com.bbn.openmap.event.PaintListener l) {
		painters.addIfAbsent(l);
	}

	public void removePaintListener(com.bbn.openmap.event.PaintListener l) {
		painters.remove(l);
	}

	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

	/** Paints the map without the component's border, for images and printing. */
	public void paintMap(Graphics g) {
		Insets in = getInsets();
		Graphics g2 = g.create();
		g2.translate(-in.left, -in.top);
		paintComponent(g2);
		for (int i = getComponentCount() - 1; i >= 0; i--) {
			Component c = getComponent(i);
			if (c.isVisible()) {
				Graphics gc = g.create();
				c.paint(gc);
				gc.dispose();
			}
		}
		g2.dispose();
		for (com.bbn.openmap.event.PaintListener p : painters) {
			Graphics gc = g.create();
			p.listenerPaint(this, gc);
			gc.dispose();
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof ProjectionFactory) {
			setProjectionFactory((ProjectionFactory) someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == projectionFactory) {
			projectionFactory = null;
		}
	}

	/** Lets go of the layers and listeners. */
	public void dispose() {
		setLayers(new Layer[0]);
		projectionSupport.clear();
	}
}
