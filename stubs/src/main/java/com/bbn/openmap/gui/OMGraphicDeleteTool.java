// Stand-in for OpenMap's com.bbn.openmap.gui.OMGraphicDeleteTool: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.tools.drawing.OMDrawingTool;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/** A tool bar button that deletes the graphic being edited. */
public class OMGraphicDeleteTool extends OMToolComponent {

	private static final long serialVersionUID = 1L;

	protected final transient List<OMDrawingTool> tools = new ArrayList<OMDrawingTool>();
	protected JButton button;

	public OMGraphicDeleteTool() {
		setKey("deletetool");
	}

	public Container getFace() {
		if (button == null) {
			button = new JButton("\u2716");
			button.setToolTipText("Delete");
			button.setFocusPainted(false);
			button.addActionListener(e -> {
				for (OMDrawingTool t : tools) {
					if (t.isActivated()) {
						t.deleteCurrentGraphic();
					}
				}
			});
		}
		return button;
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof OMDrawingTool) {
			tools.add((OMDrawingTool) someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		tools.remove(someObj);
	}
}
