package weldalin.map.layer.points;

import weldalin.map.layer.DrawingEditorTool;

import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

/**
 * Инструмент редактирования слоя контрольных точек.
 */
public class PointsDrawingEditorTool extends DrawingEditorTool {


	public PointsDrawingEditorTool(EditorLayer layer) {
		super(layer);
	}

	/**
	 * Creates the drawing tool used for control points.
	 */
	protected OMDrawingTool createDrawingTool() {
        return new PointsDrawingTool();
	}

	/**
	 * Adds the loaders for each kind of control point.
	 */
	public void initDefaultDrawingToolLoaders() {
		addEditToolLoader(new OMUserPointLoader());
		addEditToolLoader(new OMSzzPointLoader());
		addEditToolLoader(new OMHousePointLoader());
		addEditToolLoader(new OMJZonePointLoader());
		addEditToolLoader(new OMOZonePointLoader());
		addEditToolLoader(new OMPZonePointLoader());
	}
}
