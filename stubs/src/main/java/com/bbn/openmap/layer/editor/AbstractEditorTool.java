// Stand-in for OpenMap's com.bbn.openmap.layer.editor.AbstractEditorTool: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

import java.awt.Container;

/** An editor tool of a layer, with a face that shows only while the tool is visible. */
public abstract class AbstractEditorTool implements EditorTool {

	protected EditorLayer layer;
	protected Container face;
	protected boolean visible = true;

	protected AbstractEditorTool(EditorLayer layer) {
		this.layer = layer;
	}

	public EditorLayer getLayer() {
		return layer;
	}

	public Container getFace() {
		return face;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		Container f = getFace();
		if (f != null) {
			f.setVisible(visible);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void findAndInit(Object someObj) {
	}

	public void findAndUndo(Object someObj) {
	}
}
