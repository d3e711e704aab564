/*
 * Point graphic whose name is read from a "Label" text labeler attribute, with constructors passed
 * straight to the parent.
 */
package weldalin.map.omGraphics;

import weldalin.map.MObject;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMTextLabeler;

public class MPoint extends OMPoint implements MObject {
	
	private static final long serialVersionUID = 1L;
	
	public MPoint() {
		super();
	}
	
	public MPoint(double lat, double lon) {
		super(lat, lon);
	}

	public MPoint(double lat, double lon, int radius) {
		super(lat, lon, radius);
	}

	public MPoint(double lat, double lon, int radius_x, int radius_y) {
		super(lat, lon, radius_x, radius_y);
	}
	
	public MPoint(double lat, double lon, int radius_x, int radius_y, int pixelRadius) {
		super(lat, lon, radius_x, radius_y, pixelRadius);
	}
	
	public MPoint(int x, int y) {
		super(x, y);
	}
	
	public MPoint(int x, int y, int pixelRadius) {
		super(x, y, pixelRadius);
	}
	
	@Override
    public String getName() {
		OMLabeler labeler = (OMLabeler) getAttribute("Label");
		if (labeler != null)
			return ((OMTextLabeler)labeler).getData();
		else
			return null;
    }
}
