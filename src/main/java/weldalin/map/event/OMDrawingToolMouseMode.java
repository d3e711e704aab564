/*
 * Drawing-tool mouse mode that uses the local coordinate format and, once a drawing or edit ends
 * on mouse release, switches to the select mode.
 */
package weldalin.map.event;

import weldalin.map.util.coordFormatter.CoordFormatter;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

import java.awt.event.MouseEvent;

/**
 * Режим рисования с собственным форматированием координат.
 */
public class OMDrawingToolMouseMode extends
		com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode {
	private static final long serialVersionUID = 1L;

	public OMDrawingToolMouseMode() {
		coordFormatter = new CoordFormatter();
	}

	public OMDrawingToolMouseMode(OMDrawingTool omdt) {
		super(omdt);
		coordFormatter = new CoordFormatter();
	}
	
	/*
	 * Event handling
	 */

	/**
	 * После завершения редактирования графики переключаемся в режим выбора.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		EditableOMGraphic graphic = getCurrentGraphic();//запоминаем графику
		// Read before the parent handles the release, because the parent can clear the current
		// graphic; a non-null moving point means one point is being dragged.
		boolean ismoving = graphic != null && graphic.getMovingPoint() != null;
		super.mouseReleased(e);
		// Switches only if a graphic existed, no point was being dragged, and no graphic is
		// current after the release.
		if (!ismoving && graphic != null && getCurrentGraphic() == null) { //переключаем режим выбора
			drawingTool.getMouseDelegator().setActiveMouseModeWithID(SelectMouseMode.modeID);
		}
	}
}
