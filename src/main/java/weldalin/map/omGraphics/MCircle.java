/*
 * Circle graphic with a name kept as a "Label" text labeler in its attributes. setName creates or
 * updates that labeler and sets hasLabel. generate then places the label straight north of the
 * center at the circle's radius. Latitude and longitude come from the circle's lat/lon center.
 */
package weldalin.map.omGraphics;

import weldalin.map.MObject;

import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;
import java.util.HashMap;

public class MCircle extends OMCircle implements MObject {
	
	private static final long serialVersionUID = 1L;
	
	public MCircle() {
		super();
	}
	
	public MCircle(double latPoint, double lonPoint, int width, int height) {
		super(latPoint, lonPoint, width, height);
	}
	
	public MCircle(int x1, int y1, int width, int height) {
		super(x1, y1, width, height);
	}
	
	public MCircle(double latPoint, double lonPoint, int x1, int y1, int width, int height) {
		super(latPoint, lonPoint, x1, y1, width, height);
	}
	
	public MCircle(double latPoint, double lonPoint, double rad) {
		super(latPoint, lonPoint, rad);
	}
	
	public MCircle(double latPoint, double lonPoint, double radius, Length units) {
		super(latPoint, lonPoint, radius, units);
	}
	
	public MCircle(double latPoint, double lonPoint, double radius, Length units, int nverts) {
		super(latPoint, lonPoint, radius, units, nverts);
	}
	
	/**
	 * Constructor given the LatLonPoint, radius of circle, its radius units and the number of vertices
	 */
	public MCircle(LatLonPoint center, double radius, Length units, int nverts) {
		super(center, radius, units, nverts);
	}
	
	@Override
    public String getName() {
		OMLabeler labeler = (OMLabeler) getAttribute("Label");
		if (labeler != null)
			return ((OMTextLabeler)labeler).getData();
		else
			return null;
    }
	
	/**
	 * The attribute map is created if missing before the labeler is stored. Later calls reuse the
	 * same labeler and change only its text.
	 */
	public void setName(String name) {
		OMLabeler labeler = (OMLabeler) getAttribute("Label");
		if (labeler == null) {
			labeler = new OMTextLabeler(name);
			if (getAttributes() == null)
				setAttributes(new HashMap<Object, Object>());
			getAttributes().put("Label", labeler);
		} else
			((OMTextLabeler)labeler).setData(name);
		hasLabel = true;
	}
	
	@Override
	public boolean generate(Projection proj) {
		// The label point adds the radius, converted from radians to degrees, to the center
		// latitude at the same longitude. E.g. radius 0.001 rad puts it about 0.0573 degrees north
		// of the center before projection.
		boolean result = super.generate(proj);
		if (hasLabel) {
			LatLonPoint llp = new LatLonPoint.Double(center.getLatitude() + Math.toDegrees(radius), center.getLongitude());
			Point2D labelp = proj.forward(llp);
			setLabelLocation(labelp);
		}
		return result;
	}
	
	@Override
    public double getLat() {
    	return getLatLon().getLatitude();
    }
        
	@Override
    public double getLon() {
    	return getLatLon().getLongitude();
    }
}
