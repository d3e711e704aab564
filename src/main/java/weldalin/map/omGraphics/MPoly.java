/*
 * Wraps an OpenMap polygon so it also satisfies MObject: every constructor passes its arguments
 * unchanged to the matching OMPoly constructor, and the only added behaviour is reading a display
 * name from the graphic's label attribute.
 */
package weldalin.map.omGraphics;

import weldalin.map.MObject;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMTextLabeler;

public class MPoly extends OMPoly implements MObject {
	private static final long serialVersionUID = 1L;

	public MPoly() {
		super();
	}

	public MPoly(double[] llPoints, int units, int lType) {
		super(llPoints, units, lType);
	}

	public MPoly(double[] llPoints, int units, int lType, int nsegs) {
		super(llPoints, units, lType, nsegs);
	}

	public MPoly(int[] xypoints) {
		super(xypoints);
	}

	public MPoly(int[] xPoints, int[] yPoints) {
		super(xPoints, yPoints);
	}

	public MPoly(double latPoint, double lonPoint, int[] xypoints, int cMode) {
		super(latPoint, lonPoint, xypoints, cMode);
	}

	public MPoly(double latPoint, double lonPoint, int[] xPoints,
			int[] yPoints, int cMode) {
		super(latPoint, lonPoint, xPoints, yPoints, cMode);
	}

	public String getName() {
		// The name is read from the "Label" attribute, which is expected to hold an OMTextLabeler
		// whose text is returned; with no such attribute set, the result is null.
		OMLabeler labeler = (OMLabeler) getAttribute("Label");
		if (labeler != null) {
			return ((OMTextLabeler) labeler).getData();
		} else
			return null;
	}

}
