/*
 * Drawing-editor tool for the print-area layer. It builds the project's own drawing tool,
 * registers the layer's mouse mode with the delegator it is given, and supplies no face component.
 */
package weldalin.map.layer.printbounds;

import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.layer.editor.DrawingEditorTool;
import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

import java.awt.Container;

/**
 * Editor tool for the print area layer.
 */
public class PrintEditorTool extends DrawingEditorTool {

	public PrintEditorTool(EditorLayer el) {
		super(el);
	}

	protected OMDrawingTool createDrawingTool() {
		// The name is fully qualified because the imported OMDrawingTool is the OpenMap class of
		// the same simple name.
		return new weldalin.map.layer.OMDrawingTool();
	}

	public void setMouseDelegator(MouseDelegator md) {
		// Detaching the old delegator first stops it from notifying this tool after the swap. A
		// null argument only detaches.
		if (mouseDelegator != null) {
			mouseDelegator.removePropertyChangeListener(this);
		}
		mouseDelegator = md;

		if (mouseDelegator == null) {
			return;
		}

		EditorLayer el = (EditorLayer)getLayer();
		if (el != null) {
			mouseDelegator.addMouseMode(el.getMouseMode());
		}
		mouseDelegator.addPropertyChangeListener(this);
	}

	@Override
	public Container getFace() {
		return null;
	}
}
