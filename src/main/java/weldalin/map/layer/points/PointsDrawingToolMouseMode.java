/*
 * Mouse mode for editing control points. After a drag moves a point, it writes the new map
 * position back into the control point's UTM coordinates, for a single point or for each control
 * point in a moved list. When a release leaves no graphic being edited, it hands the mouse back to
 * the select mode. changeCoord relies on the drawing tool's projection being a UTMProjection.
 */
package weldalin.map.layer.points;

import weldalin.air.ond86.ControlPoint;
import weldalin.map.event.SelectMouseMode;
import weldalin.map.proj.UTMProjection;
import weldalin.map.util.coordFormatter.CoordFormatter;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

public class PointsDrawingToolMouseMode extends OMDrawingToolMouseMode {

    private static final long serialVersionUID = 1L;

    public PointsDrawingToolMouseMode() {
        super();
        coordFormatter = new CoordFormatter();
    }

    public PointsDrawingToolMouseMode(PointsDrawingTool drawingTool) {
        super(drawingTool);
        coordFormatter = new CoordFormatter();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        EditableOMGraphic graphic = getCurrentGraphic();
        // Read before the superclass handles the release, so the check reflects whether a point
        // was being dragged at that moment.
        boolean ismoving = false;
        if (graphic != null) {
            ismoving = (graphic.getMovingPoint() != null);
        }
        super.mouseReleased(e);
        if (ismoving) {
            OMGraphic omGraphic = graphic.getGraphic();
            if (omGraphic instanceof OMControlPoint) {
                changeCoord(omGraphic);
            } else if (omGraphic instanceof OMGraphicList) {
                for (Iterator<?> it = ((OMGraphicList) omGraphic).iterator(); it.hasNext();) {
                    omGraphic = (OMGraphic) it.next();
                    if (omGraphic instanceof OMControlPoint) {
                        changeCoord(omGraphic);
                    }
                }
            }
        } else if (getCurrentGraphic() == null) {
            // No graphic is left in edit, so control passes back to the select mode.
            drawingTool.getMouseDelegator().setActiveMouseModeWithID(SelectMouseMode.modeID);
        }
    }

    /**
     * Переносит новое положение точки на карте в UTM-координаты контрольной точки.
     */
    private void changeCoord(OMGraphic omGraphic) {
        OMControlPoint ssp = (OMControlPoint) omGraphic;
        ControlPoint cp = ssp.getControlPoint();
        UTMProjection proj = (UTMProjection) getDrawingTool().getProjection();
        // The graphic holds degrees, while radtoUTM takes radians, latitude first; this reverses
        // the conversion done in setControlPoint.
        double lat1 = Math.toRadians(ssp.getLat());
        double lon1 = Math.toRadians(ssp.getLon());
        Point2D.Double up1 = proj.radtoUTM(lat1, lon1);
        cp.setLocation(up1.getX(), up1.getY());
    }


}
