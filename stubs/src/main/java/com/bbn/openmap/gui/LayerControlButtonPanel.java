// Stand-in for OpenMap's com.bbn.openmap.gui.LayerControlButtonPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/** Buttons that move the selected layer of a layers panel up, down, to the top, to the bottom, or delete it. */
public class LayerControlButtonPanel extends OMComponentPanel {

	private static final long serialVersionUID = 1L;

	public static final String LayerTopCmd = "LayerTopCmd";
	public static final String LayerUpCmd = "LayerUpCmd";
	public static final String LayerDownCmd = "LayerDownCmd";
	public static final String LayerBottomCmd = "LayerBottomCmd";
	public static final String LayerRemoveCmd = "LayerRemoveCmd";

	public LayerControlButtonPanel() {
		super(new GridLayout(0, 1, 2, 2));
	}

	/** Makes the buttons send their commands to the listener. */
	public void setActionListener(ActionListener al) {
		removeAll();
		add(button("\u2191\u2191", LayerTopCmd, al));
		add(button("\u2191", LayerUpCmd, al));
		add(button("\u2193", LayerDownCmd, al));
		add(button("\u2193\u2193", LayerBottomCmd, al));
		add(button("\u2716", LayerRemoveCmd, al));
	}

	private JButton button(String text, String cmd, ActionListener al) {
		JButton b = new JButton(text);
		b.setActionCommand(cmd);
		b.addActionListener(al);
		return b;
	}
}
