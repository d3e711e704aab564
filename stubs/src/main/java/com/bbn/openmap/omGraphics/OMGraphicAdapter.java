// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicAdapter: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The common part of the map graphics: paints and stroke, the screen shape made by generate,
 * drawing (fill, then edge, then the label), picking by distance, attributes.
 */
public abstract class OMGraphicAdapter implements OMGraphic {

	private static final long serialVersionUID = 1L;

	protected int renderType = RENDERTYPE_UNKNOWN;
	protected int lineType = LINETYPE_UNKNOWN;
	protected transient GeneralPath shape;
	protected boolean needToRegenerate = true;
	protected boolean visible = true;
	protected boolean selected;
	protected Paint linePaint = Color.black;
	protected Paint fillPaint = clear;
	protected Paint selectPaint = Color.red;
	protected Paint mattingPaint = Color.darkGray;
	protected transient Paint textureMask;
	protected transient Stroke stroke = BASIC_STROKE;
	protected boolean matted;
	protected Map<Object, Object> attributes;
	protected Object appObject;
	/** Whether the label attribute is drawn (set while generating). */
	protected boolean hasLabel;

	// ------------------------------------------------------------ generate and render

	public abstract boolean generate(Projection proj);

	public boolean regenerate(Projection proj) {
		if (proj == null) {
			return false;
		}
		return generate(proj);
	}

	public void render(Graphics g) {
		if (!isRenderable()) {
			return;
		}
		if (shouldRenderFill()) {
			setGraphicsForFill(g);
			fill(g);
			if (textureMask != null && textureMask != fillPaint) {
				setGraphicsColor(g, textureMask);
				fill(g);
			}
		}
		// The stub keeps matted and mattingPaint but never draws them, unlike OpenMap, whose
		// render draws a wider outline in the matting paint under the edge when the graphic is
		// matted.
		if (shouldRenderEdge()) {
			setGraphicsForEdge(g);
			draw(g);
		}
		renderLabel(g);
	}

	public boolean isRenderable() {
		return visible && shape != null && !needToRegenerate;
	}

	public boolean shouldRenderFill() {
		return !isClear(fillPaint) || textureMask != null;
	}

	public boolean shouldRenderEdge() {
		return !isClear(getDisplayPaint());
	}

	protected void fill(Graphics g) {
		if (shape != null) {
			((Graphics2D) g).fill(shape);
		}
	}

	protected void draw(Graphics g) {
		if (shape != null) {
			((Graphics2D) g).draw(shape);
		}
	}

