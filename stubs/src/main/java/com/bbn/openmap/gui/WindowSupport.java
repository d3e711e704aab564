// Stand-in for OpenMap's com.bbn.openmap.gui.WindowSupport: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** Shows a component in its own window (a dialog over the given frame). */
public class WindowSupport {

	protected Component content;
	protected String title;
	protected JDialog dialog;
	protected int maxWidth = -1;
	protected int maxHeight = -1;

	public WindowSupport(Component content, String title) {
		this.content = content;
		this.title = title;
	}

	public void setMaxSize(int w, int h) {
		maxWidth = w;
		maxHeight = h;
	}

	public void setTitle(String title) {
		this.title = title;
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}

	public Component getContent() {
		return content;
	}

	public void displayInWindow() {
		displayInWindow(null, -1, -1, -1, -1);
	}

	/** Shows the window over the owner at x, y with width and height; -1 lets it choose. */
	public void displayInWindow(Frame owner, int x, int y, int width, int height) {
		if (dialog == null) {
			Window w = owner;
			if (w == null && content != null) {
				w = SwingUtilities.getWindowAncestor(content);
			}
			dialog = new JDialog(w instanceof Frame ? (Frame) w : null, title, false);
			dialog.setContentPane(new JScrollPane(content));
			dialog.pack();
			Dimension d = dialog.getSize();
			if (maxWidth > 0 && d.width > maxWidth) {
				d.width = maxWidth;
			}
			if (maxHeight > 0 && d.height > maxHeight) {
				d.height = maxHeight;
			}
			if (width > 0 && height > 0) {
				d = new Dimension(width, height);
			}
			dialog.setSize(d);
			if (x >= 0 && y >= 0) {
				dialog.setLocation(x, y);
			} else {
				dialog.setLocationRelativeTo(owner);
			}
		}
		dialog.setVisible(true);
	}

	public boolean isVisible() {
		return dialog != null && dialog.isVisible();
	}

	public void killWindow() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
	}
}
