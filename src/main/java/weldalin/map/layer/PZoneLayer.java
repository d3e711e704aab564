/*
 * Finds where rays cast from a center point cross the polygons drawn on this layer, turning each
 * crossing into a numbered ControlPoint of kind PZone_Point. Coordinates are converted to UTM
 * through the layer's projection before each edge is tested with Utilities.checkIntersection.
 */
package weldalin.map.layer;

import weldalin.air.ond86.ControlPoint;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.map.proj.UTMProjection;

import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class PZoneLayer extends BaseEditorLayer {
  public static final String LAYER_NAME = "PZONE";
  private static final long serialVersionUID = 1L;

  protected String getLayerName() {
    return LAYER_NAME;
  }
  
  @SuppressWarnings("unchecked")
  public List<ControlPoint> findControlPoints(ControlPoint centerP) {
    List<ControlPoint> points = new ArrayList<ControlPoint>();
    for (OMGraphic g : getList().getTargets()) {
      if (g instanceof OMPoly) {
        OMPoly poly = (OMPoly) g;
        double[] latlon = poly.getLatLonArray();
        findControlPoint(centerP, new Point2D.Double(centerP.getX(), Integer.MAX_VALUE), 1, points, latlon);
        findControlPoint(centerP, new Point2D.Double(Integer.MAX_VALUE, Integer.MAX_VALUE), 2, points, latlon);
        findControlPoint(centerP, new Point2D.Double(Integer.MAX_VALUE, centerP.getY()), 3, points, latlon);
        findControlPoint(centerP, new Point2D.Double(Integer.MAX_VALUE, Integer.MIN_VALUE), 4, points, latlon);
        findControlPoint(centerP, new Point2D.Double(centerP.getX(), Integer.MIN_VALUE), 5, points, latlon);
        findControlPoint(centerP, new Point2D.Double(Integer.MIN_VALUE, Integer.MIN_VALUE), 6, points, latlon);
        findControlPoint(centerP, new Point2D.Double(Integer.MIN_VALUE, centerP.getY()), 7, points, latlon);
        findControlPoint(centerP, new Point2D.Double(Integer.MIN_VALUE, Integer.MAX_VALUE), 8, points, latlon);
      }
    }
    return points;
  }

  private void findControlPoint(ControlPoint centerP, Point2D farPoint, 
      int number, List<ControlPoint> points, double[] latlon) {
    ControlPoint result = new ControlPoint(PointKind.PZone_Point);
    result.setNumber(number);
    // The layer's projection must be a UTMProjection; latlon holds alternating coordinate pairs
    // and needs at least one pair.
    Point2D firstP = ((UTMProjection)getProjection()).radtoUTM(latlon[0], latlon[1]);
    Point2D p2;
    Point2D p1 = firstP;
    int intersections;
    // Walks each edge including the closing one: for a triangle of six values, i=2 tests vertex 0
    // to 1, i=4 tests 1 to 2 and i=6 tests 2 back to 0.
    for (int i=2; i<=latlon.length; i+=2) {
      if (i == latlon.length) {
        p2 = firstP;
      } else {
        p2 = ((UTMProjection)getProjection()).radtoUTM(latlon[i], latlon[i+1]);
      }
      intersections = Utilities.checkIntersection(p1, p2, centerP, farPoint, result);
      // Only the first edge in vertex order that reports exactly one crossing is kept, so each
      // call adds at most one point.
      if (intersections == 1) {
        points.add(result);
        break;
      } else {
        p1 = p2;
      }
    }
  }
}
