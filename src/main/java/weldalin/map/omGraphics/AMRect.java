/*
 * Rectangle map object that reports its position in degrees and a name read from its "Label" text
 * labeler.
 */
package weldalin.map.omGraphics;

import weldalin.map.MObject;
import weldalin.map.layer.AbstractRect;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMTextLabeler;

import java.awt.geom.Point2D;

/**
 * Rectangle map object; its name is taken from the label attribute.
 */
public class AMRect extends AbstractRect implements MObject {

	private static final long serialVersionUID = 1L;

	public AMRect() {
        super();
    }

    public AMRect(UTMProjection proj, Point2D p1, Point2D p2, double r) {
        super(proj, p1, p2, r);
    }

    public double getLat() {
        // getLatLonArray holds radians, with latitude at index 0 and longitude at index 1, so both
        // getters convert to degrees.
        double[] d = getLatLonArray();
        return Math.toDegrees(d[0]);
    }

    public double getLon() {
        double[] d = getLatLonArray();
        return Math.toDegrees(d[1]);
    }

    public String getName() {
        // The label must be an OMTextLabeler for the cast to succeed. With no label attribute, the
        // name is null.
        OMLabeler labeler = (OMLabeler)getAttribute("Label");
        if (labeler != null) {
            return ((OMTextLabeler)labeler).getData();
        }
        
        return null;
    }


}
