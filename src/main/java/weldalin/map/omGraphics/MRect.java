/*
 * An OMRect that also implements MObject. Its name is read from a text labeler in its "Label"
 * attribute, and its position is the rectangle's north-west corner.
 */
package weldalin.map.omGraphics;

import weldalin.map.MObject;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMTextLabeler;

/**
 * OMRect whose name comes from an OMTextLabeler held in its "Label" attribute.
 */
public class MRect extends OMRect implements MObject {

	private static final long serialVersionUID = 1L;

	public MRect() {
		super();
	}

	public MRect(double lt1, double ln1, double lt2, double ln2, int lType) {
		super(lt1, ln1, lt2, ln2, lType);
	}

	public MRect(int px1, int py1, int px2, int py2) {
		super(px1, py1, px2, py2);
	}

	public MRect(double lt1, double ln1, int px1, int py1, int px2, int py2) {
		super(lt1, ln1, px1, py1, px2, py2);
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

	/** Северо-западный угол. */
	public double getLat() {
		return getNorthLat();
	}

	public double getLon() {
		// The west longitude is paired with the north latitude from getLat.
		return getWestLon();
	}
}