	protected void setGraphicsForFill(Graphics g) {
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(BASIC_STROKE);
		}
		setGraphicsColor(g, fillPaint);
	}

	protected void setGraphicsForEdge(Graphics g) {
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(stroke == null ? BASIC_STROKE : stroke);
		}
		setGraphicsColor(g, getDisplayPaint());
	}

	protected void setGraphicsColor(Graphics g, Paint paint) {
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setPaint(paint);
		} else if (paint instanceof Color) {
			g.setColor((Color) paint);
		}
	}

	/** The paint of the edge: the select paint while selected. */
	public Paint getDisplayPaint() {
		return selected ? selectPaint : linePaint;
	}

	public static boolean isClear(Paint p) {
		return p == null || (p instanceof Color && ((Color) p).getAlpha() == 0);
	}

	// ------------------------------------------------------------ labels

	/** Called while generating: notes whether there is a label to place and draw. */
	protected void initLabelingDuringGenerate() {
		hasLabel = getAttribute(LABEL) instanceof OMLabeler;
	}

	public void setLabelLocation(Point2D p) {
		Object l = getAttribute(LABEL);
		if (l instanceof OMLabeler && p != null) {
			((OMLabeler) l).setLocation(p);
		}
	}

	public void setLabelLocation(Point p) {
		setLabelLocation((Point2D) p);
	}

	/** Puts the label at the right edge of the shape, halfway down. */
	public void setLabelLocation(Shape s) {
		if (s != null) {
			Rectangle2D r = s.getBounds2D();
			setLabelLocation(new Point2D.Double(r.getMaxX() + 2, r.getCenterY()));
		}
	}

	public void renderLabel(Graphics g) {
		Object l = getAttribute(LABEL);
		if (hasLabel && l instanceof OMLabeler) {
			((OMLabeler) l).render(g);
		}
	}

	// ------------------------------------------------------------ shapes

	/** A path through the points, closed when isPolygon. */
	public static GeneralPath createShape(float[] xpoints, float[] ypoints, boolean isPolygon) {
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		if (xpoints == null || ypoints == null || xpoints.length == 0) {
			return path;
		}
		int n = Math.min(xpoints.length, ypoints.length);
		path.moveTo(xpoints[0], ypoints[0]);
		for (int i = 1; i < n; i++) {
			path.lineTo(xpoints[i], ypoints[i]);
		}
		if (isPolygon) {
			path.closePath();
		}
		return path;
	}

	public static GeneralPath createShape(int[] xpoints, int[] ypoints, boolean isPolygon) {
		float[] xs = new float[xpoints.length];
		float[] ys = new float[ypoints.length];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = xpoints[i];
			ys[i] = ypoints[i];
		}
		return createShape(xs, ys, isPolygon);
	}

	public static GeneralPath createBoxShape(int x, int y, int width, int height) {
		return new GeneralPath(new Rectangle2D.Float(x, y, width, height));
	}

	public GeneralPath getShape() {
		return shape;
	}

	public void setShape(GeneralPath shape) {
		this.shape = shape;
	}

	public float distance(double x, double y) {
		if (shape == null) {
			return Float.POSITIVE_INFINITY;
		}
		if (shouldRenderFill() && shape.contains(x, y)) {
			return 0f;
		}
		return distanceToEdge(shape, x, y);
	}

	/** Pixel distance from the point to the nearest segment of the shape's outline. */
	public static float distanceToEdge(Shape s, double x, double y) {
		double best = Double.POSITIVE_INFINITY;
		java.awt.geom.PathIterator it = s.getPathIterator(null, 1.0);
		double[] c = new double[6];
		double sx = 0, sy = 0, px = 0, py = 0;
		boolean any = false;
		while (!it.isDone()) {
			int t = it.currentSegment(c);
			if (t == java.awt.geom.PathIterator.SEG_MOVETO) {
				sx = px = c[0];
				sy = py = c[1];
				best = Math.min(best, Point2D.distance(x, y, px, py));
			} else if (t == java.awt.geom.PathIterator.SEG_LINETO) {
				best = Math.min(best, java.awt.geom.Line2D.ptSegDist(px, py, c[0], c[1], x, y));
				px = c[0];
				py = c[1];
			} else if (t == java.awt.geom.PathIterator.SEG_CLOSE) {
				best = Math.min(best, java.awt.geom.Line2D.ptSegDist(px, py, sx, sy, x, y));
				px = sx;
				py = sy;
			}
			any = true;
			it.next();
		}
		return any ? (float) best : Float.POSITIVE_INFINITY;
	}

	public boolean contains(double x, double y) {
		return shape != null && shape.contains(x, y);
	}

	// ------------------------------------------------------------ state

	public int getRenderType() {
		return renderType;
	}

	public void setRenderType(int renderType) {
		this.renderType = renderType;
		setNeedToRegenerate(true);
	}

	public int getLineType() {
		return lineType;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
		setNeedToRegenerate(true);
	}

	public boolean getNeedToRegenerate() {
		return needToRegenerate;
	}

	public void setNeedToRegenerate(boolean value) {
		needToRegenerate = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLinePaint(Paint paint) {
		linePaint = paint == null ? Color.black : paint;
	}

	public Color getLineColor() {
		return linePaint instanceof Color ? (Color) linePaint : Color.black;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public void setFillPaint(Paint paint) {
		fillPaint = paint == null ? clear : paint;
	}

	public Color getFillColor() {
		return fillPaint instanceof Color ? (Color) fillPaint : clear;
	}

	public Paint getSelectPaint() {
		return selectPaint;
	}

	public void setSelectPaint(Paint paint) {
		selectPaint = paint == null ? Color.black : paint;
	}

	public Color getSelectColor() {
		return selectPaint instanceof Color ? (Color) selectPaint : Color.black;
	}

	public Paint getMattingPaint() {
		return mattingPaint;
	}

	public void setMattingPaint(Paint paint) {
		mattingPaint = paint;
	}

	public boolean isMatted() {
		return matted;
	}

	public void setMatted(boolean set) {
		matted = set;
	}

	public Paint getTextureMask() {
		return textureMask;
	}

	public void setTextureMask(Paint paint) {
		textureMask = paint;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke == null ? BASIC_STROKE : stroke;
	}

	public void select() {
		selected = true;
	}

	public void deselect() {
		selected = false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean set) {
		selected = set;
	}

	public Object getAttribute(Object key) {
		return attributes == null ? null : attributes.get(key);
	}

	public void putAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<Object, Object>();
		}
		attributes.put(key, value);
	}

	public Object removeAttribute(Object key) {
		return attributes == null ? null : attributes.remove(key);
	}

	public Map<Object, Object> getAttributes() {
		return attributes;
	}

	@SuppressWarnings("unchecked")
	public void setAttributes(Map<?, ?> atts) {
		attributes = (Map<Object, Object>) atts;
	}

	public Object getAppObject() {
		return appObject;
	}

	public void setAppObject(Object obj) {
		appObject = obj;
	}

	public String getDescription() {
		return getClass().getSimpleName();
	}

	// ------------------------------------------------------------ serialization

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (stroke instanceof BasicStroke) {
			BasicStroke bs = (BasicStroke) stroke;
			out.writeBoolean(true);
			out.writeFloat(bs.getLineWidth());
			out.writeInt(bs.getEndCap());
			out.writeInt(bs.getLineJoin());
			out.writeFloat(bs.getMiterLimit());
			out.writeObject(bs.getDashArray());
			out.writeFloat(bs.getDashPhase());
		} else {
			out.writeBoolean(false);
		}
		out.writeObject(textureMask instanceof java.io.Serializable ? textureMask : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		stroke = BASIC_STROKE;
		if (in.readBoolean()) {
			float w = in.readFloat();
			int cap = in.readInt();
			int join = in.readInt();
			float miter = in.readFloat();
			float[] dash = (float[]) in.readObject();
			float phase = in.readFloat();
			stroke = new BasicStroke(w, cap, join, miter, dash, phase);
		}
		textureMask = (Paint) in.readObject();
		needToRegenerate = true;
	}
}
