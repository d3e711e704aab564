package weldalin.map.layer;

import weldalin.map.event.OMDrawingToolMouseMode;

/**
 * Инструмент рисования, режим мыши которого показывает координаты в метрах и градусах.
 */
public class OMDrawingTool extends com.bbn.openmap.tools.drawing.OMDrawingTool {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns weldalin.map.event.OMDrawingToolMouseMode, which has the same simple name as the
	 * library class it replaces.
	 */
	protected com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode createMouseMode() {
		return new OMDrawingToolMouseMode(this);
	}
}
