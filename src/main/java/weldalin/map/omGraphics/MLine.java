/*
 * An OMLine that also implements MObject. Its name is read from a text labeler in its "Label"
 * attribute, and its position is the line's first point.
 */
package weldalin.map.omGraphics;

import weldalin.map.MObject;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMTextLabeler;

/**
 * OMLine whose name comes from an OMTextLabeler held in its "Label" attribute.
 */
public class MLine extends OMLine implements MObject {

	private static final long serialVersionUID = 1L;

	public MLine() {
		super();
	}

	public MLine(double lat_1, double lon_1, double lat_2, double lon_2, int lineType) {
		super(lat_1, lon_1, lat_2, lon_2, lineType);
	}

	public MLine(double lat_1, double lon_1, int x1, int y1, int x2, int y2) {
		super(lat_1, lon_1, x1, y1, x2, y2);
	}

	public MLine(int x1, int y1, int x2, int y2) {
		super(x1, y1, x2, y2);
	}

	public String getName() {
		// If the "Label" attribute holds any labeler, it is cast to OMTextLabeler. With no label
		// the name is null.
		OMLabeler labeler = (OMLabeler) getAttribute("Label");
		if (labeler != null)
			return ((OMTextLabeler) labeler).getData();
		else
			return null;
	}

	/** Начальная точка линии. */
	public double getLat() {
		// getLL lists coordinates as latitude, longitude pairs, so index 0 is the first latitude
		// and index 1 the first longitude.
		return getLL()[0];
	}

	public double getLon() {
		return getLL()[1];
	}
}
