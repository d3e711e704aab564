// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;

/**
 * A point: a small square (or circle, when oval) of the radius in pixels at a lat/lon point
 * (lat1, lon1), at a pixel (x, y), or at a pixel offset (x, y) from a lat/lon point.
 */
public class OMPoint extends OMGraphicAdapter {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_RADIUS = 2;

	protected double lat1;
	protected double lon1;
	protected int x;
	protected int y;
	protected int radius = DEFAULT_RADIUS;
	protected boolean isOval;

	public OMPoint() {
		renderType = RENDERTYPE_UNKNOWN;
	}

	public OMPoint(double lat, double lon) {
		this(lat, lon, DEFAULT_RADIUS);
	}

	public OMPoint(double lat, double lon, int radius) {
		renderType = RENDERTYPE_LATLON;
		lat1 = lat;
		lon1 = lon;
		this.radius = radius;
	}

	public OMPoint(double lat, double lon, int offsetx, int offsety) {
		this(lat, lon, offsetx, offsety, DEFAULT_RADIUS);
	}

	public OMPoint(double lat, double lon, int offsetx, int offsety, int radius) {
		renderType = RENDERTYPE_OFFSET;
		lat1 = lat;
		lon1 = lon;
		x = offsetx;
		y = offsety;
		this.radius = radius;
	}

	public OMPoint(int x, int y) {
		this(x, y, DEFAULT_RADIUS);
	}

	public OMPoint(int x, int y, int radius) {
		renderType = RENDERTYPE_XY;
		this.x = x;
		this.y = y;
		this.radius = radius;
	}

	public void set(double lat, double lon) {
		lat1 = lat;
		lon1 = lon;
		setNeedToRegenerate(true);
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
		setNeedToRegenerate(true);
	}

	public void set(double lat, double lon, int x, int y) {
		lat1 = lat;
		lon1 = lon;
		this.x = x;
		this.y = y;
		setNeedToRegenerate(true);
	}

	public double getLat() {
		return lat1;
	}

	public double getLon() {
		return lon1;
	}

	public void setLat(double lat) {
		lat1 = lat;
		setNeedToRegenerate(true);
	}

	public void setLon(double lon) {
		lon1 = lon;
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

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		setNeedToRegenerate(true);
	}

	public boolean isOval() {
		return isOval;
	}

	public void setOval(boolean set) {
		isOval = set;
		setNeedToRegenerate(true);
	}

	/** The screen point of the point, or null when it cannot be placed. */
	protected Point2D screenPoint(Projection proj) {
		switch (renderType) {
		case RENDERTYPE_XY:
			return new Point2D.Double(x, y);
		case RENDERTYPE_LATLON:
		case RENDERTYPE_OFFSET:
			if (proj == null || !proj.isPlotable(lat1, lon1)) {
				return null;
			}
			Point2D p = proj.forward(lat1, lon1);
			if (renderType == RENDERTYPE_OFFSET) {
				p.setLocation(p.getX() + x, p.getY() + y);
			}
			return p;
		default:
			return null;
		}
	}

	public boolean generate(Projection proj) {
		setShape(null);
		Point2D p = screenPoint(proj);
		if (p == null) {
			setNeedToRegenerate(true);
			return false;
		}
		int x1 = (int) p.getX() - radius;
		int y1 = (int) p.getY() - radius;
		if (isOval) {
			shape = new GeneralPath(new Ellipse2D.Float(x1, y1, radius * 2, radius * 2));
		} else {
			shape = createBoxShape(x1, y1, radius * 2, radius * 2);
		}
		initLabelingDuringGenerate();
		setLabelLocation(new Point2D.Double(p.getX() + radius + 2, p.getY()));
		setNeedToRegenerate(false);
		return true;
	}

	/** A point drawn as a picture centered on its place. */
	public static class Image extends OMPoint {

		private static final long serialVersionUID = 1L;

		protected transient java.awt.Image image;
		protected int imageX;
		protected int imageY;

		public Image() {
		}

		public Image(double lat, double lon) {
			super(lat, lon);
		}

		public Image(double lat, double lon, int offsetx, int offsety) {
			super(lat, lon, offsetx, offsety);
		}

		public Image(int x, int y) {
			super(x, y);
		}

		public Image(int x, int y, int radius) {
			super(x, y, radius);
		}

		public Image(double lat, double lon, java.awt.Image image) {
			super(lat, lon);
			this.image = image;
		}

		public java.awt.Image getImage() {
			return image;
		}

		public void setImage(java.awt.Image image) {
			this.image = image;
			setNeedToRegenerate(true);
		}

		public boolean generate(Projection proj) {
			if (image == null) {
				return super.generate(proj);
			}
			setShape(null);
			Point2D p = screenPoint(proj);
			if (p == null) {
				setNeedToRegenerate(true);
				return false;
			}
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			imageX = (int) p.getX() - w / 2;
			imageY = (int) p.getY() - h / 2;
			shape = createBoxShape(imageX, imageY, w, h);
			initLabelingDuringGenerate();
			setLabelLocation(new Point2D.Double(imageX + w, p.getY()));
			setNeedToRegenerate(false);
			return true;
		}

		public void render(Graphics g) {
			if (image == null || !isUseImage()) {
				super.render(g);
				return;
			}
			if (!isRenderable()) {
				return;
			}
			g.drawImage(image, imageX, imageY, null);
			if (isSelected()) {
				setGraphicsForEdge(g);
				draw(g);
			}
			renderLabel(g);
		}

		/** Whether the picture (not the plain point) is drawn. */
		public boolean isUseImage() {
			return true;
		}

		public float distance(double px, double py) {
			if (shape == null) {
				return Float.POSITIVE_INFINITY;
			}
			return shape.contains(px, py) ? 0f : distanceToEdge(shape, px, py);
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeObject(image == null ? null : new ImageIcon(image));
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			ImageIcon icon = (ImageIcon) in.readObject();
			image = icon == null ? null : icon.getImage();
		}
	}
}
