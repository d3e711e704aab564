/*
 * Editor tool for emission sources that supplies ESDrawingTool as its drawing tool and registers
 * loaders for line, point and rectangle sources.
 */
package weldalin.map.layer.sources;

import weldalin.map.layer.DrawingEditorTool;

import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

public class ESDrawingEditorTool extends DrawingEditorTool {

	public ESDrawingEditorTool(EditorLayer layer) {
		super(layer);
	}

	protected OMDrawingTool createDrawingTool() {
		return new ESDrawingTool();
	}
	
	public void initDefaultDrawingToolLoaders() {
		addEditToolLoader(new ESLineLoader());
		addEditToolLoader(new ESPointLoader());
		addEditToolLoader(new ESRectLoader()); 
	}

}
