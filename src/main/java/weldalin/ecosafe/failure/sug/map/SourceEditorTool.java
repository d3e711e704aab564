package weldalin.ecosafe.failure.sug.map;

import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.layer.editor.DrawingEditorTool;
import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

import java.awt.Container;

/**
 * Редактор источника выброса
 */
public class SourceEditorTool extends DrawingEditorTool{
	
	public SourceEditorTool(EditorLayer layer) {
		super(layer);
	}

	/**
	 * создает Drawing Tool заданного типа
	 */
	@Override
	protected OMDrawingTool createDrawingTool() {
		// The project's own drawing tool replaces the OpenMap one.
		return new weldalin.map.layer.OMDrawingTool();
	}
	
	@Override
	public Container getFace(){
		// The tool has no face, so nothing is added to the toolbar.
		return null;
	}

	/**
	 * Sets the OpenMap mouse delegator, which this tool uses to
	 * interact with the map.
	 * 
	 * @param md
	 *            MouseDelegator
	 */
	public void setMouseDelegator(MouseDelegator md) {
		// The old delegator is unhooked first, so property changes are not heard twice.
		if (mouseDelegator != null) {
			mouseDelegator.removePropertyChangeListener(this);
		}
		mouseDelegator = md;
		if (mouseDelegator == null) {
			return;
		}

		EditorLayer el = (EditorLayer) getLayer();
		if (el != null) {
			// The layer's mouse mode is registered, so the delegator can switch to it.
			mouseDelegator.addMouseMode(el.getMouseMode());
		}
		mouseDelegator.addPropertyChangeListener(this);
	}
}
