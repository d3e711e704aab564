// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMText: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/** A text at a lat/lon point, a pixel, or a pixel offset from a lat/lon point. */
public class OMText extends OMGraphicAdapter {

	private static final long serialVersionUID = 1L;

	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_CENTER = 1;
	public static final int JUSTIFY_RIGHT = 2;
	public static final int BASELINE_BOTTOM = 0;
	public static final int BASELINE_MIDDLE = 1;
	public static final int BASELINE_TOP = 2;

	public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);

	protected double lat;
	protected double lon;
	protected int x;
	protected int y;
	protected String data = "";
	protected Font font = DEFAULT_FONT;
	protected int justify = JUSTIFY_LEFT;
	protected int baseline = BASELINE_BOTTOM;
	protected double rotationAngle;
	/** Where the text starts on the screen (after generate). */
	protected transient Point2D pt;

	public OMText() {
		renderType = RENDERTYPE_UNKNOWN;
	}

	public OMText(double lt, double ln, String stuff, int just) {
		this(lt, ln, stuff, DEFAULT_FONT, just);
	}

	public OMText(double lt, double ln, String stuff, Font font, int just) {
		renderType = RENDERTYPE_LATLON;
		lat = lt;
		lon = ln;
		setData(stuff);
		this.font = font;
		justify = just;
	}

	public OMText(int px1, int py1, String stuff, int just) {
		this(px1, py1, stuff, DEFAULT_FONT, just);
	}

	public OMText(int px1, int py1, String stuff, Font font, int just) {
		renderType = RENDERTYPE_XY;
		x = px1;
		y = py1;
		setData(stuff);
		this.font = font;
		justify = just;
	}

	public OMText(double lt, double ln, float offX, float offY, String aString, int just) {
		this(lt, ln, offX, offY, aString, DEFAULT_FONT, just);
	}

	public OMText(double lt, double ln, float offX, float offY, String aString, Font font, int just) {
		renderType = RENDERTYPE_OFFSET;
		lat = lt;
		lon = ln;
		x = (int) offX;
		y = (int) offY;
		setData(aString);
		this.font = font;
		justify = just;
	}

	public String getData() {
		return data;
	}

	public void setData(String d) {
		data = d == null ? "" : d;
		setNeedToRegenerate(true);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f == null ? DEFAULT_FONT : f;
		setNeedToRegenerate(true);
	}

	public int getJustify() {
		return justify;
	}

	public void setJustify(int j) {
		justify = j;
		setNeedToRegenerate(true);
	}

	public void setBaseline(int b) {
		baseline = b;
		setNeedToRegenerate(true);
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLat(double lat) {
		this.lat = lat;
		setNeedToRegenerate(true);
	}

	public void setLon(double lon) {
		this.lon = lon;
		setNeedToRegenerate(true);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
		setNeedToRegenerate(true);
	}

	public void setY(int y) {
		this.y = y;
		setNeedToRegenerate(true);
	}

	public double getRotationAngle() {
		return rotationAngle;
	}

	/** Turns the text by the angle (radians) around its start point. */
	public void setRotationAngle(double angle) {
		rotationAngle = angle;
		setNeedToRegenerate(true);
	}

	private static FontMetrics metrics(Font f) {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return g.getFontMetrics(f);
		} finally {
			g.dispose();
		}
	}

	public boolean generate(Projection proj) {
		Point2D anchor;
		switch (renderType) {
		case RENDERTYPE_XY:
			anchor = new Point2D.Double(x, y);
			break;
		case RENDERTYPE_LATLON:
		case RENDERTYPE_OFFSET:
			if (proj == null) {
				return false;
			}
			anchor = proj.forward(lat, lon);
			if (renderType == RENDERTYPE_OFFSET) {
				anchor = new Point2D.Double(anchor.getX() + x, anchor.getY() + y);
			}
			break;
		default:
			return false;
		}
		placeAt(anchor);
		setNeedToRegenerate(false);
		return true;
	}

	/** Works out where the text starts and its outline from the anchor point. */
	protected void placeAt(Point2D anchor) {
		FontMetrics fm = metrics(font);
		int w = fm.stringWidth(data);
		double sx = anchor.getX();
		if (justify == JUSTIFY_CENTER) {
			sx -= w / 2.0;
		} else if (justify == JUSTIFY_RIGHT) {
			sx -= w;
		}
		double sy = anchor.getY();
		if (baseline == BASELINE_MIDDLE) {
			sy += (fm.getAscent() - fm.getDescent()) / 2.0;
		} else if (baseline == BASELINE_TOP) {
			sy += fm.getAscent();
		}
		pt = new Point2D.Double(sx, sy);
		Rectangle2D box = new Rectangle2D.Double(sx, sy - fm.getAscent(), w, fm.getAscent() + fm.getDescent());
		GeneralPath gp = new GeneralPath(box);
		if (rotationAngle != 0) {
			gp.transform(AffineTransform.getRotateInstance(rotationAngle, anchor.getX(), anchor.getY()));
		}
		shape = gp;
		rotAnchor = anchor;
	}

	protected transient Point2D rotAnchor;

	public void render(Graphics g) {
		if (!visible || pt == null || getNeedToRegenerate()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (rotationAngle != 0 && rotAnchor != null) {
				g2.rotate(rotationAngle, rotAnchor.getX(), rotAnchor.getY());
			}
			if (shouldRenderFill()) {
				setGraphicsForFill(g2);
				Rectangle2D b = new Rectangle2D.Double(pt.getX() - 1, pt.getY() - metrics(font).getAscent(),
						metrics(font).stringWidth(data) + 2, metrics(font).getHeight());
				g2.fill(b);
			}
			g2.setFont(font);
			setGraphicsColor(g2, getDisplayPaint());
			// This stub draws the data as a single line, while OpenMap's OMText splits it at
			// newlines and draws each part as its own line.
			g2.drawString(data, (float) pt.getX(), (float) pt.getY());
		} finally {
			g2.dispose();
		}
	}

	public float distance(double px, double py) {
		if (shape == null) {
			return Float.POSITIVE_INFINITY;
		}
		return shape.contains(px, py) ? 0f : distanceToEdge(shape, px, py);
	}
}
