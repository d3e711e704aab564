/*
 * A drawing tool for control points that differs from its parent only in the mouse mode it
 * creates.
 */
package weldalin.map.layer.points;

import weldalin.map.layer.OMDrawingTool;

import com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode;

/**
 * Drawing tool for control points; uses {@link PointsDrawingToolMouseMode}.
 */
public class PointsDrawingTool extends OMDrawingTool {

    private static final long serialVersionUID = 1L;

    protected OMDrawingToolMouseMode createMouseMode() {
        return new PointsDrawingToolMouseMode(this);
    }
}
