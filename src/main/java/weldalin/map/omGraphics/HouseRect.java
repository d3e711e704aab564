/*
 * Map rectangle for a house with a fixed gray style and a height kept in its attribute map under
 * "height". Corner coordinates come from the parent's calculation and are cached. Computing them
 * also records the distance between the two defining points as the length. contains tests a point
 * by rotating it into the rectangle's unrotated frame. The name comes from a "Label" text labeler
 * attribute, and the position from the parent's lat/lon points.
 */
package weldalin.map.omGraphics;

import weldalin.map.House;
import weldalin.map.layer.AbstractRect;
import weldalin.map.proj.UTMProjection;

import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMTextLabeler;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;

public class HouseRect extends AbstractRect implements House {
	
	private static final long serialVersionUID = 1L;
	
	public final static Color fillColor = new Color(128, 128, 128, 50);
	public final static Color lineColor = Color.gray;
	
	private double length;
	/**
	 * Cached corner array, filled on first use. It is transient, so after deserialization it is
	 * rebuilt on demand.
	 */
	private transient double[] coords;
	
	public HouseRect() {
		super();
		init();
	}
	
	public HouseRect(UTMProjection proj, Point2D p1, Point2D p2, double width, int omunits) {
		super(proj, p1, p2, width);
		init();
	}
	
	/**
	 * Replaces the attribute map with a new one holding only a default height of 5.0, so any
	 * attributes set by the superclass constructor are dropped.
	 */
	private void init() {
		setSelectPaint(Color.black);
		setLinePaint(lineColor);
		setFillPaint(fillColor);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("height", 5.0);
		setAttributes(map);
	}
	
	public double getLength() {
		return length;
	}
	
	@Override
	public double[] getCoords() {
		if (coords == null)
			coords = getCoords(getP1(), getP2(), getWidth());
		return coords;
	}
	
	@Override
	protected double[] getCoords(Point2D p1, Point2D p2, double w) {
		length = p1.distance(p2);
		coords = super.getCoords(p1, p2, w);
		return coords;
	}
	
	@Override
	public double getHeight() {
		if (getAttributes() != null)
			return (Double) getAttribute("height");
		return 0;
	}
	
	public void setHeight(double height) {
		if (getAttributes() == null)
			setAttributes(new HashMap<Object, Object>());
		getAttributes().put("height", height);
	}
	
	@Override
	public boolean contains(Point2D p) {
		double[] coords = getCoords();
		p = Utilities.rotatePoint(coords[0], coords[1], p.getX(), p.getY(), getAngle());
		Point2D p3 = Utilities.rotatePoint(coords[0], coords[1], coords[4], coords[5], getAngle());
		if (p.getX() >= coords[0] && p.getX() <= p3.getX() && p.getY() <= coords[1] && p.getY() >= p3.getY())
			return true;
		return false;
	}
	
	@Override
	public String getName() {
		OMLabeler labeler = (OMLabeler) getAttribute("Label");
		if (labeler != null)
			return ((OMTextLabeler)labeler).getData();
		else
			return null;
	}
	
	@Override
    public double getLat() {
    	return Math.toDegrees(drawllpts[0]);
    }
        
	@Override
    public double getLon() {
    	return Math.toDegrees(drawllpts[1]);
    }	
}
