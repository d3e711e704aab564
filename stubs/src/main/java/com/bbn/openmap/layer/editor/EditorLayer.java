// Stand-in for OpenMap's com.bbn.openmap.layer.editor.EditorLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.gui.ToolPanel;
import com.bbn.openmap.layer.DrawingToolLayer;
import com.bbn.openmap.util.PropUtils;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A layer with its own editor tool ("prefix.editor", a class made with this layer): the tool's
 * face goes into the map's tool bar and its drawing tool draws this layer's graphics. The layer
 * has its own mouse mode, in which it takes the mouse.
 */
public class EditorLayer extends DrawingToolLayer {

	private static final long serialVersionUID = 1L;

	protected transient EditorTool editorTool;
	protected transient EditorLayerMouseMode elmm;

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		String className = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "editor");
		if (className == null) {
			return;
		}
		try {
			editorTool = (EditorTool) Class.forName(className).getConstructor(EditorLayer.class).newInstance(this);
			if (editorTool instanceof PropertyConsumer) {
				((PropertyConsumer) editorTool).setProperties(prefix, props);
			}
			if (editorTool instanceof DrawingEditorTool) {
				setDrawingTool(((DrawingEditorTool) editorTool).getDrawingTool());
			}
		} catch (Throwable e) {
			System.err.println("EditorLayer: can't create editor " + className + " for " + prefix + ": " + e);
		}
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		if (editorTool != null) {
			props.put(PropUtils.getScopedPropertyPrefix(this) + "editor", editorTool.getClass().getName());
		}
		return props;
	}

	public EditorTool getEditorTool() {
		return editorTool;
	}

	/** The layer's own mouse mode, named after the layer. */
	public EditorLayerMouseMode getMouseMode() {
		if (elmm == null) {
			elmm = new EditorLayerMouseMode(getName() == null ? "Editor" : getName(), true);
		}
		return elmm;
	}

	public String[] getMouseModeServiceList() {
		List<String> ids = new ArrayList<String>(Arrays.asList(super.getMouseModeServiceList()));
		String own = getMouseMode().getID();
		if (!ids.contains(own)) {
			ids.add(own);
		}
		return ids.toArray(new String[0]);
	}

	public void findAndInit(Object someObj) {
		super.findAndInit(someObj);
		if (editorTool != null) {
			editorTool.findAndInit(someObj);
			if (someObj instanceof ToolPanel) {
				Container face = editorTool.getFace();
				if (face != null) {
					((ToolPanel) someObj).add(face);
				}
			}
		}
	}

	public void findAndUndo(Object someObj) {
		super.findAndUndo(someObj);
		if (editorTool != null) {
			editorTool.findAndUndo(someObj);
		}
	}
}
