// Stand-in for OpenMap's com.bbn.openmap.layer.editor.EditorTool: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

import java.awt.Container;

/** The tool bar and tools with which an editor layer's graphics are drawn. */
public interface EditorTool {

	Container getFace();

	void setVisible(boolean visible);

	boolean isVisible();

	void findAndInit(Object someObj);

	void findAndUndo(Object someObj);
}
